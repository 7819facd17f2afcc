package com.FenteNor;

final class AudioItemInfoListener implements TrackInfoListener {

	private final AudioItem item;

	AudioItemInfoListener(Audioplayer_1620107615_a10630c3c5 activity, AudioItem audioitem) {
		
		outer = activity;
		
		item = audioitem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {

		// Dialog 3 is closed and the timeout cancelled before dialog 2 is shown.
		outer.removeDialog(3);
		outer.cancelTrackInfoTimeout();
		outer.trackTitle = item.title;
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
		outer.updateTrackInfo();
		outer.showTrackInfo = true;
		outer.resetTrackInfoDialog();
		// Shown last, after every field is filled and updateTrackInfo has run.
		outer.showDialog(2);
	}

	private final Audioplayer_1620107615_a10630c3c5 outer;
}
