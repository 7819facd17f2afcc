package com.FenteNor;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity audioplayerActivity,
                           AudioItem audioitem) {
        activity = audioplayerActivity;
        item = audioitem;
    }

    @Override
    public final void run() {
        // Shows the same dialog as the track info listener, but with only the URL and description
        // filled in.
        activity.removeDialog(3);
        AudioplayerActivity.access$5300(activity);
        // Called here before the fields are set, unlike in the track info listener.
        AudioplayerActivity.access$5500(activity);
        activity.trackInfoUrl = item.url;
        activity.trackInfoArtist = "";
        activity.trackInfoTitle = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoComment = "";
        activity.trackInfoDescription = item.description;
        AudioplayerActivity.access$5100(activity);
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }
}
