/*
 * Holds a sound's key, path and optional version. Only code in this package can create it, because
 * the constructors are package-private, but the getters and setters are public. The string
 * constants give option names and file markers.
 */
package com.cydavan.ejecta;

public class EjectaAudioData {
    private static final String TAG = "EjectaAudioData";

    /**
     * These two key names differ only in the case of "URL".
     */
    private static final String ASSET_BASE_URL_1 = "assetBaseUrl";
    private static final String ASSET_BASE_URL_2 = "assetBaseURL";
    private static final String ASSET_PACKAGE_NAME = "packName";

    private static final String PROTOCOL = "protocol";
    private static final String HTTP = "http";
    private static final String HTTPS = "https";

    private static final String PATH = "path";
    private static final String CASINO = "casino";
    private static final String VERSION = "version";

    private static final String ANDROID_RESOURCE = "android.resource";

    private final String DAT = ".dat";
    private final String AUDIO = "audio";
    private final String AUDIO_ZIP = "audiozip";

    private String key;
    private String path;
    private String version;

    /**
     * Leaves key, path and version all null until the setters fill them.
     */
    EjectaAudioData(){
    }

    /**
     * The version stays null with this constructor.
     */
    EjectaAudioData(String key, String path) {
        this.key = key;
        this.path = path;
    }

    EjectaAudioData(String key, String path, String version) {
        this.key = key;
        this.path = path;
        this.version = version;
    }

    public String getKey() {
        return key;
    }

    public String getPath() {
        return path;
    }

    public String getVersion() {
        return version;
    }

    public void setKey(String key) {
        this.key = key;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public void setVersion(String version) {
        this.version = version;
    }

}
