package com.FenteNor;

final class Audioplayer_1620102296_092fd0b822$18 implements Runnable {
	final Audioplayer_1620102296_092fd0b822 outer;
	final AudioItem item;

	Audioplayer_1620102296_092fd0b822$18(Audioplayer_1620102296_092fd0b822 activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	/**
	 * Fills the same fields as the track-info listener, with every detail blank except title and
	 * path.
	 */
	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1620102296_092fd0b822.access$5300(outer);
		Audioplayer_1620102296_092fd0b822.access$5500(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoGenre = "";
		outer.trackInfoComment = "";
		outer.trackInfoPath = item.path;
		Audioplayer_1620102296_092fd0b822.access$5100(outer);
		outer.trackInfoShown = true;
		outer.showDialog(2);
	}
}
