package com.FenteNor;

import android.widget.Toast;

final class Audioplayer_Activity$19 implements Runnable {
    final Audioplayer_Activity this$0;

    Audioplayer_Activity$19(Audioplayer_Activity audio_plr) {
        this$0 = audio_plr;
    }

    @Override
    public final void run() {
        // Removes dialog 3 and shows a long toast instead of the details dialog.
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
