/*
 * Resolves where an audio pack is stored on disk and which metadata describes it. The constructor
 * reads the pack name from the web data and flags names containing "Meta/". init then creates the
 * audio and audiozip folders, derives the zip and unzipped paths, and takes the protocol from
 * get(). get() prefers the synced module's audio JSON entry for this pack and otherwise builds and
 * caches a default for a bundled or web-hosted pack. set() writes an http entry built from the web
 * data back into that JSON and passes its string to the async module.
 */
package com.cydavan.modules.audio;

import com.cydavan.MainApplication;
import com.cydavan.modules.CasinoData;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.utils.FileUtils;
import com.cydavan.modules.utils.SecurityUtils;
import com.cydavan.modules.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;

public class AudioData {
    public static final String TAG = "AudioData";
    public static final String ASSET_PACKAGE_NAME = "packName";
    /**
     * defaultData and getAudioData write this lowercase "Url" key, while getAssetBaseUrl reads the
     * "URL" key from the web data.
     */
    public static final String ASSET_BASE_URL_1 = "assetBaseUrl";
    public static final String ASSET_BASE_URL_2 = "assetBaseURL";
    public static final String VERSION = "version";
    public static final String CASINO = "casino";
    public static final String PATH = "path";
    public static final String PROTOCOL = "protocol";

    public static final String HTTP = "http";
    public static final String HTTPS = "https";
    public static final String ANDROID_RESOURCE = "android.resource";
    

    ReadableMap webData;
    private final String AUDIO = "audio";
    private final String AUDIO_ZIP = "audiozip";
    private final String DAT = ".dat";
    private final String PATH_META = "Meta/";

    private File zipFile;
    private File unzippedDir;
    private String audioProtocol;

    /**
     * Built at most once, on the first get() that finds no synced entry.
     */
    private JsonObject defaultData = null;
    private boolean isMeta = false;

    public AudioData(ReadableMap webData, File webDir) {
        this.webData = webData;
        // Gives the field a value before init, which replaces it with the protocol from get().
        this.audioProtocol = this.HTTP;
        if(StringUtils.contains(getPackName(), this.PATH_META)) {
            this.isMeta = true;
        }


        // Must run after webData is assigned, because every path here calls getPackName.
        init(webDir);
    }

    private void init(File webDir) {
        File audioRoot = new File(webDir, this.AUDIO);
        // mkdir creates only the last folder, so webDir itself must already exist; the result is
        // not checked.
        if(!(audioRoot.exists() && audioRoot.isDirectory()))
            audioRoot.mkdir();
        File audioZipRoot = new File(webDir, this.AUDIO_ZIP);
        if(!(audioZipRoot.exists() && audioZipRoot.isDirectory()))
            audioZipRoot.mkdir();
        // Slashes are flattened so the zip is a single file: pack "Meta/slots" gives zip
        // "audiozip/Meta_slots.dat" but unzipped folder "audio/Meta/slots".
        this.zipFile = new File(audioZipRoot, getPackName().replace("/", "_") + DAT);
        this.unzippedDir = new File(audioRoot, getPackName());

        // With no synced entry, the protocol is "android.resource" for casino and bundled packs,
        // "http" for web packs, or empty if the asset lookup threw.
        JsonObject data = get();
        JsonElement protocol = data.get(PROTOCOL);
        if (protocol != null)
            this.audioProtocol = protocol.getAsString();
        else
            this.audioProtocol = this.HTTP;
    }

    public ReadableMap getWebData() {
        return webData;
    }

    public String getPackName() {
        return this.webData.getString(ASSET_PACKAGE_NAME);
    }
    public String getVersion() {
        return this.webData.getString(VERSION);
    }
    public String getAssetBaseUrl() {
        return this.webData.getString(this.ASSET_BASE_URL_2);
    }
    public String getPath() {
        return this.webData.getString(this.PATH);
    }
    public String getAudioProtocol() {
        return this.audioProtocol;
    }
    public File getZipFile() {
        return zipFile;
    }
    public File getUnzippedDir() {
        return unzippedDir;
    }
    public boolean getIsMeta() {
        return this.isMeta;
    }

