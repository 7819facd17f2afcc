package com.FenteNor;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast. Track fields and trackInfoShown are left as they were.
 */
final class TrackInfoErrorToast implements Runnable {

    final AudioplayerActivity owner;

    TrackInfoErrorToast(AudioplayerActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
