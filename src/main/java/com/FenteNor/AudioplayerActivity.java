package com.FenteNor;

import android.app.Activity;

/**
 * The player screen: the tracks of the current playlist, their playback and their info.
 */
public class AudioplayerActivity extends Activity {

    String trackTitle = "";
    String trackArtist = "";
    String trackAlbum = "";
    String trackGenre = "";
    String trackYear = "";
    String trackComment = "";
    String trackPath = "";
    String trackDescription = "";
    String trackUrl = "";
    String trackCover = "";
    /** Set once the info fields hold a track's info. */
    boolean trackInfoShown;
    /** The message of the last failed load. */
    String errorMessage;

    /** Hands a loaded track to the player. */
    static void access$3300(AudioplayerActivity activity, AudioItem item, MediaResult result) {
    }

    /** Fills the info views from the track fields. */
    static void access$5100(AudioplayerActivity activity) {
    }

    /** The first step after the progress dialog is removed. */
    static void access$5300(AudioplayerActivity activity) {
    }

    /** Refreshes the controls. */
    static void access$5500(AudioplayerActivity activity) {
    }

}
