/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.FenteNor;

import android.widget.Toast;

final class AudioplayerActivity$19
    implements Runnable
{

    final AudioplayerActivity owner;

    AudioplayerActivity$19(AudioplayerActivity audioplayer)
    {
        owner = audioplayer;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
