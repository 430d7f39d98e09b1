/*
 * Static string helpers for resource URLs and paths. They pull the "M."-prefixed version segment
 * out of a URL, build the config JSON URL, add the device language to a file URL, compare
 * three-part versions and split paths into directory and name. Each method catches its own
 * exceptions and falls back to "" or false instead of throwing.
 */
package com.cydavan.modules.cache;

import android.util.Log;

import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.utils.StringUtils;

import java.net.URL;

public class UrlParserUtil {

    private static final String TAG = "ResourceUrlParserUtil";

    private static final String JSON_EXTENSION = ".json";

    private static final String PATH_CONFIG_JSON = "/RES/configResource_";

    private static final String VERSION = "M.";

    /**
     * http(s) 프로토콜의 URL 경로에서 버전값을 추출하고 반환한다.
     *
     * @param protocolUrl
     * @return
     */
    public static String versionByUrl(String protocolUrl) {
        try {
            String ver = protocolUrl.substring(protocolUrl.lastIndexOf("/" + VERSION) + 1);
            if (ver.contains("/") == true) {
                ver = ver.substring(0, ver.indexOf("/"));
            }
            return ver;

        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }

        return "";
    }

    /**
     * http(s) 프로토콜로 된 베이스 URL과 태그값을 받아 config cache JSON 경로를 만들어서 반환한다.
     *
     * if 베이스가 "https://cdn.example", `live` -> "https://cdn.example/RES/configResource_live.json"
     *
     * @param baseUrl
     * @param tag
     * @return
     */
    public static String cacheConfigJsonUrl(String baseUrl, String tag) {
        try {
            StringBuffer urlBuilder = new StringBuffer();
            // Only the protocol and host are kept; any port, path or query in baseUrl is dropped.
            URL url = new URL(baseUrl);
            urlBuilder.append(url.getProtocol());
            urlBuilder.append("://");
            urlBuilder.append(url.getHost());
            urlBuilder.append(PATH_CONFIG_JSON);
            urlBuilder.append(tag);
            urlBuilder.append(JSON_EXTENSION);

            return urlBuilder.toString();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * 현재 디바이스에 세팅된 사용자 언어를 확인 후 그에 따른 리소스 url로 변경한다.
     * @param url -> 기본 리소스 url
     * @return
     */
    public static String localeResourceUrl(String url) {
        try {
            // Inserts "_" plus the language before the last dot, so "a/b.png" with language "ko"
            // becomes "a/b_ko.png". With no dot, substring throws and "" is returned.
            String prefixUrl = url.substring(0, url.lastIndexOf("."));
            String suffixUrl = url.substring(url.lastIndexOf("."));
            String deviceLanguage = DeviceCapabilities.getInstance().getLanguage();
            return prefixUrl + "_" + deviceLanguage + suffixUrl;

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "M.10.10.1", 버전 스트링을 비교해서 여부를 반환한다.
     *
     * - API 응답 버전값 ver 1 = "M.10.10.1",
     * - 이전 스플래시 로컬 데이터의 버전값 ver 2 = "M.10.10.0",
     *
     * ver 1 >= ver 2 일 경우 True.
     *
     * @param originVersion
     * @param targetVersion
     * @return
     */
    public static boolean compareToVersion(String originVersion, String targetVersion) {
        try {
            if (StringUtils.isEmpty(originVersion) == true || StringUtils.isEmpty(targetVersion) == true) {
                return false;
            }

            // Removes every "M." and splits on dots. Fewer than three parts, or a part that is not
            // a number, throws and yields false.
            String[] ver1 = originVersion.replace(VERSION, "").split("\\.");// v1, v2, v3
            int ver1Major = Integer.parseInt(ver1[0]);
            int ver1Minor = Integer.parseInt(ver1[1]);
            int ver1Patch = Integer.parseInt(ver1[2]);

            String[] ver2 = targetVersion.replace(VERSION, "").split("\\.");// v1, v2, v3
            int ver2Major = Integer.parseInt(ver2[0]);
            int ver2Minor = Integer.parseInt(ver2[1]);
            int ver2Patch = Integer.parseInt(ver2[2]);
            if (ver1Major > ver2Major) {
                return true;
            }
            if (ver1Major < ver2Major) {
                return false;
            }
            // ver1Major == ver2Major

            if (ver1Minor > ver2Minor) {
                return true;
            }
            if (ver1Minor < ver2Minor) {
                return false;
            }
            // ver1Minor == ver2Minor

            if (ver1Patch >= ver2Patch) {
                return true;
            }
            if (ver1Patch < ver2Patch) {
                return false;
            }
            return false;

        } catch (Exception e) {
        }
        return false;
    }

    public static String dirByPath(String src) {
        try {
            String path = src;

            // Removes "/" plus the last segment; replaceAll treats that text as a regex and
            // removes every match. For example, "a/b/c.js" gives "a/b", and a path without "/"
            // comes back unchanged.
            String dir = path.replaceAll("/" + path.substring(path.lastIndexOf("/") + 1), "");

            return dir;
        } catch (Exception e) {}

        return "";
    }

    public static String nameByPath(String src) {
        try {
            String path = src;

            // Text after the last "/", or the whole string when there is no "/".
            String name = path.substring(path.lastIndexOf("/") + 1);

            return name;
        } catch (Exception e) {}

        return "";
    }

    public static String nameByUrl(String src) {
        try {
            String path = src;

            String name = path.substring(path.lastIndexOf("/") + 1);

            return name;
        } catch (Exception e) {}

        return "";
    }

    public static String soundNameByUrl(String src) {
        try {
            String path = src.substring(0, src.lastIndexOf("/"));
            String pre = path.substring(0, path.lastIndexOf("/"));
            String name = src.substring(pre.length() + 1).replaceAll("[/|:]", "_");
            return name;

        } catch (Exception e) {
        }

        return "";
    }

    public static String replaceVerByUrl(String url) {
        try {
            String pattern = "(/M[0-9|.]+/)";
            return url.replaceAll(pattern, "/VER/");

        } catch (Exception e) {}

        return "";
    }

}
