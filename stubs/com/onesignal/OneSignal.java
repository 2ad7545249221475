// Stand-in for the OneSignal push SDK (a service that can't be reached here): clearing the
// notifications cancels the ones this app has posted.
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;

public class OneSignal {
    private static Context appContext;

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void clearOneSignalNotifications() {
        if (appContext == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Cancels every notification this app posted, not only OneSignal's.
            manager.cancelAll();
        }
    }
}
