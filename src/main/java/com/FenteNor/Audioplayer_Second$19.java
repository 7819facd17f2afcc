package com.FenteNor;

import android.widget.Toast;

final class Audioplayer_Second$19
    implements Runnable
{

    final AudioplayerActivity outer;

    Audioplayer_Second$19(AudioplayerActivity audioplayer)
    {
        outer = audioplayer;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Only a toast appears, and dialog 2 is not shown.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
