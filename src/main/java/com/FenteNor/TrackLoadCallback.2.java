package com.FenteNor;

final class TrackLoadCallback
  implements MediaLoader.LoadListener
{
  final AudioItem item;
  final AudioplayerActivity activity;

  TrackLoadCallback(AudioplayerActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void onLoaded(MediaResult result)
  {
    this.activity.onTrackLoaded(this.item, result);
  }

  @Override
  public void onStatus(String message, int code)
  {
    // Only codes -3 and -1 store the message. Every other status code is ignored.
    if ((code == -3) || (code == -1))
      this.activity.loadErrorMessage = message;
  }
}
