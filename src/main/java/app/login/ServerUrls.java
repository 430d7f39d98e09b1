/*
 * Builds every endpoint URL from a run-environment name, using fixed production hosts for prod and
 * derived hosts otherwise. All endpoint fields share one base URL with different path suffixes.
 */
package app.login;

import androidx.annotation.NonNull;
import com.cydavan.BuildConfigReader;
import com.cydavan.modules.utils.SystemUtils;

import netutil.CommonUtils;

public final class ServerUrls {
    public final String webUrl;
    public final String appLaunchUrl;
    public final String deviceAgeSignalsUrl;
    public final String loginUrl;
    public final String locateUrl;
    public final String locateV2Url;
    public final String rsaPublicKeyUrl;

    public ServerUrls(@NonNull String serverUrl) {
        String baseUrl;
        String runEnv = serverUrl;
        // Debug builds may override the environment
        if (BuildConfigReader.debugEnabled && !CommonUtils.isBlank(SystemUtils.getRunEnv())) {
            runEnv = SystemUtils.getRunEnv();
        }

        if (!CommonUtils.equalsSafe(runEnv, "prod")){
            String delimiter = ".";
            if(runEnv.contains(".")){
                delimiter = "-";
            }

            String env;
            if(CommonUtils.equalsSafe(runEnv, "dev.v2")){
                env = "v2.dev";
            } else if (CommonUtils.containsText(runEnv, "local")) {
                env = runEnv.replace("local", "dev");
            } else {
                env = runEnv;
            }

            baseUrl = "https://lct" + delimiter + env + ".playhub.example/";
            // Local environments point the web URL at a fixed local host instead of the derived
            // landing host.
            webUrl = runEnv.contains("local") ? "https://mobile.local.playhub.example/mobile/index.html"
                    : "https://landing" + delimiter + env + ".playhub.example/m/";
        }
        else{
            webUrl = "https://www.playhub.example/m/";
            baseUrl = "https://lct.playhub.example/";
        }

        appLaunchUrl = baseUrl + "applaunching";
        deviceAgeSignalsUrl = baseUrl + "device/age/signals";
        loginUrl = baseUrl + "mlogin";
        locateUrl = baseUrl + "u/locate";
        locateV2Url = baseUrl + "v2/u/locate";
        rsaPublicKeyUrl = baseUrl + "v2/u/rsa/public/key";
    }

}
