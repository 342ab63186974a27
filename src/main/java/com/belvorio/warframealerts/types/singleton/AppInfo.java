/*
 * Holds the version name and code in one shared instance; load() must run once with a context
 * before the getters give anything but null.
 */
package com.belvorio.warframealerts.types.singleton;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version name and code of the installed app, read from the package manager at start.
 */
public class AppInfo {
    private static final AppInfo instance = new AppInfo();

    private String versionName;
    private String versionCode;

    public static AppInfo getInstance() {
        return instance;
    }

    public AppInfo load(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            // The integer code is stored as text; AppDataBuilder parses it back to an int.
            versionCode = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return this;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }
}
