package com.FenteNor;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports the failure in a long toast.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final AudioplayerActivity owner;

    TrackInfoErrorRunnable(AudioplayerActivity outer) {
        this.owner = outer;
    }
    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
