package com.FenteNor;

/**
 * Listens for the loading of an audio item.
 *
 */
final class MediaLoadListener implements MediaLoader.LoadListener {

	/**
	 * Outer AudioplayerActivity instance that owns this listener.
	 */
	final AudioplayerActivity owner;
	/**
	 * Audio item being loaded.
	 */
	final AudioItem item;

	/**
	 * Creates callback.
	 * @param owner Owning activity, which must not be null.
	 * @param item Audio item being loaded.
	 */
	MediaLoadListener(AudioplayerActivity owner,
			AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	/**
	 * Responds to asynchronous media load.
	 * @param result Asynchronous call result.
	 */
	@Override
	public final void onLoaded(MediaResult result) {
		// Passes the owner and item through, so one static handler serves every item.
		AudioplayerActivity.handleMediaResult(owner, item, result);
	}
	
	/**
	 * Responds to a status report.
	 * @param message Status message.
	 * @param status Status code.
	 */
	@Override
	public final void onStatus(String message, int status) {
		// Keep the message for status codes -3 and -1.
		if (status == -3 
				|| status == -1) {
			// Only codes -3 and -1 store the message. Other codes leave any earlier message in
			// place.
			owner.errorMessage = message;
		}
	}

}
