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
    // Same as TrackInfoCallback with no lookup result: every metadata field is cleared, so nothing
    // from an earlier track is shown.
    this.activity.removeDialog(3);
    AudioplayerActivity.cancelTrackInfoRequest(this.activity);
    AudioplayerActivity.updateControls(this.activity);
    this.activity.trackInfoTitle = this.item.title;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoGenre = "";
    this.activity.trackInfoComment = "";
    this.activity.trackInfoDescription = this.item.description;
    AudioplayerActivity.prepareTrackInfo(this.activity);
    this.activity.trackInfoShown = true;
    this.activity.showDialog(2);
  }
}
