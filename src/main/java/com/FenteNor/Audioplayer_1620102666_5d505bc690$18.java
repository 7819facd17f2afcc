package com.FenteNor;

final class Audioplayer_1620102666_5d505bc690$18 implements Runnable {
    final Audioplayer_1620102666_5d505bc690 outer;
    final AudioItem item;

    Audioplayer_1620102666_5d505bc690$18(Audioplayer_1620102666_5d505bc690 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void run() {
        outer.removeDialog(3);
        Audioplayer_1620102666_5d505bc690.access$5300(outer);
        Audioplayer_1620102666_5d505bc690.access$5500(outer);
        outer.trackUrl = item.url;
        outer.trackTitle = "";
        outer.trackArtist = "";
        outer.trackCover = "";
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Audioplayer_1620102666_5d505bc690.access$5100(outer);
        outer.trackInfoUpdated = true;
        outer.showDialog(2);
    }
}
