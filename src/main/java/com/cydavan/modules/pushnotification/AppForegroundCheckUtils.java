/*
 * Reports whether this app's own process is in the foreground. It scans ActivityManager's running
 * processes for one named like the package with IMPORTANCE_FOREGROUND importance.
 */
package com.cydavan.modules.pushnotification;

import android.app.ActivityManager;
import android.content.Context;

import com.cydavan.MainApplication;

import java.util.List;

public class AppForegroundCheckUtils {

    public static boolean isApplicationInForeground() {
        boolean isInForeground = false;
        ActivityManager manager = (ActivityManager) MainApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> listInfo = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, leaving the result false.
        if(listInfo != null){
            for(ActivityManager.RunningAppProcessInfo info : listInfo){
                if(info.processName.equals(MainApplication.getContext().getPackageName()) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    String[] pkgList = info.pkgList;
                    // A matching process with an empty pkgList is not counted, so the scan
                    // continues and can end with false.
                    if (pkgList.length > 0) {
                        String currentFocusedAppPkg = pkgList[0];
                        isInForeground = true;
                        break;
                    }
                }
            }
        }
        return isInForeground;
    }

}
