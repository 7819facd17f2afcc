package com.FenteNor;

final class AudioplayerActivity$18 implements Runnable {

	final /* synthetic */ AudioplayerActivity outer;
	final /* synthetic */ AudioItem item;

	AudioplayerActivity$18(
			AudioplayerActivity this$0,
			AudioItem audioItem) {
		outer = this$0;
		item = audioItem;
	}

	@Override
	public final void run() {
		// Same steps as the track-info callback with no result, but access$5500 runs before the
		// track fields are set.
		outer.removeDialog(3);
		AudioplayerActivity.access$5300(outer);
		AudioplayerActivity.access$5500(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackDescription = item.description;
		AudioplayerActivity.access$5100(outer);
		outer.showTrackInfo = true;
		outer.showDialog(2);
	}

}
