/*
 * Asks the user to enable notifications when they are disabled. On Android 13 and later it
 * requests the POST_NOTIFICATIONS runtime permission on the current activity. On earlier versions,
 * which have no such permission, it opens the app's notification settings screen.
 */
package com.cydavan.modules.pushnotification;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cydavan.BuildConfigReader;
import com.cydavan.MainActivity;
import com.cydavan.MainApplication;

public class PushNotification {

    public static void requestPermissions() {
        Context context = MainApplication.getContext();
        // Without an application context, nothing is checked or requested.
        if (context == null)
            return;
        NotificationManagerCompat notificationManagerWrapper = NotificationManagerCompat.from(context);
        if (!notificationManagerWrapper.areNotificationsEnabled())  {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The outcome returns to the activity's permission callback under
                // REQ_CODE_PUSH_PERMISSION.
                ActivityCompat.requestPermissions(MainApplication.getActivity(), new String[]{ Manifest.permission.POST_NOTIFICATIONS}, MainActivity.REQ_CODE_PUSH_PERMISSION);
            }
            else {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, BuildConfigReader.applicationId);
                // FLAG_ACTIVITY_NEW_TASK is required because the screen is started from the
                // application context rather than an activity.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

        }
    }
}
