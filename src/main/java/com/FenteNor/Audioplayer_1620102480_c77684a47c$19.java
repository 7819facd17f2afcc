/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast; no track fields
 * change and no other dialog opens.
 */
package com.FenteNor;

import android.widget.Toast;

final class Audioplayer_1620102480_c77684a47c$19 implements Runnable {
    final AudioplayerActivity outer;

    Audioplayer_1620102480_c77684a47c$19(AudioplayerActivity activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
