package com.FenteNor;

/**
 * Shows the details dialog using only the item's own data.
 */
final class Audioplayer_Activity$18 implements Runnable {
	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_Activity$18(AudioplayerActivity activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}
	
	@Override
	public final void run() {
		// No track info is consulted here, so everything except title and description is blank.
		// Unlike $17, refreshControls runs before these fields are set.
		outer.removeDialog(3);
		AudioplayerActivity.resetTrackInfo(outer);
		AudioplayerActivity.refreshControls(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackYear = "";
		outer.trackDescription = item.description;
		AudioplayerActivity.updateTrackInfo(outer);
		outer.trackInfoShown = true;
		outer.showDialog(2);
	}
}
