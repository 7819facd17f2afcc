/*
 * Closes dialog 3 on the activity, then shows the unable_to_get_track_info string in a long toast.
 */
package com.FenteNor;

import android.widget.Toast;

final class Audioplayer_1620103069_11a4024917$19 implements Runnable
{
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // The dialog is closed first.
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
  
  final AudioplayerActivity activity;
  
  Audioplayer_1620103069_11a4024917$19(final AudioplayerActivity owner)
  {
    activity = owner;
  }
}
