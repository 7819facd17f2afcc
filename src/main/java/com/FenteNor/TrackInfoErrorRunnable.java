package com.FenteNor;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports the failure in a long toast.
 * Must run on the main thread because it removes a dialog and shows a toast.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final AudioplayerActivity owner;

    TrackInfoErrorRunnable(AudioplayerActivity outer) {
        this.owner = outer;
    }
    @Override
    public final void run() {
        // This only removes dialog 3 and shows a toast. trackInfoShown and the track fields stay
        // unchanged.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
