package com.FenteNor;

/**
 * Shows track details from the item alone, with every other field empty.
 */
final class Audioplayer_1620107540_d1f8e2060d$18 implements Runnable {
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    Audioplayer_1620107540_d1f8e2060d$18(AudioplayerActivity activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.this$0);
        AudioplayerActivity.refreshControls(this.this$0);
        // Fields are set before showDialog(2), so the dialog reads these values.
        this.this$0.trackTitle = this.val$item.title;
        this.this$0.trackAlbum = "";
        this.this$0.trackArtist = "";
        this.this$0.trackYear = "";
        this.this$0.trackGenre = "";
        this.this$0.trackDescription = this.val$item.description;
        AudioplayerActivity.updateTrackInfo(this.this$0);
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}
