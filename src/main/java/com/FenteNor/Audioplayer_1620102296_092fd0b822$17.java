package com.FenteNor;

final class Audioplayer_1620102296_092fd0b822$17 implements TrackInfoListener {
	final Audioplayer_1620102296_092fd0b822 outer;
	final AudioItem item;

	Audioplayer_1620102296_092fd0b822$17(Audioplayer_1620102296_092fd0b822 activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	/**
	 * Dialog 3 is removed before dialog 2 is shown. A null trackInfo leaves artist, album and
	 * genre blank. The comment is always blank.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Audioplayer_1620102296_092fd0b822.access$5300(outer);
		outer.trackInfoTitle = item.title;
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoGenre = trackInfo.genre;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoGenre = "";
		}
		outer.trackInfoComment = "";
		outer.trackInfoPath = item.path;
		Audioplayer_1620102296_092fd0b822.access$5100(outer);
		outer.trackInfoShown = true;
		Audioplayer_1620102296_092fd0b822.access$5500(outer);
		outer.showDialog(2);
	}
}
