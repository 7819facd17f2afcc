package com.FenteNor;

import android.widget.Toast;

final class AudioplayerActivity$19
    implements Runnable
{

    final AudioplayerActivity owner;

    AudioplayerActivity$19(AudioplayerActivity audioplayerActivity)
    {
        owner = audioplayerActivity;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // The value 1 is Toast.LENGTH_LONG. Dialog 3 is closed first so the message is not hidden
        // behind it.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

}
