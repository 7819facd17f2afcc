package com.FenteNor;

final class Audioplayer_1620103174_7f166725bc$17 implements TrackInfoListener {
    final Audioplayer_1620103174_7f166725bc playList;
    final AudioItem audioItem;

    Audioplayer_1620103174_7f166725bc$17(Audioplayer_1620103174_7f166725bc playList, AudioItem audioItem) {
        this.playList = playList;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.playList.removeDialog(3);
        Audioplayer_1620103174_7f166725bc.access$5300(this.playList);
        this.playList.infoTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.playList.infoArtist = trackInfo.artist;
            this.playList.infoAlbum = trackInfo.album;
            this.playList.infoYear = trackInfo.year;
        } else {
            this.playList.infoArtist = "";
            this.playList.infoAlbum = "";
            this.playList.infoYear = "";
        }
        this.playList.infoComment = "";
        this.playList.infoPath = this.audioItem.path;
        Audioplayer_1620103174_7f166725bc.access$5100(this.playList);
        this.playList.showingInfo = true;
        Audioplayer_1620103174_7f166725bc.access$5500(this.playList);
        this.playList.showDialog(2);
    }
}
