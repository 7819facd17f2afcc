/*
 * Fills the activity's track-info fields when track info arrives for an item and shows them:
 * dialog 3 is closed and fields reset, title and description come from the item, and artist, album
 * and year come from the TrackInfo or are blanked when it is null, before dialog 2 is shown.
 */
package com.FenteNor;

final class Audioplayer_1620103069_11a4024917$17 implements TrackInfoListener
{
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    activity.removeDialog(3);
    AudioplayerActivity.resetTrackInfo(activity);
    activity.trackTitle = item.title;
    if (trackInfo != null)
    {
      activity.trackArtist = trackInfo.artist;
      activity.trackAlbum = trackInfo.album;
      activity.trackYear = trackInfo.year;
    }
    else
    {
      activity.trackArtist = "";
      activity.trackAlbum = "";
      activity.trackYear = "";
    }
    activity.trackComment = "";
    activity.trackDescription = item.description;
    AudioplayerActivity.updateTrackInfo(activity);
    activity.trackInfoShown = true;
    AudioplayerActivity.refreshControls(activity);
    activity.showDialog(2);
  }
  
  final AudioplayerActivity activity;
  final AudioItem item;
  
  Audioplayer_1620103069_11a4024917$17(final AudioplayerActivity owner, final AudioItem audioItem)
  {
    activity = owner;
    item = audioItem;
  }
}
