package com.FenteNor;

final class Audioplayer_1620103069_11a4024917$16 implements MediaLoader.LoadListener
{
  @Override
  public final void onLoaded(MediaResult mediaresult)
  {
    AudioplayerActivity.handleMediaResult(activity, item, mediaresult);
  }
  
  final AudioplayerActivity activity;
  final AudioItem item;
  
  Audioplayer_1620103069_11a4024917$16(AudioplayerActivity owner, final AudioItem audioItem)
  {
    activity = owner;
    item = audioItem;
  }

  /**
   * Only error codes -3 and -1 record the message in errorMessage; any other code is dropped without
   * effect.
   */
  @Override
  public final void onStatus(String message, int code)
  {
	  if (code == -3 || code == -1)
	      activity.errorMessage = message;
  }
}
