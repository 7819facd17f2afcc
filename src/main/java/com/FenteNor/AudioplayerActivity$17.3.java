package com.FenteNor;

final class AudioplayerActivity$17 implements TrackInfoListener
{

    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity audioplayerActivity, AudioItem audioitem)
    {
        owner = audioplayerActivity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        owner.removeDialog(3);
        AudioplayerActivity.access$5300(owner);
        owner.infoFileName = item.fileName;
        // Without track info, artist, album and genre become empty, so only the file name and
        // title are shown.
        if (trackinfo != null)
        {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoGenre = trackinfo.genre;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoTitle = item.title;
        AudioplayerActivity.access$5100(owner);
        // Set only after every info field is filled, just before dialog 2 opens.
        owner.infoReady = true;
        AudioplayerActivity.access$5500(owner);
        owner.showDialog(2);
    }

}
