package com.FenteNor;

import android.widget.Toast;

/**
 * Must run on the main thread because it removes a dialog and shows a toast.
 */
final class TrackInfoErrorRunnable implements Runnable {
    TrackInfoErrorRunnable(AudioplayerActivity activity) {
        this.activity = activity;
    }

    final AudioplayerActivity activity;

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

    }

}
