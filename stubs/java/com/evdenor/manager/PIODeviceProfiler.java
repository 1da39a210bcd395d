/*
 * Stand-in for the push SDK's PIODeviceProfiler (outside code): the device facts a crash report
 * carries (app and OS version, disk space in MB, rooted state, device id, model).
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

enum PIODeviceProfiler implements PIOContextProviderListener {
    INSTANCE;

    private static final long MB = 1024L * 1024L;

    private Context mContext;

    void init(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public Map<String, String> provideContext(PIOContextType contextType) {
        if (contextType != PIOContextType.CRASH_REPORT) {
            return null;
        }
        Map<String, String> context = new HashMap<>();
        context.put("osVer", Build.VERSION.RELEASE);
        context.put("model", Build.MODEL);
        context.put("jailbroken-rooted", String.valueOf(new File("/system/xbin/su").exists()));
        if (mContext != null) {
            try {
                context.put("appVer", mContext.getPackageManager()
                        .getPackageInfo(mContext.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                PIOLogger.w("PIODP pC " + e.getMessage());
            }
            File dataDir = mContext.getFilesDir();
            context.put("freeDiskSpace", String.valueOf(dataDir.getFreeSpace() / MB));
            context.put("availableDiskSpace", String.valueOf(dataDir.getUsableSpace() / MB));
            context.put("deviceId", EvdeNorManager.getInstance(mContext).getDeviceId());
        }
        return context;
    }
}
