/*
 * Shows dialog 2 for one audio item in place of dialog 3, knowing only the item's title and path.
 * Artist, album, genre and comment are set to empty strings.
 */
package com.FenteNor;

final class AudioplayerActivity$18
    implements Runnable
{

    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(owner);
        // Controls are refreshed here before the fields are filled and before trackInfoShown is
        // set.
        AudioplayerActivity.refreshControls(owner);
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackPath = item.path;
        AudioplayerActivity.updateTrackInfo(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
