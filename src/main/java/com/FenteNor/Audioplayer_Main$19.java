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
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
