package com.FenteNor;

/**
 * Receives the track info of an audio item.
 *
 */
final class TrackInfoCallback implements TrackInfoListener {
	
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
	TrackInfoCallback(AudioPlayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	/**
	 * Responds to metadata request.
	 * @param trackInfo Resulting {@link AudioItem} metadata. Can be null.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed and loading is cancelled before the fields are filled and dialog 2
		// is shown.
		owner.removeDialog(3);
		owner.cancelLoadAudio();
		owner.trackTitle = item.title;
		if (trackInfo != null) {
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackGenre = trackInfo.genre;
		} else {
			// With no track info, artist, album and genre become empty strings rather than null.
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackDescription = item.description;
		owner.sendCurrentAlbumArt();
		// The ready flag is set only after every track field has been assigned.
		owner.trackInfoReady =true;
		owner.removeTransitionPlaceHolder();
		owner.showDialog(2);
	}

}
