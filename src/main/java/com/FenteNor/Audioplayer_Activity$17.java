package com.FenteNor;

/**
 * A callback that fills in the track details from the received track info
 * (or leaves them empty when there is none) and shows the details dialog.
 */
final class Audioplayer_Activity$17 implements TrackInfoListener {
	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_Activity$17(AudioplayerActivity activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		AudioplayerActivity.resetTrackInfo(outer);
		outer.trackTitle = item.title;
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackGenre = trackInfo.genre;
		}
		else{
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		// The year is always blank, whether or not track info arrived.
		outer.trackYear = "";
		outer.trackDescription = item.description;
		AudioplayerActivity.updateTrackInfo(outer);
		// The flag is set after updateTrackInfo and before refreshControls and showDialog(2).
		outer.trackInfoShown = true;
		AudioplayerActivity.refreshControls(outer);
		outer.showDialog(2);
	}
}
