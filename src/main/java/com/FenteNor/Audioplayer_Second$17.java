/*
 * Receives track details for one audio item and shows them: it closes dialog 3, resets the
 * activity's track fields and fills them from the item and the details, updates and refreshes the
 * activity, then opens dialog 2.
 */
package com.FenteNor;

final class Audioplayer_Second$17
    implements TrackInfoListener
{

    final AudioplayerActivity outer;
    final AudioItem item;

    Audioplayer_Second$17(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(outer);
        outer.trackTitle = item.title;
        // With no details, artist, album and year are blank; the comment is blank in either case.
        if (trackinfo != null)
        {
            outer.trackArtist = trackinfo.artist;
            outer.trackAlbum = trackinfo.album;
            outer.trackYear = trackinfo.year;
        } else
        {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }
        outer.trackComment = "";
        outer.trackPath = item.path;
        AudioplayerActivity.updateTrackInfo(outer);
        outer.trackInfoShown = true;
        AudioplayerActivity.refreshControls(outer);
        outer.showDialog(2);
    }
}
