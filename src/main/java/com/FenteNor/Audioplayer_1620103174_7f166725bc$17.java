package com.FenteNor;

final class Audioplayer_1620103174_7f166725bc$17 implements TrackInfoListener {
    final AudioplayerActivity playList;
    final AudioItem audioItem;

    Audioplayer_1620103174_7f166725bc$17(AudioplayerActivity playList, AudioItem audioItem) {
        this.playList = playList;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.playList.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.playList);
        this.playList.trackTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.playList.trackArtist = trackInfo.artist;
            this.playList.trackAlbum = trackInfo.album;
            this.playList.trackYear = trackInfo.year;
        } else {
            this.playList.trackArtist = "";
            this.playList.trackAlbum = "";
            this.playList.trackYear = "";
        }
        this.playList.trackComment = "";
        this.playList.trackPath = this.audioItem.path;
        AudioplayerActivity.updateTrackInfo(this.playList);
        this.playList.trackInfoShown = true;
        AudioplayerActivity.refreshControls(this.playList);
        this.playList.showDialog(2);
    }
}
