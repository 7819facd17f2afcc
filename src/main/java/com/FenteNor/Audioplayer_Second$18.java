/*
 * Runs for one audio item: it closes dialog 3, resets the activity's track fields, fills them from
 * the item alone, then opens dialog 2.
 */
package com.FenteNor;

final class Audioplayer_Second$18
    implements Runnable
{

    final AudioplayerActivity outer;
    final AudioItem item;

    Audioplayer_Second$18(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

    /**
     * Shows dialog 2 with only the title and path filled; the other fields are blank.
     */
    @Override
    public final void run()
    {
        outer.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(outer);
        // Controls are refreshed here before the fields are filled and trackInfoShown is set,
        // whereas the track-info listener refreshes them last.
        AudioplayerActivity.refreshControls(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackComment = "";
        outer.trackPath = item.path;
        AudioplayerActivity.updateTrackInfo(outer);
        outer.trackInfoShown = true;
        outer.showDialog(2);
    }
}
