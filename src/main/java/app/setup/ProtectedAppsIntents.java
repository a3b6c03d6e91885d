/*
 * Holds a fixed list of explicit intents, one per device maker's screen, each naming its package
 * and activity class.
 */
package app.setup;

import android.content.ComponentName;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

/**
 * The makers' battery and protected-apps screens, where an app must be allowed to run in the
 * background.
 */
public class ProtectedAppsIntents {
    /**
     * Arrays.asList gives a fixed-size list, so entries can't be added or removed. Each screen
     * exists only on its maker's devices; elsewhere startActivity throws ActivityNotFoundException
     * for it.
     */
    public static final List<Intent> INTENTS = Arrays.asList(
            screen("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            screen("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            screen("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            screen("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            screen("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            screen("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
            screen("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"));

    private static Intent screen(String packageName, String className) {
        // Setting an explicit component means only that package's activity can receive the intent.
        return new Intent().setComponent(new ComponentName(packageName, className));
    }
}
