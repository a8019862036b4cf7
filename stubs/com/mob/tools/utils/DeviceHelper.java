// Stand-in for Mob's tools library (com.mob.tools), which no package registry serves; see README.
package com.mob.tools.utils;

import android.app.Application;

public class DeviceHelper {
    /**
     * The running Application, as the Android framework keeps it for this process.
     */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
