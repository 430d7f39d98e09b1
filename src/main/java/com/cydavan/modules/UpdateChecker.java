/*
 * Decides whether the running build version may continue under the remote mobile config, and shows
 * the update prompt when it may not. The no-argument check first blocks any version listed in the
 * config's target versions. It then compares the build version with the configured minimum through
 * the string overload, which walks the dotted numeric parts from left to right.
 */
package com.cydavan.modules;

import android.util.Log;

import com.cydavan.BuildConfigReader;
import com.cydavan.modules.mobileconfig.MobileConfig;
import netutil.CommonUtils;

import dialog.DialogManager;

import java.util.ArrayList;

/**
 * 앱 버전 업데이트 필요 여부를 체크하는 클래스
 *
 */
public class UpdateChecker {
    private static final String TAG = "UpdateChecker";

    /**
     * 앱이 최신 버전인지 여부를 반환한다. 최신 버전이 아니면 강제 업데이트 알림을 띄운다.
     *
     * @return 최신 버전 여부
     */
    public static boolean isAppUpToDate() {
        // Starts true, so any exception, such as the config holder not being loaded yet, lets the
        // app through without a prompt.
        boolean bUpToDate = true;

        try {
            ArrayList<String> lstTargetVersions = MobileConfig.MobileConfigHolder.instance.configData.getTargetVersions();
            // A version found in the target list counts as outdated whatever the minimum is.
            if (lstTargetVersions != null && lstTargetVersions.contains(BuildConfigReader.versionName)) {
                DialogManager.getInstance().showUpdatePrompt();
                return false;
            }

            String strMinVersion = MobileConfig.MobileConfigHolder.instance.configData.getMinVersion();
            // A blank minimum means there is no version floor.
            if (CommonUtils.isBlank(strMinVersion)) {
                return true;
            }

            bUpToDate = isAppUpToDate(strMinVersion);
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.toString());
        }

        if (!bUpToDate) {
            DialogManager.getInstance().showUpdatePrompt();
        }
        return bUpToDate;
    }

    /**
     * 현재 앱 버전이 최소 버전 이상인지 여부를 반환한다.
     *
     * @param strMinVersion
     * @return 최신 버전 여부
     */
    public static boolean isAppUpToDate(String strMinVersion) {
        try {
            // Example: a minimum of 2.3.0 against a current 2.4.1 returns true at the second part,
            // and against 2.2.9 returns false. Equal versions fall through to true.
            String[] arrMins = strMinVersion.split("\\.");
            if (arrMins.length == 0) {
                return true;
            }

            String[] arrCurs = BuildConfigReader.versionName.split("\\.");

            for (int i = 0; i < arrMins.length; i++) {
                int currentInt = parseIntSafe(arrCurs[i]);
                int minInt = parseIntSafe(arrMins[i]);

                if (currentInt < minInt) {
                    return false;
                } else if (currentInt > minInt) {
                    return true;
                }
            }
        } catch (Exception e) { }

        return true;
    }

    private static int parseIntSafe(String input) {
        try {
            return Integer.parseInt(input);
        } catch (NumberFormatException e) {
            // A non-numeric part counts as 0, so a current version of 1.x compares like 1.0.
            return 0;
        }
    }

}
