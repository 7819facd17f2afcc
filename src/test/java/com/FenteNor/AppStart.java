/*
 * The single test runs its steps in order, and each step waits with host.runUntil, with a limit of
 * 10000, for the state the step before it leads to. The steps are the track list filling, the
 * player playing and the info being shown. The print method walks the view tree depth first and
 * writes the text of each visible TextView. The screenshot method draws the decor view into a
 * bitmap. The host is stopped in a finally block, so it also goes down when a wait or an assertion
 * fails.
 */
package com.FenteNor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its users run it, with Robolectric as the host and the stand-in audio server
 * up: launches AudioplayerActivity, lists its tracks, plays one, opens one's info, prints what the
 * screen shows and writes target/audioplayer.png. Run by README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = new Host().start();
        try {
            AudioplayerActivity activity = host.launch();
            // The track list fills after the launch, so the test waits for it before reading it.
            host.runUntil(() -> !activity.tracks.isEmpty(), 10000);
            System.out.println("Tracks:");
            for (AudioItem item : activity.tracks) {
                System.out.println("  " + item.title + " - " + item.description);
            }
            AudioItem first = activity.tracks.get(0);
            activity.playTrack(first);
            // Playback is checked on the service's player, not on the screen.
            AudioService player = (AudioService) host.service(AudioService.class);
            host.runUntil(() -> player.player != null && player.player.isPlaying(), 10000);
            activity.requestTrackInfo(first);
            host.runUntil(() -> activity.trackInfoShown, 10000);
            System.out.println("Screen:");
            print(activity.getWindow().getDecorView(), "  ");
            // A dialog has its own window, outside the activity's decor view, so it is printed on
            // its own.
            if (ShadowDialog.getLatestDialog() != null) {
                System.out.println("Dialog:");
                print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "  ");
            }
            screenshot(activity, new File("target/audioplayer.png"));
        } finally {
            // Runs even after a failure, so the host is not left running.
            host.stop();
        }
    }

    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is not visible, so hidden text is
        // skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Every depth uses the same indent, so the printed text comes out as a flat list
                // in tree order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view that was never laid out has a width of 0, and createBitmap rejects a size
        // of 0, so no picture is written.
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

}
