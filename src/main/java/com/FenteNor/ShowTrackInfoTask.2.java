package com.FenteNor;

/**
 * Shows the track-info dialog with only the title and path; the other fields are blanked.
 */
final class ShowTrackInfoTask implements Runnable {

	final AudioItem audioItem;

	final Audioplayer_Main_Activity owner;
	
	ShowTrackInfoTask(Audioplayer_Main_Activity owner, AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public void run() {
		// Dialog 3 is the progress dialog, dialog 2 shows the track info.
		owner.removeDialog(3);
		Audioplayer_Main_Activity.access$5300(owner);
		Audioplayer_Main_Activity.access$5500(owner);
		owner.trackInfoTitle = audioItem.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoComment = "";
		owner.trackInfoPath = audioItem.path;
		Audioplayer_Main_Activity.access$5100(owner);
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}

}
