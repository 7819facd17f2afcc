package com.FenteNor;

import android.widget.Toast;

final class TrackInfoErrorRunnable
  implements Runnable
{
  final AudioplayerActivity activity;

  TrackInfoErrorRunnable(AudioplayerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    // This only removes dialog 3 and shows a toast. trackInfoShown and the track fields stay
    // unchanged.
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}
