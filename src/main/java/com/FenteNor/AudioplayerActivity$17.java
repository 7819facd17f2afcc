package com.FenteNor;

final class AudioplayerActivity$17
    implements TrackInfoListener
{

    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before the info fields are filled, and dialog 2 is shown only after
        // they are all set.
        owner.removeDialog(3);
        AudioplayerActivity.access$5300(owner);
        owner.infoTitle = item.title;
        if (trackinfo != null)
        {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoGenre = trackinfo.genre;
        } else
        {
            // Without track info, artist, album and genre are cleared, so values from a previous
            // track are not shown.
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        // The comment is always cleared, whatever the track info holds.
        owner.infoComment = "";
        owner.infoPath = item.path;
        AudioplayerActivity.access$5100(owner);
        owner.infoRequested = true;
        AudioplayerActivity.access$5500(owner);
        owner.showDialog(2);
    }
}
