/*
 * Reports whether the app's notifications are enabled, and opens the system settings screen where
 * the user can change that.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import cn.fenbedex.talkmoment.WaApplication;

/** Whether the app may post notifications, and the system screen that changes it. */
public class NotificationHelper {
    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(WaApplication.sContext).areNotificationsEnabled();
    }

    public static void openNotificationSettings(Context context) {
        Intent intent;
        // From Android 8.0 the app's own notification settings page is opened by package name.
        // Earlier versions get the app's details screen, addressed by a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }
}
