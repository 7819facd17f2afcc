/*
 * Shows dialog 2 with track details for one audio item, filling only title and path, after
 * removing dialog 3 and refreshing the controls.
 */
package com.FenteNor;

final class AudioItemRunnable
		implements Runnable {

	final AudioplayerActivity owner;
	final AudioItem audioItem;

	AudioItemRunnable(AudioplayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.audioItem = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		AudioplayerActivity.resetTrackInfo(owner);
		AudioplayerActivity.refreshControls(owner);
		owner.trackTitle = this.audioItem.title;
		// Artist, album, genre, year and comment get empty strings, so nothing from an earlier
		// track stays in them.
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackYear = "";
		owner.trackComment = "";
		owner.trackPath = this.audioItem.path;
		AudioplayerActivity.updateTrackInfo(owner);
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}
}
