/*
 * Supplies app identity through the system PackageManager: a fixed package id, and the display
 * label of any installed package looked up by name.
 */
package ru.galnero.differences.tendef;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfoProvider implements IAppInfoProvider {

    public Context context;

    public AppInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getPackageId() {
        // Returns a constant and never reads the context, so it does not depend on what the
        // constructor was given.
        return "com.gia.iloveftd";
    }

    /**
     * Returns null when the package is not installed; a styled label comes back as its plain text.
     */
    @Override
    public String getAppName(String packageName) {
        PackageManager pm = context.getPackageManager();

        ApplicationInfo app = null;
        String appName = null;

        try {
            // Flags 0 asks only for the basic application record. A swallowed
            // NameNotFoundException leaves app null, and that skips the label lookup below.
            app = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (app != null) {
            appName = pm.getApplicationLabel(app).toString();
        }

        return appName;
    }

}
