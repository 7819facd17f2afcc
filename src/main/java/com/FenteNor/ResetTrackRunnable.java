package com.FenteNor;

/**
 * Shows the player for an audio item without track info.
 *
 */
final class ResetTrackRunnable implements Runnable {
	
	/**
	 * Outer AudioplayerActivity instance that owns this callback.
	 */
	final AudioplayerActivity owner;
	/**
	 * Audio item corresponding to request.
	 */
	final AudioItem item;

	/**
	 * Creates callback.
	 * @param owner Owning activity, which must not be null.
	 * @param item Requested audio item, which must not be null.
	 */
	ResetTrackRunnable(AudioplayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	/**
	 * Clears the track info and shows the player.
	 */
	@Override
	public final void run() {
		// This matches the null-trackInfo case of TrackInfoCallback, except that the controls
		// are refreshed before the fields are set.
		owner.removeDialog(3);
		AudioplayerActivity.resetTrackInfo(owner);
		AudioplayerActivity.refreshControls(owner);
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackDescription = item.description;
		AudioplayerActivity.updateTrackInfo(owner);
		owner.trackInfoShown =true;
		owner.showDialog(2);
	}

}
