package com.FenteNor;

final class TrackInfoCallback
  implements TrackInfoListener
{
  final AudioItem item;
  final AudioplayerActivity activity;

  TrackInfoCallback(AudioplayerActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void onTrackInfo(TrackInfo trackInfo)
  {
    // Fields are filled before prepareTrackInfo and showDialog(2), which use them. A null
    // trackInfo blanks them, so no earlier track's values remain.
    this.activity.removeDialog(3);
    AudioplayerActivity.cancelTrackInfoRequest(this.activity);
    this.activity.trackInfoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.activity.trackInfoArtist = trackInfo.artist;
      this.activity.trackInfoAlbum = trackInfo.album;
      this.activity.trackInfoGenre = trackInfo.genre;
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoGenre = "";
    }
    // The comment field is always cleared, even when trackInfo is present.
    this.activity.trackInfoComment = "";
    this.activity.trackInfoDescription = this.item.description;
    AudioplayerActivity.prepareTrackInfo(this.activity);
    this.activity.trackInfoShown = true;
    AudioplayerActivity.updateControls(this.activity);
    this.activity.showDialog(2);
  }
}
