/*
 * Closes dialog 3 and shows a long toast saying the track information could not be obtained.
 */
package com.FenteNor;

import android.widget.Toast;

final class Audioplayer_1620107540_d1f8e2060d$19 implements Runnable {
    final AudioplayerActivity activity;

    Audioplayer_1620107540_d1f8e2060d$19(AudioplayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
