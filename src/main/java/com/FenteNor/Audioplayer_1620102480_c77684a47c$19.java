package com.FenteNor;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports that the track info could not be retrieved.
 */
final class Audioplayer_1620102480_c77684a47c$19 implements Runnable {
    final AudioplayerActivity outer_com_FenteNor_Audioplayer_1620102480;

    Audioplayer_1620102480_c77684a47c$19(AudioplayerActivity audioplayer_1620102480_c77684a47c) {
        this.outer_com_FenteNor_Audioplayer_1620102480 = audioplayer_1620102480_c77684a47c;
    }

    @Override
    public final void run() {
        this.outer_com_FenteNor_Audioplayer_1620102480.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.outer_com_FenteNor_Audioplayer_1620102480, R.string.unable_to_get_track_info, 1).show();
    }
}
