// Stand-in for Firebase Crash Reporting (not served by any registry here): no crash server is
// contacted; log lines and reports go to the device log.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}
