/*
 * Copies track details for one audio item onto the activity's track fields, then removes dialog 3,
 * refreshes the track display and controls, and shows dialog 2. Title and path always come from
 * the item, and the comment field is always cleared.
 */
package com.FenteNor;

final class AudioItemInfoListener implements TrackInfoListener {

	private final AudioItem item;

	AudioItemInfoListener(AudioplayerActivity activity, AudioItem audioitem) {
		
		outer = activity;
		
		item = audioitem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {

		outer.removeDialog(3);
		AudioplayerActivity.resetTrackInfo(outer);
		outer.trackTitle = item.title;
		// A null result still shows the dialog, with artist, album and year set to empty strings.
		if (trackinfo != null) {
			outer.trackArtist = trackinfo.artist;
			outer.trackAlbum = trackinfo.album;
			outer.trackYear = trackinfo.year;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
		}
		outer.trackComment = "";
		outer.trackPath = item.path;
		AudioplayerActivity.updateTrackInfo(outer);
		outer.trackInfoShown = true;
		AudioplayerActivity.refreshControls(outer);
		outer.showDialog(2);
	}

	private final AudioplayerActivity outer;
}
