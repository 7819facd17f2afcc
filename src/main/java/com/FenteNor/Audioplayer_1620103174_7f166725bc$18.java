package com.FenteNor;

/**
 * Shows the info dialog with only the title and path, and leaves the other fields blank.
 */
final class Audioplayer_1620103174_7f166725bc$18 implements Runnable {
    final Audioplayer_1620103174_7f166725bc playList;
    final AudioItem audioItem;

    Audioplayer_1620103174_7f166725bc$18(Audioplayer_1620103174_7f166725bc playList, AudioItem audioItem) {
        this.playList = playList;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first so that only dialog 2 remains shown.
        this.playList.removeDialog(3);
        Audioplayer_1620103174_7f166725bc.access$5300(this.playList);
        Audioplayer_1620103174_7f166725bc.access$5500(this.playList);
        this.playList.infoTitle = this.audioItem.title;
        this.playList.infoArtist = "";
        this.playList.infoAlbum = "";
        this.playList.infoYear = "";
        this.playList.infoComment = "";
        this.playList.infoPath = this.audioItem.path;
        Audioplayer_1620103174_7f166725bc.access$5100(this.playList);
        this.playList.showingInfo = true;
        this.playList.showDialog(2);
    }
}
