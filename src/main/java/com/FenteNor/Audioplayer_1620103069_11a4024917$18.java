/*
 * Shows track info for an item when no TrackInfo is available: dialog 3 is closed, title and
 * description are taken from the item, artist, album, year and comment are blanked, and dialog 2
 * is shown.
 */
package com.FenteNor;

final class Audioplayer_1620103069_11a4024917$18 implements Runnable
{
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    AudioplayerActivity.resetTrackInfo(activity);
    AudioplayerActivity.refreshControls(activity);
    activity.trackTitle = item.title;
    activity.trackArtist = "";
    activity.trackAlbum = "";
    activity.trackYear = "";
    activity.trackComment = "";
    activity.trackDescription = item.description;
    AudioplayerActivity.updateTrackInfo(activity);
    activity.trackInfoShown = true;
    activity.showDialog(2);
  }
  
  final AudioplayerActivity activity;
  final AudioItem item;
  
  Audioplayer_1620103069_11a4024917$18(final AudioplayerActivity owner, final AudioItem audioItem)
  {
    activity = owner;
    item = audioItem;
  }
}
