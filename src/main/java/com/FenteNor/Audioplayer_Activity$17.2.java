package com.FenteNor;

final class Audioplayer_Activity$17 implements TrackInfoListener {
    final Audioplayer_Activity this$0;
    final AudioItem val$track;

    Audioplayer_Activity$17(Audioplayer_Activity audio_plr, AudioItem a_track) {
        this$0 = audio_plr;
        val$track = a_track;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before the details are filled. A null trackInfo leaves artist, album
        // and genre empty. Playback preparation follows the view refresh, then dialog 2 is shown.
        this$0.removeDialog(3);
        Audioplayer_Activity.resetTrackDetails(this$0);
        this$0.trackTitle = val$track.title;
        if (trackInfo != null) {
            this$0.trackArtist = trackInfo.artist;
            this$0.trackAlbum = trackInfo.album;
            this$0.trackGenre = trackInfo.genre;
        } else {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        this$0.trackComment = "";
        this$0.trackPath = val$track.path;
        Audioplayer_Activity.refreshTrackViews(this$0);
        this$0.showTrackDetails = true;
        Audioplayer_Activity.prepareTrackPlayback(this$0);
        this$0.showDialog(2);
    }

}
