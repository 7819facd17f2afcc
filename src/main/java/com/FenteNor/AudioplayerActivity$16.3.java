package com.FenteNor;

/**
 * Listener for loading one AudioItem for the owning activity.
 */
final class AudioplayerActivity$16 implements DownloadListener.LoadListener
{

    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity audioplayerActivity, AudioItem audioitem)
    {
        owner = audioplayerActivity;
        item = audioitem;
    }

    @Override
    public final void onLoaded(MediaResult mediaresult)
    {
        AudioplayerActivity.access$3300(owner, item, mediaresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 keep their message in lastErrorMessage. Any other error is dropped
        // without trace.
        if (i == -3 || i == -1)
        {
            owner.lastErrorMessage = s;
            return;
        } else
        {
            return;
        }
    }
}
