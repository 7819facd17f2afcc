package com.FenteNor;

final class Audioplayer_1620103069_11a4024917$16 implements DownloadListener.LoadListener
{
  @Override
  public final void onLoaded(MediaResult mediaresult)
  {
    Audioplayer_1620103069_11a4024917.access$3300(activity, item, mediaresult);
  }
  
  final Audioplayer_1620103069_11a4024917 activity;
  final AudioItem item;
  
  Audioplayer_1620103069_11a4024917$16(Audioplayer_1620103069_11a4024917 localAudioplayer_1620103069_11a4024917, final AudioItem audioItem)
  {
    activity = localAudioplayer_1620103069_11a4024917;
    item = audioItem;
  }

  /**
   * Only error codes -3 and -1 record the id in lastFailedId; any other code is dropped without
   * effect.
   */
  @Override
  public final void onError(String imdbId, int errorCode)
  {
	  if (errorCode == -3 || errorCode == -1)
	      activity.lastFailedId = imdbId;
  }
}
