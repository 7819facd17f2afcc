/*
 * Runnable that switches the activity's track display to one item: it removes dialog 3, refreshes
 * controls, fills the track fields and shows dialog 2.
 */
package com.FenteNor;

final class ShowTrackRunnable
  implements Runnable
{
  final AudioItem item;
  final AudioplayerActivity activity;

  ShowTrackRunnable(AudioplayerActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void run()
  {
    this.activity.removeDialog(3);
    AudioplayerActivity.resetTrackInfo(this.activity);
    AudioplayerActivity.refreshControls(this.activity);
    // Only title and description come from the item; the other fields are blanked so no earlier
    // track's values remain.
    this.activity.trackTitle = this.item.title;
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackGenre = "";
    this.activity.trackComment = "";
    this.activity.trackDescription = this.item.description;
    AudioplayerActivity.updateTrackInfo(this.activity);
    this.activity.trackInfoShown = true;
    this.activity.showDialog(2);
  }
}
