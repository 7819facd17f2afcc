/*
 * Runs AudioCacheService under Robolectric against a local HttpServer and checks its state and its
 * broadcasts. Commands reach the service through its controller. pump then runs every
 * IntentService the app started, such as FileDownloader and the cache's own workers, and delivers
 * their broadcasts. One receiver records the local broadcasts a client would see in events, and
 * names and last read them. The tests cover downloads, failures, cancels, deletes, saving and
 * loading cache files, merging, switching files, and the download notification.
 */
package com.FenteNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    private static final String EXTRA = "com.FenteNor.extra.";

    private Application app;
    private HttpServer server;
    private String base;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;
    // The broadcasts a client gets.
    private final List<Intent> events = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With the storage mounted, StorageState.isWritable returns true.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each AsyncTask's background part now runs inline when executed, while its onPostExecute
        // is still posted to the main looper, which pump idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The broadcast manager is a singleton: each test gets its own.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);

        // Port 0 lets the system pick a free port on the loopback address, and base is built from
        // the port it picked.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Paths ending in ".html" answer "<html>" as text/html with a charset. All others answer
        // the 8 bytes "ID3audio" as audio/mpeg. Any path containing "missing" gets status 404, so
        // missing.mp3 fails on its status and page.html on its type.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.endsWith(".html") ? "<html>" : "ID3audio").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type",
                    path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
            // The content length is the body length, which is where the 8 in the progress test
            // comes from.
            exchange.sendResponseHeaders(path.contains("missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        // Only onCreate runs here; commands come later through the controller's withIntent.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
        // FileDownloader's PROGRESS is the only downloader event recorded. Every other recorded
        // name, including DOWNLOADING, is the cache's own broadcast.
        IntentFilter filter = new IntentFilter("com.FenteNor.FileDownloader.broadcast.PROGRESS");
        for (String name : Arrays.asList("DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "ERROR",
                "DELETED", "SAVED", "LOADED", "CANCELLED", "STATUS_CHANGE")) {
            filter.addAction("com.FenteNor.AudioCache.broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // An argument of 0 stops the server without waiting for exchanges still running.
        server.stop(0);
    }

    // Runs the services the app started, each on its own worker thread, and delivers their
    // broadcasts, until nothing more is started.
    private void pump() throws Exception {
        // Delivers pending broadcasts and runs pending main-thread work first, which may start
        // more services.
        ShadowLooper.idleMainLooper();
        // getNextStartedService takes the intent off the queue, so each start is run once.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            // Each started intent gets a fresh service instance, so two FileDownloader intents run
            // here do not share a requests map. A cancel sent through pump therefore never reaches
            // a download already queued.
            ServiceController<? extends IntentService> started = Robolectric.buildService(
                    Class.forName(next.getComponent().getClassName()).asSubclass(IntentService.class),
                    next).create().startCommand(0, 1);
            // Idling the worker looper runs onHandleIntent for the intent.
            shadowOf(looperOf(started.get())).idle();
            started.destroy();
            // Delivers what the worker broadcast; the loop continues while those deliveries start
            // more services.
            ShadowLooper.idleMainLooper();
        }
    }

    private static Looper looperOf(IntentService service) {
        // IntentService keeps its worker looper in a private field, which is read here.
        return ReflectionHelpers.getField(service, "mServiceLooper");
    }

    private void command(String action, String key) throws Exception {
        // FROM_URI is the key that the cache's commands act on.
        controller.withIntent(new Intent(app, AudioCacheService.class)
                .setAction("com.FenteNor.AudioCache.action." + action)
                .putExtra(EXTRA + "FROM_URI", key)).startCommand(0, 1);
        pump();
    }

    // The broadcasts by the last part of their action.
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (Intent event : events) {
            // For example, "com.FenteNor.AudioCache.broadcast.STATUS_CHANGE" becomes
            // "STATUS_CHANGE".
            names.add(event.getAction().substring(event.getAction().lastIndexOf('.') + 1));
        }
        return names;
    }

    private Intent last(String name) {
        // The most recent event with that name; with none, lastIndexOf gives -1 and get throws.
        return events.get(names().lastIndexOf(name));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void downloadPutsTheFileInTheCacheForABoundClient() throws Exception {
        String key = base + "track.mp3";
        command("DOWNLOAD", key);

        // The binder hands back the service itself, so bound and service are the same object.
        AudioCacheService bound = ((LocalBinder<AudioCacheService>) service.onBind(
                new Intent(app, AudioCacheService.class))).getService();
        assertTrue(bound.isDownloaded(key));
        assertEquals(CacheItem.Status.DOWNLOADED, bound.getCacheItem(key).status);
        String path = bound.getFilePath(key);
        assertTrue(path.startsWith(bound.getCacheDirectory()));
        assertEquals("ID3audio", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        // The downloader's own PROGRESS may come before or after the service's events.
        List<String> names = names();
        // remove drops one PROGRESS, and the exact match below then allows no second one; the
        // 8-byte body arrives in one read.
        assertTrue(names.remove("PROGRESS"));
        assertEquals(Arrays.asList("STATUS_CHANGE", "STATUS_CHANGE", "DOWNLOADING", "STATUS_CHANGE",
                "DOWNLOADED"), names);
        assertEquals(key, last("DOWNLOADED").getStringExtra(EXTRA + "FROM_URI"));
        assertEquals(path, last("DOWNLOADED").getStringExtra(EXTRA + "TO_PATH"));

        events.clear();
        // An item already downloaded is answered without starting FileDownloader, and its
        // broadcasts arrive only once the main looper runs.
        assertTrue(bound.requestDownload(key, false, false, null));
        assertNull(shadowOf(app).peekNextStartedService());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("STATUS_CHANGE", "ALREADY_IN_CACHE"), names());
    }

    @Test
    public void failedDownloadsEndInError() throws Exception {
        for (String key : Arrays.asList(base + "missing.mp3", base + "page.html")) {
            command("DOWNLOAD", key);
            // The 404 and the text/html answer both leave the item in ERROR with no file.
            assertEquals(CacheItem.Status.ERROR, service.getCacheItem(key).status);
            assertFalse(service.isDownloaded(key));
            assertFalse(new File(service.getFilePath(key)).exists());
            assertTrue(last("ERROR").getStringExtra(EXTRA + "FILE").startsWith(key));
        }
        // After the loop, the last ERROR belongs to page.html, and its FILE extra carries the
        // content type.
        assertTrue(last("ERROR").getStringExtra(EXTRA + "FILE").contains("text/html"));
        // Once no download is pending, the service has left the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void queuedDownloadIsCancelled() throws Exception {
        String key = base + "track.mp3";
        assertTrue(service.requestDownload(key, false, false, null));
        // One downloader instance gets both the download intent and the cancel, so they share one
        // requests map, which pump could not arrange.
        ServiceController<FileDownloader> downloader = Robolectric.buildService(
                FileDownloader.class, shadowOf(app).getNextStartedService()).create();
        ShadowLooper worker = shadowOf(looperOf(downloader.get()));
        // With the worker paused, the download is queued but not run.
        worker.pause();
        downloader.startCommand(0, 1);
        // The cancel is started as a second intent, which the next line delivers to the same
        // instance.
        service.cancelDownload(key);
        downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // The worker now finds the key cancelled and sends CANCELLED without connecting; the
        // cancel intent then does nothing.
        worker.unPause();
        worker.idle();
        // Delivers the downloader's CANCELLED to the cache.
        ShadowLooper.idleMainLooper();

        assertEquals(CacheItem.Status.CANCELLED, service.getCacheItem(key).status);
        assertFalse(new File(service.getFilePath(key)).exists());
        assertFalse(service.isPendingDownload(key));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void deleteRemovesTheFileOrReportsThatItCannot() throws Exception {
        String key = base + "track.mp3";
        command("DOWNLOAD", key);
        File file = new File(service.getFilePath(key));
        // A directory that is not empty can't be deleted.
        assertTrue(file.delete() && new File(file, "x").mkdirs());
        // The delete fails, and ERROR carries the message together with the key as FILE.
        command("DELETE", key);
        assertEquals(app.getString(R.string.unable_to_delete_file, file.getPath()),
                last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
        assertEquals(key, last("ERROR").getStringExtra(EXTRA + "FILE"));
        // A failed delete leaves the item counted as downloaded.
        assertTrue(service.isDownloaded(key));

        assertTrue(new File(file, "x").delete());
        command("DELETE", key);
        // Once the directory is empty, the delete succeeds and the item goes back to READY.
        assertEquals(key, last("DELETED").getStringExtra(EXTRA + "FROM_URI"));
        assertFalse(file.exists());
        assertFalse(service.isDownloaded(key));
        assertEquals(CacheItem.Status.READY, service.getCacheItem(key).status);
    }

    /**
     * Only sends the command; the started save runs at the next pump.
     */
    private void save(boolean onlyIfChanged) throws Exception {
        controller.withIntent(new Intent(app, AudioCacheService.class)
                .setAction("com.FenteNor.AudioCache.action.SAVE_CACHE")
                .putExtra(EXTRA + "ONLY_IF_CHANGED", onlyIfChanged)).startCommand(0, 1);
    }

    @Test
    public void cacheIsSavedToItsFileAndLoadedBack() throws Exception {
        String key = base + "track.mp3";
        // The pump after the switch runs whatever the switch started before the item is changed.
        service.switchCurrentFile("saved.cache");
        pump();
        service.setItemDownloaded(key, true);
        service.setItemStatus(key, CacheItem.Status.DOWNLOADED);
        // With ONLY_IF_CHANGED, a cache that has changed is saved, and the save starts a service.
        save(true);
        pump();
        assertEquals("saved.cache", last("SAVED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(app.getFileStreamPath("saved.cache").exists());
        // No change since the last save, so no save is started.
        save(true);
        assertNull(shadowOf(app).peekNextStartedService());
        // A change made while a save runs is left for the next save.
        Thread.sleep(2);
        service.setItemStatus(key, CacheItem.Status.READY);
        save(true);
        Thread.sleep(2);
        service.setItemStatus(key, CacheItem.Status.DOWNLOADED);
        pump();
        save(true);
        assertNotNull(shadowOf(app).peekNextStartedService());
        pump();
        events.clear();
        // Without ONLY_IF_CHANGED the cache is saved even when nothing changed, and SAVED is its
        // only broadcast.
        save(false);
        pump();
        assertEquals(Arrays.asList("SAVED"), names());

        // As in a new process: nothing in memory, the file loaded back.
        controller.destroy();
        // Clears the registered cache for the name, so the new service has to read the file.
        AudioCacheService.registerCache("saved.cache", null);
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
        service.switchCurrentFile("saved.cache");
        pump();
        assertTrue(service.isDownloaded(key));
        events.clear();
        // A reload of the current file sends only LOADED, and the item stays downloaded.
        controller.withIntent(new Intent(app, AudioCacheService.class)
                .setAction("com.FenteNor.AudioCache.action.LOAD_CACHE")).startCommand(0, 1);
        pump();
        assertEquals(Arrays.asList("LOADED"), names());
        assertTrue(service.isDownloaded(key));
    }

    @Test
    public void anotherCacheFileIsMergedOnceAndDeleted() throws Exception {
        String key = base + "other.mp3";
        // The item is set while other.cache is current. The switch to main.cache writes
        // other.cache out and leaves main.cache without the key.
        service.switchCurrentFile("other.cache");
        service.setItemDownloaded(key, true);
        service.switchCurrentFile("main.cache");
        pump();
        assertTrue(app.getFileStreamPath("other.cache").exists());
        assertFalse(service.isTracked(key));

        // The merge brings the item in, deletes other.cache and drops its registration.
        service.loadAndMerge("other.cache");
        pump();
        assertTrue(service.isDownloaded(key));
        assertEquals("other.cache", last("LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertFalse(app.getFileStreamPath("other.cache").exists());
        assertNull(AudioCacheService.getCache("other.cache"));
        // With the file and its registration gone, a second merge starts nothing.
        service.loadAndMerge("other.cache");
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void downloadOfAFileNoLongerCurrentUpdatesThatFile() throws Exception {
        String key = base + "track.mp3";
        service.switchCurrentFile("first.cache");
        pump();
        // The request is made while first.cache is current, and the file is switched before the
        // download runs.
        assertTrue(service.requestDownload(key, false, false, null));
        service.switchCurrentFile("second.cache");
        events.clear();
        pump();

        assertFalse(service.isTracked(key));
        // The cache sends no DOWNLOADING for an item of a file that is no longer current, yet it
        // still reports DOWNLOADED.
        assertFalse(names().contains("DOWNLOADING"));
        assertEquals(key, last("DOWNLOADED").getStringExtra(EXTRA + "FROM_URI"));
        AudioCacheService.registerCache("first.cache", null);
        // Reads first.cache directly from disk to check that the download was recorded there.
        AudioCacheMap first = new AudioCacheMap(1, null);
        first.read(app.getFileStreamPath("first.cache"));
        assertTrue(first.isDownloaded(key));
        assertTrue(new File(first.getFilePath(key)).exists());
        assertFalse(service.isPendingDownload(key));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void progressIsShownWhileADownloadRuns() throws Exception {
        final NotificationManager manager = app.getSystemService(NotificationManager.class);
        final List<Notification> shown = new ArrayList<Notification>();
        IntentFilter filter = new IntentFilter("com.FenteNor.FileDownloader.broadcast.PROGRESS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Captures the notification as it is at each PROGRESS, because it is gone once the
        // download ends.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.add(shadowOf(manager).getNotification(R.id.audio_download_notification));
            }
        }, filter);
        String key = base + "track.mp3";
        assertTrue(service.requestDownload(key, false, false, null));
        // The foreground notification starts with the request, before any download runs.
        assertEquals(R.id.audio_download_notification,
                shadowOf(service).getLastForegroundNotificationId());
        pump();

        Notification progress = shown.get(0);
        assertEquals(new File(service.getFilePath(key)).getName(),
                progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Both values are 8, the length of the "ID3audio" body, which arrives in a single
        // PROGRESS.
        assertEquals(8, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(8, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf(manager).getNotification(R.id.audio_download_notification));
    }

    @Test
    public void eachPendingDownloadCountsOnceInTheForeground() throws Exception {
        String key = base + "track.mp3";
        assertTrue(service.requestDownload(key, false, false, null));
        assertTrue(service.requestDownload(key, false, false, null));
        // A second request for a key already pending starts no second download.
        assertEquals(1, shadowOf(app).getAllStartedServices().size());
        pump();
        assertTrue(shadowOf(service).isForegroundStopped());
        // A request the cache answers starts no download and so shows no notification.
        assertTrue(service.requestDownload(key, false, false, null));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

}
