/*
 * Drives AudioplayerActivity through Host, which handles the services the app starts, serves the
 * track files over HTTP and gives the metadata retriever the tags of cached files. Each test
 * launches the activity and waits until its four tracks are listed. It then plays a track or asks
 * for a track's info. Host.runUntil polls until a field of the activity, a dialog or a toast shows
 * the outcome. Every wait is bounded at ten seconds, so a stuck step fails its assertion instead
 * of hanging the run.
 */
package com.FenteNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        // The current playlist is static, so clearing it makes each launch build its playlist
        // again instead of reusing one left by an earlier test.
        PlaylistManager.setCurrentPlaylist(null);
        host = new Host().start();
    }

    @After
    public void tearDown() {
        // Destroys the activities and services and stops the HTTP server, so the next setUp can
        // start the server at the same address again.
        host.stop();
    }

    private AudioplayerActivity launch() throws Exception {
        AudioplayerActivity activity = host.launch();
        // Four tracks are listed: Tone A, Tone B, Missing Tone and Tone C, which the tests below
        // look up by title.
        assertTrue(host.runUntil(() -> activity.tracks.size() == 4, 10000));
        return activity;
    }

    private AudioItem track(AudioplayerActivity activity, String title) {
        for (AudioItem item : activity.tracks) {
            if (item.title.equals(title)) {
                return item;
            }
        }
        // An unknown title fails the test, with the title as the message, instead of returning
        // null.
        throw new AssertionError(title);
    }

    private String infoShown(AudioplayerActivity activity) throws Exception {
        // The dialog appears only after the lookup finishes, so the test waits on the activity's
        // flag before reading the latest dialog.
        assertTrue(host.runUntil(() -> activity.trackInfoShown, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return activity.infoView.getText().toString();
    }

    @Test
    public void launchShowsThePreparedPlaylistThenTheSavedOne() throws Exception {
        AudioplayerActivity first = launch();
        RecyclerView list = first.findViewById(R.id.tracks);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Tone A", first.tracks.get(0).title);
        // With no current playlist, the launch builds the playlist from the prepared arrays and
        // then saves it. The test waits for SAVED so that the second launch has a file to read.
        assertTrue(host.runUntil(() -> PlaylistManager.readStatus(first) == PlaylistStatus.SAVED, 10000));

        // Cleared again, the second launch reads the saved file instead, and a successful load
        // stores FRESH.
        PlaylistManager.setCurrentPlaylist(null);
        AudioplayerActivity second = launch();
        assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(second));
        assertEquals("Tone C", second.tracks.get(3).title);
    }

    @Test
    public void playingATrackDownloadsItAndPlaysIt() throws Exception {
        AudioplayerActivity activity = launch();
        activity.playTrack(track(activity, "Tone A"));
        assertTrue(host.runUntil(() -> activity.playingItem != null, 10000));
        // AudioService exists only once Host has handled its start intent, so its player is
        // checked for null before isPlaying is called.
        AudioService service = (AudioService) host.service(AudioService.class);
        assertTrue(host.runUntil(() -> service.player != null && service.player.isPlaying(), 10000));
        assertNull(activity.errorMessage);
        assertEquals("Playing: Tone A",
                ((TextView) activity.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void aTrackTheServerLacksEndsInTheErrorMessage() throws Exception {
        AudioplayerActivity activity = launch();
        activity.playTrack(track(activity, "Missing Tone"));
        // The server has no file for this track, so the download fails and playingItem stays null.
        assertTrue(host.runUntil(() -> activity.errorMessage != null, 10000));
        assertTrue(activity.errorMessage.contains("tone_missing.wav"));
        assertNull(activity.playingItem);
    }

    @Test
    public void aCacheWithoutStorageEndsInTheErrorMessage() throws Exception {
        AudioplayerActivity activity = launch();
        // With storage removed, the download has nowhere to be cached, so the error names the
        // track's URL.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.playTrack(track(activity, "Tone A"));
        assertTrue(host.runUntil(() -> activity.errorMessage != null, 10000));
        assertEquals("Unable to load http://127.0.0.1:8089/tone_a.wav", activity.errorMessage);
        assertNull(activity.playingItem);
    }

    @Test
    public void trackInfoShowsTheFilesTags() throws Exception {
        AudioplayerActivity activity = launch();
        activity.requestTrackInfo(track(activity, "Tone A"));
        String text = infoShown(activity);
        assertTrue(text, text.contains("Artist: The Stand-ins"));
        assertTrue(text, text.contains("Album: Test Tones"));
        assertTrue(text, text.contains("Path: tone_a.wav"));
    }

    @Test
    public void trackInfoOfAFileWithoutTagsShowsTheTitleAndEmptyFields() throws Exception {
        AudioplayerActivity activity = launch();
        activity.requestTrackInfo(track(activity, "Tone B"));
        String text = infoShown(activity);
        // Tone B's file has no INFO tags, so the title shown is the playlist's and the other
        // fields are empty.
        assertTrue(text, text.contains("Title: Tone B\nArtist: \nAlbum: \n"));
    }

    @Test
    public void trackInfoOfAStreamHasNothingToLookUp() throws Exception {
        AudioplayerActivity activity = launch();
        activity.requestTrackInfo(track(activity, "Tone C"));
        String text = infoShown(activity);
        assertTrue(text, text.contains("Title: Tone C\nArtist: \n"));
        // Tone C is a stream, so the info lookup never asks the cache service to track its URL.
        assertFalse(((AudioCacheService) host.service(AudioCacheService.class))
                .isTracked(activity.mediaLoader.urlOf(track(activity, "Tone C"))));
    }

    @Test
    public void failingTrackInfoLookupShowsTheToast() throws Exception {
        AudioplayerActivity activity = launch();
        activity.requestTrackInfo(track(activity, "Missing Tone"));
        assertTrue(host.runUntil(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals(activity.getString(R.string.unable_to_get_track_info),
                ShadowToast.getTextOfLatestToast());
        // A failed lookup shows only the toast; the info dialog flag stays false.
        assertFalse(activity.trackInfoShown);
    }

}
