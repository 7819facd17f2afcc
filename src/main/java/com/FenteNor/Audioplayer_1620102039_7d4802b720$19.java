/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.FenteNor;

import android.widget.Toast;

final class Audioplayer_1620102039_7d4802b720$19 implements Runnable {
   final AudioplayerActivity owner;

   Audioplayer_1620102039_7d4802b720$19(AudioplayerActivity activity) {
      this.owner = activity;
   }

   @Override
   public final void run() {
      this.owner.removeDialog(3);
      Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
