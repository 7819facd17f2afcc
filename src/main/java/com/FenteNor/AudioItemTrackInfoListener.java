/*
 * Fills the activity's track fields from a metadata lookup for one audio item, removes dialog 3
 * and shows dialog 2; year is not assigned here.
 */
package com.FenteNor;

final class AudioItemTrackInfoListener
		implements TrackInfoListener {

	final AudioplayerActivity owner;
	final AudioItem audioItem;

	AudioItemTrackInfoListener(AudioplayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.audioItem = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		AudioplayerActivity.resetTrackInfo(owner);
		owner.trackTitle = this.audioItem.title;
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
		AudioplayerActivity.updateTrackInfo(owner);
		owner.trackInfoShown = true;
		AudioplayerActivity.refreshControls(owner);
		owner.showDialog(2);
	}
}
