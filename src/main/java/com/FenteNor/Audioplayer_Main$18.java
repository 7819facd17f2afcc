package com.FenteNor;

final class Audioplayer_Main$18 implements Runnable {

    final AudioItem audioItem;

    Audioplayer_Main$18(Audioplayer_Main activity, AudioItem audioItem) {
        outer=activity;
        this.audioItem = audioItem;
    }

    final Audioplayer_Main outer;

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_Main.access$5300(outer);
        Audioplayer_Main.access$5500(outer);
        outer.trackTitle = audioItem.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackComment = "";
        outer.trackPath = audioItem.path;
        Audioplayer_Main.access$5100(outer);
        outer.trackInfoShown = true;
        outer.showDialog(2);
    }
}
