/*
 * Closes dialog 3 on the player activity and shows a long toast saying the track info could not be
 * fetched.
 */
package com.FenteNor;

import android.widget.Toast;

final class Audioplayer_Main$19 implements Runnable {
    Audioplayer_Main$19(AudioplayerActivity activity) {
        outer=activity;
    }

    final AudioplayerActivity outer;

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
