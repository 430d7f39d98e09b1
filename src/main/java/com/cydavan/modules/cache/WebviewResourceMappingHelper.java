/*
 * A lazily created singleton holding a private list of eleven file extensions, written without
 * dots, that are marked as overridable for webview resources.
 */
package com.cydavan.modules.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebviewResourceMappingHelper {

    private static String TAG = "ResourceMappingHelper";

    private static WebviewResourceMappingHelper instance = null;

    private WebviewResourceMappingHelper() {}

    public static WebviewResourceMappingHelper getInstance() {
        if (instance == null){
            instance = new WebviewResourceMappingHelper();
        }
        return instance;
    }

    private List<String> overridableExtensions = new ArrayList<>(Arrays.asList("png", "json", "woff", "ttf", "eot", "svg", "js", "fnt", "css", "ogg", "jpg"));

}
