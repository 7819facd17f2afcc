package com.FenteNor;

final class Audioplayer_1620103069_11a4024917$17 implements TrackInfoListener
{
  @Override
  public final void onTrackInfoLoaded(TrackInfo paramTrackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown.
    activity.removeDialog(3);
    Audioplayer_1620103069_11a4024917.access$5300(activity);
    activity.infoTitle = item.title;
    // Without track info, artist, album and year are cleared so values from an earlier track are
    // not shown; title and description always come from the item.
    if (paramTrackInfo != null)
    {
      activity.infoArtist = paramTrackInfo.artist;
      activity.infoAlbum = paramTrackInfo.album;
      activity.infoYear = paramTrackInfo.year;
    }
    else
    {
      activity.infoArtist = "";
      activity.infoAlbum = "";
      activity.infoYear = "";
    }
    activity.infoComment = "";
    activity.infoDescription = item.description;
    Audioplayer_1620103069_11a4024917.access$5100(activity);
    activity.showTrackInfo = true;
    Audioplayer_1620103069_11a4024917.access$5500(activity);
    activity.showDialog(2);
  }
  
  final Audioplayer_1620103069_11a4024917 activity;
  final AudioItem item;
  
  Audioplayer_1620103069_11a4024917$17(final Audioplayer_1620103069_11a4024917 localAudioplayer_1620103069_11a4024917, final AudioItem audioItem)
  {
    activity = localAudioplayer_1620103069_11a4024917;
    item = audioItem;
  }
}