    public JsonObject get() {
        DoubledownBridge dbBridge = DoubledownBridge.getInstance();
        CasinoData casinoData = dbBridge.getCasinoData();
        if (casinoData != null) {
             // The lookup uses the full pack name, "Meta/" prefix included.
             JsonElement data = casinoData.getSyncedModule().getJsonAudioData().get(getPackName());
             if (data != null) {
                 // Reparsing the element's text gives the caller a separate object, so edits to
                 // the result do not touch the synced JSON.
                 JsonObject audioData = new JsonParser().parse(data.toString()).getAsJsonObject();
                 if (audioData != null)
                     return audioData;
             }
        }
        // Synced data is looked up again on every call, but the fallback is computed only once per
        // instance.
        if (this.defaultData == null)
            this.defaultData = defaultData();
        return this.defaultData;
    }

    // Bundled packs are versioned by the MD5 of their asset file; others fall back to the web version over http.
    private JsonObject defaultData() {
        JsonObject data = new JsonObject();
        String packName = getPackName();
        String protocol = "";
        String version = "null";
        // Stripping "Meta/" lets "Meta/casino" match the casino case and makes the asset lookup
        // and the path property use the bare name.
        if(packName.contains(PATH_META)) {
            packName = packName.replace(PATH_META, "");
        }
        if(StringUtils.equals(packName, CASINO)) {
            protocol = this.ANDROID_RESOURCE;
            // Fixed version string used for the casino pack.
            version = "09c94654923b17df5028e72cc58d3468";
        } else { 
            try {
                String[] list;
                list = MainApplication.getActivity().getAssets().list("audio");
                // When the packaged "audio" asset folder lists packName.dat, the pack is treated
                // as bundled.
                if (FileUtils.isExist(list, packName + DAT)) {
                    InputStream file = MainApplication.getActivity().getAssets().open("audio/" + packName + DAT);
                    // The version is a digest of the bundled file's bytes, so changing that file
                    // changes the version.
                    version = SecurityUtils.encryptMD5(file);
                    protocol = this.ANDROID_RESOURCE;
                } else {
                    version = getVersion();
                    protocol = this.HTTP;
                }
            } catch (Exception e) {
                // In both branches protocol is assigned last, so any exception leaves it as the
                // empty string.
                version = "error";
            }
        }
        data.addProperty(PATH, packName + DAT);
        // The base URL here is the literal folder name "audio", not the pack name.
        data.addProperty(ASSET_BASE_URL_1, this.AUDIO);
        data.addProperty(VERSION, version);
        data.addProperty(PROTOCOL, protocol);
        return data;
    }

    /**
     * Does nothing when the bridge has no casino data.
     */
    public void set() {
        DoubledownBridge dbBridge = DoubledownBridge.getInstance();
        CasinoData casinoData = dbBridge.getCasinoData();
        if (casinoData != null) {
            JsonObject data = casinoData.getSyncedModule().getJsonAudioData();
            // JsonObject.add replaces any earlier entry stored under the same pack name.
            data.add(getPackName(), getAudioData());
            casinoData.getAsyncedModule().setAudioData(data.toString());
        }
    }
    /**
     * Builds the entry from the web data; the base URL is the pack name, and the protocol is
     * always http, which also resets the field.
     */
    private JsonElement getAudioData() {
        JsonObject data = new JsonObject();

        data.addProperty(ASSET_BASE_URL_1, getPackName());
        data.addProperty(PATH, getPath());
        data.addProperty(VERSION, getVersion());
        this.audioProtocol = this.HTTP;
        data.addProperty(PROTOCOL, this.HTTP);

        Gson gson = new Gson();
        // Round-tripping through Gson returns an equivalent JsonObject.
        return gson.fromJson(data, JsonObject.class);
    }
}
