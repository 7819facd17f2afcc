package com.FenteNor;

final class AudioplayerActivity$18
    implements Runnable
{

    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity audioplayerActivity, AudioItem audioitem)
    {
        owner = audioplayerActivity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        AudioplayerActivity.access$5300(owner);
        AudioplayerActivity.access$5500(owner);
        owner.infoFileName = item.fileName;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoTitle = item.title;
        AudioplayerActivity.access$5100(owner);
        owner.infoReady = true;
        owner.showDialog(2);
    }

}
