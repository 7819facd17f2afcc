package com.FenteNor;

/**
 * Fills the activity's track fields from the looked-up info, then shows dialog 2.
 */
final class Audioplayer_1620107540_d1f8e2060d$17 implements TrackInfoListener {
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    Audioplayer_1620107540_d1f8e2060d$17(AudioplayerActivity activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        // Without info, album, artist and year become empty strings. Title and description always
        // come from the item, and genre is always cleared.
        if (trackInfo != null) {
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackYear = trackInfo.year;
        } else {
            this.this$0.trackAlbum = "";
            this.this$0.trackArtist = "";
            this.this$0.trackYear = "";
        }
        this.this$0.trackGenre = "";
        this.this$0.trackDescription = this.val$item.description;
        AudioplayerActivity.updateTrackInfo(this.this$0);
        // Fields are set before showDialog(2), so the dialog reads the new values.
        this.this$0.trackInfoShown = true;
        AudioplayerActivity.refreshControls(this.this$0);
        this.this$0.showDialog(2);
    }
}
