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
  
  Audioplayer_1620103069_11a4024917$16(AudioplayerActivity localAudioplayer_1620103069_11a4024917, final AudioItem audioItem)
  {
    activity = localAudioplayer_1620103069_11a4024917;
    item = audioItem;
  }

  /**
   * Only error codes -3 and -1 record the id in errorMessage; any other code is dropped without
   * effect.
   */
  @Override
  public final void onStatus(String imdbId, int errorCode)
  {
	  if (errorCode == -3 || errorCode == -1)
	      activity.errorMessage = imdbId;
  }
}
