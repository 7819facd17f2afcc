package com.FenteNor;

/**
 * Load callback bound to one AudioItem, captured when the listener is created.
 */
final class Audioplayer_1620102480_c77684a47c$16 implements MediaLoader.LoadListener {
    final AudioplayerActivity outer_com_FenteNor_Audioplayer_1620102480;
    final AudioItem val$item;

    Audioplayer_1620102480_c77684a47c$16(AudioplayerActivity audioplayer_1620102480_c77684a47c, AudioItem audioItem) {
        this.outer_com_FenteNor_Audioplayer_1620102480 = audioplayer_1620102480_c77684a47c;
        this.val$item = audioItem;
    }

    @Override
    public final void onLoaded(MediaResult mediaResult) {
        AudioplayerActivity.handleMediaResult(this.outer_com_FenteNor_Audioplayer_1620102480, this.val$item, mediaResult);
    }

    @Override
    public final void onStatus(String str, int i) {
        // Only codes -3 and -1 record the message. Any other code is ignored and errorMessage
        // keeps its previous value.
        if (i == -3 || i == -1) {
            this.outer_com_FenteNor_Audioplayer_1620102480.errorMessage = str;
        }
    }
}
