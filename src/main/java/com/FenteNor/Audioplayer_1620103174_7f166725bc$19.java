/*
 * Removes dialog 3 and reports, in a long toast, that track info could not be fetched; no track
 * fields change.
 */
package com.FenteNor;

import android.widget.Toast;

final class Audioplayer_1620103174_7f166725bc$19 implements Runnable {
    final AudioplayerActivity activity;

    Audioplayer_1620103174_7f166725bc$19(AudioplayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
