/*
 * Runs the app from the launcher's point of view rather than testing it: it starts the backend on
 * the checked-in data, sets up the main activity, lets it run a fixed time, then renders the
 * window to a PNG and prints the visible texts. It then presses back and repeats for the alert
 * list.
 */
package com.belvorio.warframealerts;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command, not a test: starts the backend stand-in with its data, then the app
 * under Robolectric as the launcher would, saves a screenshot of each screen it passes and prints
 * the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startBackend() throws Exception {
        // The data path is relative to the working directory the runner starts in.
        BackendServer server = BackendServer.start(new File("stubs/backend/data"));
        System.out.println("backend stand-in at " + server.getBaseUrl());
    }

    @Test
    public void start() throws Exception {
        ActivityController<AlertListActivity> controller = Robolectric.buildActivity(AlertListActivity.class).setup();
        AlertListActivity activity = controller.get();
        // A fixed three seconds lets background loads post their results before the screenshot.
        settle(3000);
        show(activity, "first-screen");
        // Back leaves the first screen for the alert list, as in AlertListActivityTest.
        activity.onBackPressed();
        settle(3000);
        show(activity, "alert-list");
    }

    /**
     * Idles the main looper every 100 ms for the whole span, whether or not work is pending.
     */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void show(AlertListActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The native graphics mode set on the class lets the draw below produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates target/start on first use.
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file.getPath() + ")");
        printTexts(root);
    }

    /**
     * Walks the tree depth first and prints each non-empty TextView in layout order; a view that
     * is not shown is skipped with its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
