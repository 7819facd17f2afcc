package com.FenteNor;

final class Audioplayer_Second$18
    implements Runnable
{

    final Audioplayer_Second outer;
    final AudioItem item;

    Audioplayer_Second$18(Audioplayer_Second audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

    /**
     * Shows dialog 2 with only the title and location filled; the other fields are blank.
     */
    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.dismissProgress();
        outer.refreshControls();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoLocation = item.location;
        outer.applyTrackInfo();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
