/*
 * Shows track details for an item without fetched info: removes dialog 3, resets and refreshes the
 * controls, sets title and path from the item with other fields empty, then updates and opens
 * dialog 2.
 */
package com.FenteNor;

final class Audioplayer_1620102296_092fd0b822$18 implements Runnable {
	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_1620102296_092fd0b822$18(AudioplayerActivity activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		AudioplayerActivity.resetTrackInfo(outer);
		AudioplayerActivity.refreshControls(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackPath = item.path;
		AudioplayerActivity.updateTrackInfo(outer);
		outer.trackInfoShown = true;
		outer.showDialog(2);
	}
}
