package com.belvorio.warframealerts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvorio.warframealerts.analytics.AnalyticsTracker;
import com.belvorio.warframealerts.events.EventManager;
import com.belvorio.warframealerts.fcm.FcmMessenger;
import com.belvorio.warframealerts.locale.LocaleCache;
import com.belvorio.warframealerts.locale.LocaleManager;
import com.belvorio.warframealerts.preferences.PreferencesHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Tests run the app against the backend stand-in, on data they write themselves. The app keeps
 * process-wide singletons bound to its first context, so each test ends by dropping them, as a new
 * process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static BackendServer backend;
    private static File data;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            data = Files.createTempDirectory("backend").toFile();
            new File(data, "i18n").mkdirs();
            backend = BackendServer.start(data);
        }
        writeData("alerts.json", "[]");
        writeData("catalog.json", "{}");
    }

    @After
    public void dropSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{PreferencesHelper.class, EventManager.class, LocaleManager.class,
                LocaleCache.class, AnalyticsTracker.class, FcmMessenger.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    protected static void writeData(String name, String json) throws Exception {
        Files.write(new File(data, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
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
