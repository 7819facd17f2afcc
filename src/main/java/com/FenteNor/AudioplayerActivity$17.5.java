package com.FenteNor;

final class AudioplayerActivity$17 implements TrackInfoListener {

	final /* synthetic */ AudioplayerActivity outer;
	final /* synthetic */ AudioItem item;

	AudioplayerActivity$17(
			AudioplayerActivity this$0,
			AudioItem audioItem) {
		outer = this$0;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo result) {
		// Dialog 3 is removed before the track fields are filled and dialog 2 is shown.
		outer.removeDialog(3);
		AudioplayerActivity.access$5300(outer);
		outer.trackTitle = item.title;
		// A null result still shows the dialog, with artist, album and genre left blank.
		if (result != null) {
			outer.trackArtist = result.artist;
			outer.trackAlbum = result.album;
			outer.trackGenre = result.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackComment = "";
		outer.trackDescription = item.description;
		AudioplayerActivity.access$5100(outer);
		outer.showTrackInfo = true;
		AudioplayerActivity.access$5500(outer);
		outer.showDialog(2);
	}

}
