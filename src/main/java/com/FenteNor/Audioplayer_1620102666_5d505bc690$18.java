/*
 * Removes dialog 3, resets and refreshes the activity's controls, then sets the track fields to
 * the item's url and description with empty title, artist, cover and comment before marking track
 * info shown and showing dialog 2.
 */
package com.FenteNor;

final class Audioplayer_1620102666_5d505bc690$18 implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;

    Audioplayer_1620102666_5d505bc690$18(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void run() {
        outer.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(outer);
        AudioplayerActivity.refreshControls(outer);
        outer.trackUrl = item.url;
        outer.trackTitle = "";
        outer.trackArtist = "";
        outer.trackCover = "";
        outer.trackComment = "";
        outer.trackDescription = item.description;
        AudioplayerActivity.updateTrackInfo(outer);
        outer.trackInfoShown = true;
        outer.showDialog(2);
    }
}
