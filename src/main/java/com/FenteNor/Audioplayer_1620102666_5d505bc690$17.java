package com.FenteNor;

final class Audioplayer_1620102666_5d505bc690$17 implements TrackInfoListener {
	final AudioplayerActivity outer;
	final AudioItem item;
	Audioplayer_1620102666_5d505bc690$17(AudioplayerActivity outer, AudioItem audioItem) {
		this.outer = outer;
		item = audioItem;
	}

	/**
	 * A null trackInfo clears title, artist and cover to empty strings. trackInfoShown is set
	 * after every field is filled and before the dialog is shown.
	 */
	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		AudioplayerActivity.resetTrackInfo(outer);
		outer.trackUrl = item.url;
		if(trackInfo != null) {
			outer.trackTitle = trackInfo.title;
			outer.trackArtist = trackInfo.artist;
			outer.trackCover = trackInfo.cover;
		} else {
			outer.trackTitle = "";
			outer.trackArtist = "";
			outer.trackCover = "";
		}
		outer.trackComment = "";
		outer.trackDescription = item.description;
		AudioplayerActivity.updateTrackInfo(outer);
		outer.trackInfoShown = true;
		AudioplayerActivity.refreshControls(outer);
		outer.showDialog(2);
	}
}
