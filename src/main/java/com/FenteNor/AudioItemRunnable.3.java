package com.FenteNor;

final class AudioItemRunnable implements Runnable {

	private final AudioItem item;

	AudioItemRunnable(Audioplayer_1620107615_a10630c3c5 activity, AudioItem audioitem) {
		
		outer = activity;
		
		item = audioitem;
	}

	@Override
	public final void run() {
		// Same result as a null TrackInfo, with every field except title and path blank. The
		// dialog is reset before the fields are filled.
		outer.removeDialog(3);
		outer.cancelTrackInfoTimeout();
		outer.resetTrackInfoDialog();
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackYear = "";
		outer.trackComment = "";
		outer.trackPath = item.path;
		outer.updateTrackInfo();
		outer.showTrackInfo = true;
		outer.showDialog(2);
	}

	private final Audioplayer_1620107615_a10630c3c5 outer;
}
