package com.FenteNor;

final class Audioplayer_1620103069_11a4024917$18 implements Runnable
{
  @Override
  public final void run()
  {
    // Fallback with no track info: metadata fields are emptied, while title and description still
    // come from the item.
    activity.removeDialog(3);
    Audioplayer_1620103069_11a4024917.access$5300(activity);
    Audioplayer_1620103069_11a4024917.access$5500(activity);
    activity.infoTitle = item.title;
    activity.infoArtist = "";
    activity.infoAlbum = "";
    activity.infoYear = "";
    activity.infoComment = "";
    activity.infoDescription = item.description;
    Audioplayer_1620103069_11a4024917.access$5100(activity);
    activity.showTrackInfo = true;
    activity.showDialog(2);
  }
  
  final Audioplayer_1620103069_11a4024917 activity;
  final AudioItem item;
  
  Audioplayer_1620103069_11a4024917$18(final Audioplayer_1620103069_11a4024917 localAudioplayer_1620103069_11a4024917, final AudioItem audioItem)
  {
    activity = localAudioplayer_1620103069_11a4024917;
    item = audioItem;
  }
}
