/*
 * Runs downloads as a queued intent service whose requests all share the requests map, keyed by
 * FROM_URI. onStartCommand runs on the main thread for every intent as it arrives, so a cancel
 * flips the flag at once. onHandleIntent then runs the queued intents one at a time on the worker
 * thread. A download checks the flag before it starts and copy checks it before every buffer it
 * writes. Each download request ends by dropping its key and sending one final event: DOWNLOADED,
 * CANCELLED or ERROR, with ERROR_MESSAGE set only for ERROR.
 */
package com.FenteNor;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request after the other, through a temp file next
 * to the target. Each event is a local broadcast with the request's extras, so the requester's
 * own extras (AUDIO_CACHE_FILENAME, AUTOPLAY, AUTOPLAY_INTENT) come back with it.
 */
public class FileDownloader extends IntentService {

    // The keys of the requests not yet done, mapped to whether they were cancelled.
    private final ConcurrentHashMap<String, Boolean> requests =
            new ConcurrentHashMap<String, Boolean>();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel is noted here at once, as the worker may be busy with the download it cancels.
        final String key = intent.getStringExtra("com.FenteNor.extra.FROM_URI");
        if ("com.FenteNor.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // replace only changes a key that is already pending, so a cancel for a key that is
            // not queued or running adds no entry and is otherwise ignored.
            requests.replace(key, true);
        } else {
            // A new request for a key resets its flag to false, so it also clears any earlier
            // cancel of that key.
            requests.put(key, false);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("com.FenteNor.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // A cancel has already done its work in onStartCommand, so on the worker it sends no
            // event.
            return;
        }
        final String key = intent.getStringExtra("com.FenteNor.extra.FROM_URI");
        final File target = new File(intent.getStringExtra("com.FenteNor.extra.TO_PATH"));
        // The answer is written to a sibling file, for example /cache/a.mp3.part for /cache/a.mp3,
        // and renamed over the target only after a full copy.
        final File temp = new File(target.getPath() + ".part");
        String event = "DOWNLOADED";
        String errorMessage = null;
        // Cancelled before the worker reached it: no connection is made and CANCELLED is sent.
        if (Boolean.TRUE.equals(requests.get(key))) {
            event = "CANCELLED";
        } else if (intent.getBooleanExtra("com.FenteNor.extra.OVERWRITE", false)
                || !target.exists()) {
            send(event(intent, "DOWNLOADING"));
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(key).openConnection();
                try {
                    // The Accept header must be set here, because getContentType below already
                    // sends the request.
                    final String accept = intent.getStringExtra("com.FenteNor.extra.ACCEPT_HEADER");
                    if (accept != null) {
                        connection.setRequestProperty("Accept", accept);
                    }
                    final ArrayList<String> unacceptable = intent.getStringArrayListExtra(
                            "com.FenteNor.extra.UNACCEPTABLE_MIME_TYPES");
                    // String.valueOf turns a missing content type into "null", so the split below
                    // never gets a null.
                    final String type = String.valueOf(connection.getContentType());
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        event = "ERROR";
                        errorMessage = key + ": " + connection.getResponseCode() + " "
                                + connection.getResponseMessage();
                    } else if ((unacceptable != null)
                            && unacceptable.contains(type.split(";")[0].trim())) {
                        event = "ERROR";
                        errorMessage = key + ": " + type;
                    } else if (!copy(intent, key, connection, temp)) {
                        event = "CANCELLED";
                    } else if (!temp.renameTo(target)) {
                        event = "ERROR";
                        errorMessage = target.getPath();
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                event = "ERROR";
                errorMessage = key + ": " + e;
            }
            // This clears a partial file left by a cancel or a failure; after a successful rename
            // there is nothing left to delete.
            temp.delete();
        }
        // The key is dropped whatever the outcome, so a later cancel for it finds no entry.
        requests.remove(key);
        send(event(intent, event).putExtra("com.FenteNor.extra.ERROR_MESSAGE", errorMessage));
    }

    // Copies the answer to the file with PROGRESS events; false when cancelled meanwhile.
    private boolean copy(Intent intent, String key, HttpURLConnection connection, File file)
            throws IOException {
        // getContentLength gives -1 when the length is unknown, which is reported as a total of 0.
        final long total = Math.max(0, connection.getContentLength());
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            long lastProgress = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                // The flag is checked before each write, so a cancel stops the copy within one
                // buffer and the caller deletes the partial file.
                if (Boolean.TRUE.equals(requests.get(key))) {
                    return false;
                }
                out.write(buffer, 0, n);
                done += n;
                final long now = SystemClock.uptimeMillis();
                // The first piece is reported at once, then at most two a second.
                if ((done == n) || (now - lastProgress >= 500)) {
                    lastProgress = now;
                    send(event(intent, "PROGRESS")
                            .putExtra("com.FenteNor.extra.PROGRESS_BYTES", done)
                            .putExtra("com.FenteNor.extra.TOTAL_BYTES", total));
                }
            }
            return true;
        } finally {
            // Both streams are closed on every path, including an early return for a cancel.
            out.close();
            in.close();
        }
    }

    private Intent event(Intent request, String name) {
        // For example, name "ERROR" gives "com.FenteNor.FileDownloader.broadcast.ERROR". The
        // DEFAULT category lets receivers whose filters require it match, and the copied extras
        // carry the requester's own extras back.
        Intent intent = new Intent("com.FenteNor.FileDownloader.broadcast." + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(request);
        return intent;
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
