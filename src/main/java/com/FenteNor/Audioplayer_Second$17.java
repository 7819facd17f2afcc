package com.FenteNor;

final class Audioplayer_Second$17
    implements TrackInfoListener
{

    final Audioplayer_Second outer;
    final AudioItem item;

    Audioplayer_Second$17(Audioplayer_Second audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

    /**
     * Closes progress and dialog 3, then fills the info fields and shows dialog 2.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        outer.dismissProgress();
        outer.infoTitle = item.title;
        if (trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoYear = trackinfo.year;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        outer.infoComment = "";
        outer.infoLocation = item.location;
        outer.applyTrackInfo();
        outer.showingTrackInfo = true;
        outer.refreshControls();
        outer.showDialog(2);
    }
}
