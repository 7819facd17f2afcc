package com.FenteNor;

/**
 * Fills and shows the track info dialog for one item once its info arrives.
 */
final class AudioItemTrackInfoListener
		implements TrackInfoListener {

	final Audioplayer_1620100766_7fd4333f99 owner;
	final AudioItem audioItem;

	AudioItemTrackInfoListener(Audioplayer_1620100766_7fd4333f99 owner, AudioItem item) {
		this.owner = owner;
		this.audioItem = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.clearTrackInfoDialog();
		owner.trackTitle = this.audioItem.title;
		// A null result still shows the dialog, with blank artist, album and genre.
		if (trackInfo != null) {
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackGenre = trackInfo.genre;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackPath = this.audioItem.path;
		owner.fillTrackInfoDialog();
		// Set before the refresh and show so both see the loaded state.
		owner.trackInfoLoaded = true;
		owner.refreshTrackInfoDialog();
		owner.showDialog(2);
	}
}
