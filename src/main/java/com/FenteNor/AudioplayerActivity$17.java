/*
 * Fills the activity's track-info fields when metadata for one audio item arrives, then swaps
 * dialog 3 for dialog 2. Title and path always come from the captured item.
 */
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
        owner.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(owner);
        owner.trackTitle = item.title;
        // A null TrackInfo sets artist, album and genre to empty strings rather than null.
        if (trackinfo != null)
        {
            owner.trackArtist = trackinfo.artist;
            owner.trackAlbum = trackinfo.album;
            owner.trackGenre = trackinfo.genre;
        } else
        {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        // The comment is cleared in both branches.
        owner.trackComment = "";
        owner.trackPath = item.path;
        AudioplayerActivity.updateTrackInfo(owner);
        owner.trackInfoShown = true;
        AudioplayerActivity.refreshControls(owner);
        owner.showDialog(2);
    }
}
