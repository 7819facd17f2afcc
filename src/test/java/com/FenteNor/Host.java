package com.FenteNor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.AudioFileServer;

/**
 * Robolectric as the app's host, as a device would be: it mounts the external storage, runs the
 * services that the app starts and binds, serves the tracks' files from the stand-in server in stubs/, and tells Robolectric's
 * MediaPlayer and MediaMetadataRetriever about the files that the app reads (every file plays;
 * a WAV file's LIST INFO tags are its metadata).
 */
final class Host {

    private static final Map<String, Integer> TAGS = new HashMap<>();
    static {
        TAGS.put("INAM", MediaMetadataRetriever.METADATA_KEY_TITLE);
        TAGS.put("IART", MediaMetadataRetriever.METADATA_KEY_ARTIST);
        TAGS.put("IPRD", MediaMetadataRetriever.METADATA_KEY_ALBUM);
        TAGS.put("IGNR", MediaMetadataRetriever.METADATA_KEY_GENRE);
        TAGS.put("ICRD", MediaMetadataRetriever.METADATA_KEY_YEAR);
    }

    final Application app = RuntimeEnvironment.getApplication();
    final Map<Class<?>, Service> services = new HashMap<>();
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final Set<File> told = new HashSet<>();
    private HttpServer server;
    private int startId;

    /** Starts the stand-in server at the app's audio server address and binds the audio cache. */
    Host start() throws IOException {
        // Robolectric keeps the support library's LocalBroadcastManager from test to test.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        URI address = URI.create(app.getString(R.string.audio_server_url));
        server = AudioFileServer.start(address.getPort(), new File("stubs/files"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        AudioCacheService cache = (AudioCacheService) service(AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        return this;
    }

    /** Launches the app's start, AudioplayerActivity. */
    AudioplayerActivity launch() {
        ActivityController<AudioplayerActivity> controller =
                Robolectric.buildActivity(AudioplayerActivity.class).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Ends the activities and services, whose receivers would outlive the test otherwise. */
    void stop() {
        for (ActivityController<?> controller : activities) {
            controller.destroy();
        }
        for (Service service : services.values()) {
            service.onDestroy();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    Service service(Class<?> type) {
        return services.computeIfAbsent(type,
                t -> Robolectric.buildService(t.asSubclass(Service.class)).create().get());
    }

    /**
     * Runs the main looper and hands each started service its intent, until done holds or
     * the time is up.
     */
    boolean runUntil(BooleanSupplier done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getAction() == null && intent.getComponent().getClassName()
                        .equals(AudioCacheService.class.getName())) {
                    continue; // Robolectric lists each bind as a start too
                }
                service(Class.forName(intent.getComponent().getClassName()))
                        .onStartCommand(intent, 0, ++startId);
                shadowOf(Looper.getMainLooper()).idle();
            }
            tellRetriever();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    /** Gives MediaMetadataRetriever the tags of the files in the audio cache. */
    private void tellRetriever() throws IOException {
        Service cache = services.get(AudioCacheService.class);
        File[] files = cache == null ? null
                : new File(((AudioCacheService) cache).getCacheDirectory()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            byte[] data = file.isFile() && told.add(file) ? Files.readAllBytes(file.toPath()) : null;
            if (data != null && new String(data, 0, Math.min(4, data.length), StandardCharsets.US_ASCII).equals("RIFF")) {
                ByteBuffer bytes = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                for (int pos = 12; pos + 8 <= data.length; ) {
                    int size = bytes.getInt(pos + 4);
                    if (new String(data, pos, 4, StandardCharsets.US_ASCII).equals("LIST")
                            && new String(data, pos + 8, 4, StandardCharsets.US_ASCII).equals("INFO")) {
                        for (int tag = pos + 12; tag + 8 <= pos + 8 + size; ) {
                            int length = bytes.getInt(tag + 4);
                            Integer key = TAGS.get(new String(data, tag, 4, StandardCharsets.US_ASCII));
                            if (key != null) {
                                ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), key,
                                        new String(data, tag + 8, length, StandardCharsets.UTF_8)
                                                .replace("\0", ""));
                            }
                            tag += 8 + length + (length & 1);
                        }
                    }
                    pos += 8 + size + (size & 1);
                }
            }
        }
    }

}
