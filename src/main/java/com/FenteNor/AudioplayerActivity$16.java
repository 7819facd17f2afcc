/*
 * Handles the outcome of a media load for one audio item. Each finished result goes, with the
 * activity and item captured at construction, to the activity's static handler. Status callbacks
 * can only store a message.
 */
package com.FenteNor;

final class AudioplayerActivity$16
    implements MediaLoader.LoadListener
{

    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onLoaded(MediaResult mediaresult)
    {
        // The captured item goes with the result, so the handler gets the item this listener was
        // built for.
        AudioplayerActivity.handleMediaResult(owner, item, mediaresult);
    }

    @Override
    public final void onStatus(String message, int code)
    {
        // Only status codes -3 and -1 update errorMessage. All other codes are ignored.
        if (code == -3 || code == -1)
            owner.errorMessage = message;
    }
}
