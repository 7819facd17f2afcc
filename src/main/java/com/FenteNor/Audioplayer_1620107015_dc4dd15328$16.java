package com.FenteNor;

final class Audioplayer_1620107015_dc4dd15328$16 implements LoadListener.LoadCallback {
    final AudioItem val$item;
    final Audioplayer_1620107015_dc4dd15328 outer;

    Audioplayer_1620107015_dc4dd15328$16(final Audioplayer_1620107015_dc4dd15328 outer, final AudioItem val$item) {
        this.outer = outer;
        this.val$item = val$item;
    }

    @Override
    public final void onLoadResult(final LoadResult loadResult) {
        Audioplayer_1620107015_dc4dd15328.handleLoadResult(this.outer, this.val$item, loadResult);
    }

    @Override
    public final void onLoadError(final String errorMessage, final int n) {
        // Only codes -3 and -1 keep the message; any other error code is dropped.
        if (n == -3 || n == -1) {
            this.outer.errorMessage = errorMessage;
        }
    }
}
