/*
 * Shared base for app tests: starts one backend per JVM on a temporary data directory, resets its
 * alert and catalog files for each class, clears app singletons and recorded Firebase data before
 * each test, and stops the event executors after it. Lazy application loading lets the singletons
 * be dropped before the app first builds them. The helpers write backend data, build alert JSON,
 * read sent messages and row counts, and wait on the main looper.
 */
package com.belvorio.warframealerts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.belvorio.warframealerts.analytics.AnalyticsTracker;
import com.belvorio.warframealerts.events.EventManager;
import com.belvorio.warframealerts.fcm.FcmMessenger;
import com.belvorio.warframealerts.locale.LocaleCache;
import com.belvorio.warframealerts.locale.LocaleManager;
import com.belvorio.warframealerts.preferences.PreferencesHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * Tests run the app against the backend stand-in, on data they write themselves. The app keeps
 * process-wide singletons bound to its first context, so each test drops them before the
 * application is created on first use, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestCase {
    /**
     * Static so every test class in the JVM reuses one backend.
     */
    protected static BackendServer backend;
    private static File data;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Only the first class creates the directory and starts the server; later classes reuse
        // both.
        if (backend == null) {
            data = Files.createTempDirectory("backend").toFile();
            new File(data, "i18n").mkdirs();
            backend = BackendServer.start(data);
        }
        // Reset for every class so one class's alerts or catalog don't leak into the next.
        writeData("alerts.json", "[]");
        writeData("catalog.json", "{}");
    }

    @Before
    public void dropSingletons() throws Exception {
        // Each listed class must have a static field named "instance"; drop() fails with
        // NoSuchFieldException otherwise.
        for (Class<?> type : new Class<?>[]{EventManager.class, PreferencesHelper.class, LocaleManager.class, LocaleCache.class,
                AnalyticsTracker.class, FcmMessenger.class}) {
            drop(type);
        }
        // Clears what earlier tests recorded so assertions see only this test's messages, events
        // and properties.
        FirebaseMessaging.getInstance().getSentMessages().clear();
        FirebaseAnalytics.getInstance(null).getEvents().clear();
        FirebaseAnalytics.getInstance(null).getUserProperties().clear();
    }

    /**
     * The app's event handlers end with their test: one still running after Robolectric resets
     * would create the next test's providers with this test's context.
     */
    @After
    public void stopEvents() throws Exception {
        // Read through reflection since the field is private.
        Field instance = EventManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object events = instance.get(null);
        // Null when no test code touched EventManager, so there is nothing to stop.
        if (events != null) {
            // Each pool is interrupted and then given up to ten seconds to finish, so one test can
            // wait up to thirty seconds here.
            for (String pool : new String[]{"scheduler", "dispatchExecutor", "workerPool"}) {
                Field executor = EventManager.class.getDeclaredField(pool);
                executor.setAccessible(true);
                ((ExecutorService) executor.get(events)).shutdownNow();
                ((ExecutorService) executor.get(events)).awaitTermination(10, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Returns the previous instance so a caller can still inspect it after the reset.
     */
    protected static Object drop(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        Object old = instance.get(null);
        instance.set(null, null);
        return old;
    }

    /**
     * Values are put into the JSON without escaping, so guid, platform and mission type must not
     * contain quotes or backslashes; all other fields are fixed.
     */
    protected static String alert(String guid, String platform, String missionType, long activationOffset, long expiryOffset) {
        return "{\"guid\":\"" + guid + "\",\"version\":\"2\",\"platform\":\"" + platform
                + "\",\"missionType\":\"" + missionType + "\",\"faction\":\"FC_GRINEER\",\"location\":\"SolNode94\","
                + "\"minEnemyLevel\":1,\"maxEnemyLevel\":5,\"rewards\":{\"credits\":7600,\"items\":"
                + "[{\"name\":\"/Lotus/Types/Items/MiscItems/Alertium\",\"count\":1}]},"
                + "\"activationOffset\":" + activationOffset + ",\"expiryOffset\":" + expiryOffset + "}";
    }

    /**
     * The "action" of each upstream message sent so far.
     */
    protected static List<String> sentActions() {
        List<String> actions = new ArrayList<>();
        // Iterates over a copy so a message sent meanwhile can't disturb the loop.
        for (RemoteMessage message : new ArrayList<>(FirebaseMessaging.getInstance().getSentMessages())) {
            actions.add(message.getData().get("action"));
        }
        return actions;
    }

    /**
     * The cursor is closed by try-with-resources; all columns are asked for and the selection
     * takes no arguments.
     */
    protected static int rows(Context context, Uri uri, String selection) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    protected static void writeData(String name, String json) throws Exception {
        // Overwrites any earlier file of that name.
        Files.write(new File(data, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks after each idle and sleeps 50 ms between tries; once the deadline passes the
        // assert fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
