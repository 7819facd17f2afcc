/*
 * Runnable that swaps dialog 3 for dialog 2: it resets and refreshes the activity, fills the track
 * fields with only the item's title and url (the rest blank), updates the track info, and marks it
 * shown.
 */
package com.FenteNor;

final class TrackInfoShowTask implements Runnable {
    final AudioplayerActivity owner;
    final AudioItem item;

    TrackInfoShowTask(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        owner.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(owner);
        AudioplayerActivity.refreshControls(owner);
        owner.trackTitle = this.item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackUrl = this.item.url;
        AudioplayerActivity.updateTrackInfo(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
