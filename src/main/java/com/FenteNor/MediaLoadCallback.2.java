package com.FenteNor;

final class MediaLoadCallback implements TrackLoader.LoadCallback {

	final AudioItem audioItem;

	final Audioplayer_Main_Activity owner;

	MediaLoadCallback(Audioplayer_Main_Activity owner, AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public void onLoadResult(LoadResult loadResult) {
		Audioplayer_Main_Activity.access$3300(owner, audioItem, loadResult);
	}

	@Override
	public void onLoadError(String path, int errorCode) {
		// Only error codes -3 and -1 record the path in failedPath; other codes are ignored.
		if (errorCode == -3 || errorCode == -1) {
			owner.failedPath = path;
		}
	}

}
