package com.FenteNor;

/**
 * Shows the player for an audio item without track info.
 *
 */
final class ResetTrackRunnable implements Runnable {
	
	/**
	 * Outer AudioPlayerActivity instance that owns this callback.
	 */
	final AudioPlayerActivity owner;
	/**
	 * Audio item corresponding to request.
	 */
	final AudioItem item;

	/**
	 * Creates callback.
	 * @param owner Owning activity, which must not be null.
	 * @param item Requested audio item, which must not be null.
	 */
	ResetTrackRunnable(AudioPlayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	/**
	 * Clears the track info and shows the player.
	 */
	@Override
	public final void run() {
		// This matches the null-trackInfo case of TrackInfoCallback, except that the placeholder
		// is removed before the fields are set.
		owner.removeDialog(3);
		owner.cancelLoadAudio();
		owner.removeTransitionPlaceHolder();
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackDescription = item.description;
		owner.sendCurrentAlbumArt();
		owner.trackInfoReady =true;
		owner.showDialog(2);
	}

}
