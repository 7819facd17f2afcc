package com.FenteNor;

/**
 * Used when no track info is available. Shows only the item's title and path with every other
 * field empty, then marks info as loaded.
 */
final class AudioplayerActivity$18 implements Runnable{
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    @Override
    public final void run() {
        this$0.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this$0);
        AudioplayerActivity.resetPlayback(this$0);
        this$0.trackTitle = val$item.title;
        this$0.artist = "";
        this$0.album = "";
        this$0.genre = "";
        this$0.year = "";
        this$0.path = val$item.path;
        AudioplayerActivity.updateDisplay(this$0);
        this$0.infoLoaded = true;
        this$0.showDialog(2);
    }

    AudioplayerActivity$18 (AudioplayerActivity activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }
}
