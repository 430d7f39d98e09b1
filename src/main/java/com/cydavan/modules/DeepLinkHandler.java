/*
 * Keeps one pending deep-link URL on a shared instance: processIntent rewrites app-link web URLs
 * into the custom scheme, decodeUri stores any URI whose scheme is listed in VALID_SCHEMES, and
 * callers later test its prefix or clear it.
 */
package com.cydavan.modules;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.cydavan.BuildConfigReader;

import netutil.CommonUtils;


import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepLinkHandler {
    private final String DDC = "ddc";
    private final String DDC_DEV = "ddc-dev";
    private final String DDC2 = "ddc2";
    private final String DDC2_DEV = "ddc2-dev";
    private final String COLON = ":";
    private final String[] VALID_SCHEMES = {DDC, DDC_DEV, DDC2, DDC2_DEV, ""};
    private final String FB_CONNECT_SCEME = "fbconnect";
    protected String deepLinkUrl = null;

    private static final DeepLinkHandler mInstance = new DeepLinkHandler();

    public static DeepLinkHandler getInstance() {
        return mInstance;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public boolean clearDeepLinkUrl(String url) {
        if(CommonUtils.containsText(deepLinkUrl , url)){
            deepLinkUrl = null;
            return true;
        }
        return false;
    }

    public boolean startsWithDDC(){
        // With the colon included, a "ddc2:" link does not carry the "ddc:" prefix, so the ddc and
        // ddc2 checks stay apart.
        return CommonUtils.hasPrefix(deepLinkUrl , DDC_DEV + COLON) || CommonUtils.hasPrefix(deepLinkUrl , DDC + COLON);
    }

    public boolean startsWithDDC2(){
        return CommonUtils.hasPrefix(deepLinkUrl , DDC2_DEV + COLON) || CommonUtils.hasPrefix(deepLinkUrl , DDC2 + COLON);
    }

    public void processIntent(@NonNull Uri uri) {
        if (uri == null) return;
        try {
            // Finds the link host, with an optional dev or qa label, anywhere in the URI text; the
            // unescaped dots let any character stand in their place.
            Pattern applink_pattern = Pattern.compile("link(.dev.|.qa.|.)gameapp.example");
            Matcher matcher = applink_pattern.matcher(uri.toString());
            if (matcher.find()) {
                String scene = uri.getQueryParameter("link");
                if (scene != null) {
                    String scheme = CommonUtils.equalsSafe(BuildConfigReader.flavor, "prod") ? DDC : DDC_DEV;
                    uri = Uri.EMPTY.buildUpon().scheme(scheme).authority("applink").appendQueryParameter("scene", scene).build();
                }
            }
            // A URI that does not match, or lacks the link parameter, is decoded unchanged; any
            // exception leaves the stored URL untouched.
            decodeUri(uri);
        } catch (Exception ignored) {}
    }

    public boolean decodeUri(Uri uri) {
        String url = uri.toString();
        String query = uri.getQuery();

        String scheme = uri.getScheme();

        if (scheme == null) return false;

        // Only listed schemes are stored; fbconnect and every other scheme return false and leave
        // deepLinkUrl as it was.
        if (Arrays.asList(VALID_SCHEMES).contains(scheme)) {
            decodeStandardUri(uri);
            return true;
        } else if (scheme.equals("fbconnect")) {
            String ret = uri.toString();
            return false;
        }
        return false;
    }


    private void decodeStandardUri(Uri uri) {
        if (Arrays.asList(VALID_SCHEMES).contains(uri.getScheme())) {
            deepLinkUrl = uri.toString();
        }
    }
}
