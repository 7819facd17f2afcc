/*
 * Fills the activity's track fields for one item, then opens dialog 2 after removing dialog 3.
 */
package com.FenteNor;

final class Audioplayer_1620102296_092fd0b822$17 implements TrackInfoListener {
	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_1620102296_092fd0b822$17(AudioplayerActivity activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		AudioplayerActivity.resetTrackInfo(outer);
		outer.trackTitle = item.title;
		// Title and path always come from the item; artist, album and genre come from trackInfo or
		// are blanked when it is null, and the comment is always cleared before updateTrackInfo
		// runs.
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackGenre = trackInfo.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackComment = "";
		outer.trackPath = item.path;
		AudioplayerActivity.updateTrackInfo(outer);
		outer.trackInfoShown = true;
		AudioplayerActivity.refreshControls(outer);
		outer.showDialog(2);
	}
}
