package com.FenteNor;

/**
 * Passes the load result for one item to the outer player. Only warnings -3 and -1 record the
 * title.
 */
final class Audioplayer_1620102666_5d505bc690$16 implements MediaLoader.LoadListener {
	final Audioplayer_1620102666_5d505bc690 outer;
	final AudioItem item;

	Audioplayer_1620102666_5d505bc690$16(Audioplayer_1620102666_5d505bc690 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public void onLoaded(MediaResult result) {
		Audioplayer_1620102666_5d505bc690.access$3300(outer, item, result);
	}

	@Override
	public void onWarning(String title, int warning) {
		if ((warning == -3) || (warning == -1))
			outer.warningTitle = title;
	}
}
