package com.FenteNor;

final class Audioplayer_Activity$18 implements Runnable {
    final Audioplayer_Activity this$0;
    final AudioItem val$track;

    Audioplayer_Activity$18(Audioplayer_Activity audio_plr, AudioItem a_track) {
        this$0 = audio_plr;
        val$track = a_track;
    }

    @Override
    public final void run() {
        // Same steps as with track info but with no info at all, and playback preparation runs
        // before the fields are set.
        this$0.removeDialog(3);
        Audioplayer_Activity.resetTrackDetails(this$0);
        Audioplayer_Activity.prepareTrackPlayback(this$0);
        this$0.trackTitle = val$track.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackPath = val$track.path;
        Audioplayer_Activity.refreshTrackViews(this$0);
        this$0.showTrackDetails = true;
        this$0.showDialog(2);
    }
}
