/*
 * Runnable for the activity that removes dialog 3 and shows a long toast saying the track info
 * could not be obtained.
 */
package com.FenteNor;

import android.widget.Toast;

final class Audioplayer_1620107015_dc4dd15328$19 implements Runnable {
    final AudioplayerActivity outer;

    Audioplayer_1620107015_dc4dd15328$19(final AudioplayerActivity outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
