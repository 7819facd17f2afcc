package com.FenteNor;

final class TrackInfoCallback implements TrackInfoListener {

	final AudioItem audioItem;

	final Audioplayer_Main_Activity owner;
	
	TrackInfoCallback(Audioplayer_Main_Activity owner, AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is the progress dialog, dialog 2 shows the track info.
		owner.removeDialog(3);
		Audioplayer_Main_Activity.access$5300(owner);
		owner.trackInfoTitle = audioItem.title;
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoComment = "";
		owner.trackInfoPath = audioItem.path;
		Audioplayer_Main_Activity.access$5100(owner);
		// Every field is assigned before showDialog(2) is called.
		owner.trackInfoReady = true;
		Audioplayer_Main_Activity.access$5500(owner);
		owner.showDialog(2);
	}

}
