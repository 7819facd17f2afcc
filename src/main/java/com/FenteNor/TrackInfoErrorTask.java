package com.FenteNor;

import android.widget.Toast;

/**
 * A runnable to report error if there is a problem downloading track info.
 */
final class TrackInfoErrorTask implements Runnable {

    /**
     * The related Audioplayer activity.
     */
    final AudioplayerActivity audioplayer;

    /**
     * Constructor.
     * @param audioplayer  The related Audioplayer activity.
     */
    TrackInfoErrorTask(AudioplayerActivity audioplayer) {
        this.audioplayer = audioplayer;
    }

    /**
     * Run the task to display error message.
     */
    @Override
    public final void run() {
        // Only dialog 3 is removed. Track fields and trackInfoShown are left unchanged.
        // Dialog 3 is the progress dialog.
        audioplayer.removeDialog(3);
        // Toast needs a Context with a Looper, so this must run on the activity's UI thread.
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
