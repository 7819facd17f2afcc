/*
 * Passes a finished media load, with its audio item, to the activity's handler, and keeps a status
 * message as the activity's error message only when the code is -3 or -1.
 */
package com.FenteNor;

final class Audioplayer_Second$16
    implements MediaLoader.LoadListener
{

    final AudioplayerActivity outer;
    final AudioItem item;

    Audioplayer_Second$16(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onLoaded(MediaResult mediaresult)
    {
        AudioplayerActivity.handleMediaResult(outer, item, mediaresult);
    }

    @Override
    public final void onStatus(String message, int code)
    {
        if (code == -3 || code == -1)
        {
            outer.errorMessage = message;
        }
    }
}
