package com.FenteNor;

/**
 * Passes a load result on to playList, and keeps some status strings as its message.
 */
final class Audioplayer_1620103174_7f166725bc$16 implements MediaLoader.LoadListener {
    final AudioplayerActivity playList;
    final AudioItem audioItem;

    Audioplayer_1620103174_7f166725bc$16(AudioplayerActivity playList, AudioItem audioItem) {
        this.playList = playList;
        this.audioItem = audioItem;
    }

    @Override
    public final void onLoaded(MediaResult mediaResult) {
        AudioplayerActivity.handleMediaResult(this.playList, this.audioItem, mediaResult);
    }

    @Override
    public final void onStatus(String str, int i) {
        // Only codes -3 and -1 update errorMessage; all other codes are ignored.
        if (i == -3 || i == -1) {
            this.playList.errorMessage = str;
        }
    }
}
