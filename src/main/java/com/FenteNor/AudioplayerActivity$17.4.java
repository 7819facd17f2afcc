package com.FenteNor;

final class AudioplayerActivity$17 implements TrackInfoListener {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity audioplayerActivity,
                           AudioItem audioitem) {
        activity = audioplayerActivity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        AudioplayerActivity.access$5300(activity);
        activity.trackInfoUrl = item.url;
        // A null result clears artist, title and album so no values from an earlier track are
        // shown. Comment is always cleared, and the description always comes from the item.
        if (trackinfo != null) {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoTitle = trackinfo.title;
            activity.trackInfoAlbum = trackinfo.album;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoTitle = "";
            activity.trackInfoAlbum = "";
        }
        activity.trackInfoComment = "";
        activity.trackInfoDescription = item.description;
        AudioplayerActivity.access$5100(activity);
        // Set before showDialog(2) is called.
        activity.trackInfoShown = true;
        AudioplayerActivity.access$5500(activity);
        activity.showDialog(2);
    }
}
