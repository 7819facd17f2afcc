package com.FenteNor;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast; track fields stay unchanged.
 */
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
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
