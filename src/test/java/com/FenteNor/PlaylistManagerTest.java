/*
 * Exercises PlaylistManager, an IntentService that loads, expands, saves and cancels playlists.
 * Each test feeds the service intents and reads back its local broadcasts, its stored status and
 * the static current playlist. listen records each broadcast as its last action segment plus any
 * STATUS extra, so a test compares one ordered list of strings. run queues all intents on a paused
 * worker looper before any is handled, so a CANCEL is already queued while an earlier load or
 * expansion runs. The last test applies the same load, expand and cancel checks, through
 * reflection, to each other declared service whose class name ends in PlaylistManager.
 */
package com.FenteNor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Prefix of every extra key the service reads; the tests append suffixes such as FILENAME or
     * STATUS.
     */
    private static final String EXTRA = "com.samplestudio.player.PlaylistManager.extra.";
    /**
     * Track paths in the order of the playlist_files array; the tests compare them with each
     * expanded playlist.
     */
    private static final String[] FILES = {"tone_a.wav", "tone_b.wav", "tone_missing.wav", "tone_c.wav"};

    private final Application app = RuntimeEnvironment.getApplication();
    /** Each broadcast as "ACTION STATUS" (STATUS only when the broadcast carries one). */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        // Only these five broadcast actions are recorded, each under the part of its name after
        // the last dot.
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
                "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PlaylistManager.getActionPrefix() + "broadcast." + name);
        }
        // An intent that carries CATEGORY_DEFAULT matches only a filter that lists it, while
        // intents with no category still match, so adding it covers both.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
                String status = intent.getStringExtra(EXTRA + "STATUS");
                broadcasts.add(status == null ? action : action + " " + status);
            }
        }, filter);
        // Clears the static playlist so that no test sees one left by another.
        PlaylistManager.setCurrentPlaylist(null);
    }

    /** Starts the intents as the app does; the service's worker thread handles them afterwards. */
    private void run(Class<? extends IntentService> type, Intent... intents) {
        ServiceController<? extends IntentService> controller = Robolectric.buildService(type).create();
        IntentService service = controller.get();
        // IntentService handles intents on its own looper, so pausing it makes onStartCommand only
        // queue them.
        Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
        shadowOf(worker).pause();
        for (int i = 0; i < intents.length; i++) {
            service.onStartCommand(intents[i], 0, i + 1);
        }
        // Handles the queued intents in order, then delivers the local broadcasts that were posted
        // to the main looper.
        shadowOf(worker).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the service ends its worker, so each run uses a new service instance.
        controller.destroy();
    }

    private Intent intent(String action) {
        // The explicit component sends the intent to PlaylistManager; only the suffix after the
        // action prefix varies.
        return new Intent(PlaylistManager.getActionPrefix() + "action." + action, null, app, PlaylistManager.class);
    }

    private Intent expand(String filename, boolean save) {
        // An expansion names four string-array resources (paths, titles, descriptions and track
        // types), the file to save to, and whether to save afterwards.
        return intent("EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.playlist_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.playlist_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                .putExtra(EXTRA + "FILENAME", filename).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", save);
    }

    private static String[] paths(Playlist playlist) {
        List<String> paths = new ArrayList<>();
        for (AudioItem track : playlist.tracks) {
            paths.add(track.path);
        }
        return paths.toArray(new String[0]);
    }

    private void writeFile(String filename, String text) throws Exception {
        try (FileOutputStream out = app.openFileOutput(filename, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void loadGivesTheSavedPlaylist() throws Exception {
        Playlist saved = new Playlist("saved", "Saved");
        saved.tracks.add(new AudioItem("Tone A", "tone_a.wav", "A short tone", "", "file"));
        // Saving through PlaylistLoader directly gives the load below a file written in the format
        // the service reads.
        new Playlist.PlaylistLoader(saved).save(app, "saved.playlist");

        run(PlaylistManager.class, PlaylistManager.createLoadIntent(app, "saved.playlist"));

        // A successful load stores FRESH and publishes the same playlist object both as the
        // current playlist and to AudioService.
        assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(app));
        assertEquals(List.of("PLAYLIST_LOADED"), broadcasts);
        Playlist loaded = PlaylistManager.getCurrentPlaylist();
        assertSame(loaded, AudioService.playlist);
        assertEquals("Saved", loaded.name);
        AudioItem track = loaded.tracks.get(0);
        // The fields are joined in the order title, path, description, url, type. An empty url
        // comes back as an empty string; a null would have printed as "null".
        assertEquals("Tone A|tone_a.wav|A short tone||file",
                track.title + "|" + track.path + "|" + track.description + "|" + track.url + "|" + track.type);
    }

    @Test
    public void loadReportsStaleMissingFailedAndNamelessFiles() throws Exception {
        // The first line is checked against the allowed age; both 0 and Long.MAX_VALUE fall
        // outside it and give STALE.
        writeFile("old.playlist", "0\nold\nOld\n");
        writeFile("future.playlist", Long.MAX_VALUE + "\nnew\nNew\n");
        writeFile("broken.playlist", "not a playlist\n");

        // Without a max age extra a load allows one day.
        run(PlaylistManager.class, intent("LOAD").putExtra(EXTRA + "FILENAME", "old.playlist"),
                intent("LOAD").putExtra(EXTRA + "FILENAME", "future.playlist"),
                PlaylistManager.createLoadIntent(app, "none.playlist"),
                PlaylistManager.createLoadIntent(app, "broken.playlist"),
                PlaylistManager.createLoadIntent(app, ""));

        // The order follows the intents. A missing file gives NOT_FOUND and unreadable text gives
        // ERROR_LOADING. An empty filename sends ERROR instead of PLAYLIST_NOT_LOADED.
        assertEquals(List.of("PLAYLIST_NOT_LOADED STALE", "PLAYLIST_NOT_LOADED STALE",
                "PLAYLIST_NOT_LOADED NOT_FOUND", "PLAYLIST_NOT_LOADED ERROR_LOADING", "ERROR ERROR_LOADING"), broadcasts);
        // None of these failed loads sets a current playlist.
        assertNull(PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void expandBuildsTheTracksOfThePreparedArraysAndSavesThem() {
        // Expansion fills in the current playlist, so one has to be set first; its id is kept, as
        // asserted below.
        PlaylistManager.setCurrentPlaylist(new Playlist("prepared", "Prepared"));

        run(PlaylistManager.class, expand("prepared.playlist", false));

        // Without the save flag, the stored status stays EXPANDED.
        assertEquals(PlaylistStatus.EXPANDED, PlaylistManager.readStatus(app));
        Playlist expanded = PlaylistManager.getCurrentPlaylist();
        assertSame(expanded, AudioService.playlist);
        assertArrayEquals(FILES, paths(expanded));
        AudioItem last = expanded.tracks.get(3);
        // Tone C is the stream entry; its url field is empty, and its path still comes from the
        // files array.
        assertEquals("Tone C|A short tone played as a stream||stream",
                last.title + "|" + last.description + "|" + last.url + "|" + last.type);
        assertEquals("prepared", expanded.id);

        // Expanding again with saving, then loading the saved file, returns the same four paths
        // and titles, which shows that the save wrote every track.
        run(PlaylistManager.class, expand("prepared.playlist", true),
                PlaylistManager.createLoadIntent(app, "prepared.playlist"));

        // The first PLAYLIST_EXPANDED comes from the earlier run; the second expansion adds
        // PLAYLIST_SAVED after its own.
        assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "PLAYLIST_LOADED"),
                broadcasts);
        assertArrayEquals(FILES, paths(PlaylistManager.getCurrentPlaylist()));
        assertEquals("Missing Tone", PlaylistManager.getCurrentPlaylist().tracks.get(2).title);
    }

    @Test
    public void saveWritesTheCurrentPlaylistOrReportsAnError() {
        // With no current playlist, a save fails even when a filename is given, and no file is
        // written.
        run(PlaylistManager.class, intent("SAVE").putExtra(EXTRA + "FILENAME", "nothing.playlist"));
        PlaylistManager.setCurrentPlaylist(new Playlist("saved", "Saved"));
        // A save without FILENAME also fails, so only the third intent writes a file.
        run(PlaylistManager.class, intent("SAVE"), intent("SAVE").putExtra(EXTRA + "FILENAME", "saved.playlist"));

        assertEquals(List.of("ERROR ERROR_SAVING", "ERROR ERROR_SAVING", "PLAYLIST_SAVED"), broadcasts);
        assertEquals(PlaylistStatus.SAVED, PlaylistManager.readStatus(app));
        assertFalse(app.getFileStreamPath("nothing.playlist").exists());
        assertTrue(app.getFileStreamPath("saved.playlist").exists());
    }

    @Test
    public void cancelStopsALoadAndAnExpansion() throws Exception {
        // Written first so that the cancelled load has a file it could have read.
        new Playlist.PlaylistLoader(new Playlist("saved", "Saved")).save(app, "saved.playlist");
        // Both intents are queued before the worker runs; the load ends as CANCELLED_LOADING and
        // no PLAYLIST_LOADED is sent.
        run(PlaylistManager.class, PlaylistManager.createLoadIntent(app, "saved.playlist"), intent("CANCEL"));
        PlaylistManager.setCurrentPlaylist(new Playlist("prepared", "Prepared"));
        run(PlaylistManager.class, expand("prepared.playlist", true), intent("CANCEL"));

        assertEquals(List.of("ERROR CANCELLED_LOADING", "ERROR CANCELLED_EXPANDING"), broadcasts);
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, PlaylistManager.readStatus(app));
        // The cancelled expansion does not save, even though its save flag is true.
        assertFalse(app.getFileStreamPath("prepared.playlist").exists());
    }

    @Test
    public void statusHelpersReadTheStoredStatusAndAMissingArrayLeavesItExpanding() {
        PlaylistManager.setCurrentPlaylist(new Playlist("prepared", "Prepared"));
        ServiceController<PlaylistManager> controller = Robolectric.buildService(PlaylistManager.class).create();
        PlaylistManager service = controller.get();
        Intent noTitles = expand("prepared.playlist", false);
        noTitles.removeExtra(EXTRA + "TITLES_RES_ID");

        // Without the titles array, the expansion throws out of onHandleIntent after it has
        // already stored EXPANDING, so that status is left behind.
        assertThrows(Resources.NotFoundException.class, () -> service.onHandleIntent(noTitles));
        controller.destroy();

        ContextWrapper context = app;
        assertEquals(PlaylistStatus.EXPANDING, PlaylistManager.readStatus(context));
        assertTrue(PlaylistManager.isExpanding(context));
        assertTrue(PlaylistManager.isLoadingOrExpanding(context));
        assertTrue(PlaylistManager.isSavingOrExpanding(context));
        // A save without a filename fails, yet it still replaces the stored EXPANDING status, so
        // all three helpers turn false.
        run(PlaylistManager.class, intent("SAVE"));
        assertFalse(PlaylistManager.isExpanding(context) || PlaylistManager.isLoadingOrExpanding(context)
                || PlaylistManager.isSavingOrExpanding(context));
    }

    @Test
    public void expanderBuildsNoTracksOnceCancelled() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("prepared", "Prepared");
        // Cancelling before expand makes expand build no tracks at all.
        expander.cancel();

        Playlist playlist = expander.expand(FILES, FILES, FILES, FILES).toPlaylist();

        assertTrue(expander.isCancelled());
        assertEquals(0, playlist.tracks.size());
    }

    @Test
    public void everyOtherCopyLoadsExpandsAndCancelsAsTheWrittenForm() throws Exception {
        // Each service checked below must report ERROR_LOADING for this file.
        writeFile("broken.playlist", "not a playlist\n");
        int copies = 0;
        // Scans the services declared for this package; every name ending in PlaylistManager,
        // other than PlaylistManager itself, is checked the same way.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            String name = info.name;
            if (!name.endsWith("PlaylistManager") || name.equals(PlaylistManager.class.getName())) {
                continue;
            }
            copies++;
            Class<? extends IntentService> type = Class.forName(name).asSubclass(IntentService.class);
            Method createLoad = null;
            Method status = null;
            // Methods are picked by signature, not by name. A two-argument method returning Intent
            // is taken as the load-intent factory, and a one-argument method returning
            // PlaylistStatus as the status reader. If several match, the last one seen wins.
            for (Method method : type.getDeclaredMethods()) {
                method.setAccessible(true);
                if (method.getReturnType() == Intent.class && method.getParameterCount() == 2) {
                    createLoad = method;
                } else if (method.getReturnType() == PlaylistStatus.class && method.getParameterCount() == 1) {
                    status = method;
                }
            }
            Field current = null;
            for (Field field : type.getDeclaredFields()) {
                // A static Playlist field is taken as that service's current playlist.
                if (field.getType() == Playlist.class && Modifier.isStatic(field.getModifiers())) {
                    current = field;
                    current.setAccessible(true);
                }
            }
            // The copy's own action and extra names, as its load intent spells them.
            Intent load = (Intent) createLoad.invoke(null, app, "missing.playlist");
            // Stripping LOAD from the load action leaves that service's action prefix, to which
            // EXPAND and CANCEL are appended below.
            String actions = load.getAction().substring(0, load.getAction().length() - "LOAD".length());
            String extras = null;
            for (String key : load.getExtras().keySet()) {
                if (key.endsWith("FILENAME")) {
                    // In the same way, the extra-key prefix is whatever comes before FILENAME
                    // among the load intent's extras.
                    extras = key.substring(0, key.length() - "FILENAME".length());
                }
            }
            Intent expand = new Intent(actions + "EXPAND", null, app, type)
                    .putExtra(extras + "FILES_RES_ID", R.array.playlist_files)
                    .putExtra(extras + "TITLES_RES_ID", R.array.playlist_titles)
                    .putExtra(extras + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                    .putExtra(extras + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                    .putExtra(extras + "FILENAME", "");

            run(type, load);
            // The service's class name is the assertion message, so a failure says which service
            // failed.
            assertEquals(name, PlaylistStatus.NOT_FOUND, status.invoke(null, app));
            run(type, (Intent) createLoad.invoke(null, app, "broken.playlist"));
            assertEquals(name, PlaylistStatus.ERROR_LOADING, status.invoke(null, app));

            // Each service has its own static current playlist, so it is set through reflection
            // before expanding.
            current.set(null, new Playlist("prepared", "Prepared"));
            run(type, expand);
            Playlist expanded = (Playlist) current.get(null);
            assertArrayEquals(name, FILES, paths(expanded));
            assertSame(name, expanded, AudioService.playlist);

            // An expansion and a CANCEL, both queued before either is handled, must end in
            // CANCELLED_EXPANDING here too.
            run(type, expand, new Intent(actions + "CANCEL", null, app, type));
            assertEquals(name, PlaylistStatus.CANCELLED_EXPANDING, status.invoke(null, app));
        }
        // The exact count keeps the scan from passing after matching fewer services than this.
        assertEquals(29, copies);
    }
}
