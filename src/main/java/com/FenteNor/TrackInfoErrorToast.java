package com.FenteNor;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast. Track fields and trackInfoReady are left as they were.
 */
final class TrackInfoErrorToast implements Runnable {

    final Audioplayer_1620102188_8d6a192df6 owner;

    TrackInfoErrorToast(Audioplayer_1620102188_8d6a192df6 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
