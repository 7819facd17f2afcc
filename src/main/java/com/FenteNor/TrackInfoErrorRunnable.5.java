package com.FenteNor;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audioplayer_1620106631_09e5c0511e player;

    TrackInfoErrorRunnable(Audioplayer_1620106631_09e5c0511e player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
