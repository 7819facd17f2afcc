package com.FenteNor;

final class Audioplayer_1620102666_5d505bc690$18 implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;

    Audioplayer_1620102666_5d505bc690$18(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void run() {
        outer.removeDialog(3);
        AudioplayerActivity.access$5300(outer);
        AudioplayerActivity.access$5500(outer);
        outer.trackUrl = item.url;
        outer.trackTitle = "";
        outer.trackArtist = "";
        outer.trackCover = "";
        outer.trackComment = "";
        outer.trackDescription = item.description;
        AudioplayerActivity.access$5100(outer);
        outer.trackInfoShown = true;
        outer.showDialog(2);
    }
}
