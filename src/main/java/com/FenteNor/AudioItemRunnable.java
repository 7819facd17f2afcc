package com.FenteNor;

/**
 * Shows the track info dialog with only the title and path. Unlike AudioItemTrackInfoListener, it
 * refreshes before filling the fields.
 */
final class AudioItemRunnable
		implements Runnable {

	final Audioplayer_1620100766_7fd4333f99 owner;
	final AudioItem audioItem;

	AudioItemRunnable(Audioplayer_1620100766_7fd4333f99 owner, AudioItem item) {
		this.owner = owner;
		this.audioItem = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.clearTrackInfoDialog();
		owner.refreshTrackInfoDialog();
		owner.trackTitle = this.audioItem.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackPath = this.audioItem.path;
		owner.fillTrackInfoDialog();
		owner.trackInfoLoaded = true;
		owner.showDialog(2);
	}
}
