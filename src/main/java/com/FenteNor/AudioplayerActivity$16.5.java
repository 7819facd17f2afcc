package com.FenteNor;

final class AudioplayerActivity$16 implements DownloadListener.LoadListener {

	final /* synthetic */ AudioplayerActivity outer;
	final /* synthetic */ AudioItem item;

	AudioplayerActivity$16(
			AudioplayerActivity this$0,
			AudioItem audioItem) {
		outer = this$0;
		item = audioItem;
	}

	@Override
	public final void onLoaded(MediaResult result) {
		AudioplayerActivity.access$3300(outer, item, result);
	}

	@Override
	public final void onStatusChanged(String filename, int loadStatus) {
		// Only statuses -3 and -1 record the filename; any other status leaves lastErrorFilename
		// unchanged.
		if (loadStatus == -3 || loadStatus == -1)
			outer.lastErrorFilename = filename;

	}

}
