/*
 * Locates and describes the audio bundle for one package. The constructor validates the package's
 * path and lays out a per-package zip file under "audiozip" and a directory under "audio" in the
 * cache. It fails when free-space housekeeping reports failure, and then records whether the
 * bundled assets hold the package's ".dat" file. get() returns the entry held in remote storage
 * under the downloaded-audio key, or else a path/version object built once and kept in cacheData.
 * set() writes the package's path and version back into that stored object, keyed by package name.
 */
package com.cydavan.modules.audio.data;

import android.util.Log;

import com.cydavan.MainApplication;
import com.cydavan.modules.RemoteStorage;
import com.cydavan.modules.LogWrapper;
import app.bridge.DoubledownBridge;
import com.cydavan.modules.utils.FileUtils;
import com.cydavan.modules.utils.SecurityUtils;
import netutil.CommonUtils;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

/**
 * Resolves the audio entry for one package: the stored audio data wins, otherwise a path/version
 * pair is built from the package name and the bundled assets.
 */
public class LoadData {

    private final String AUDIO = "audio";
	private final String AUDIO_ZIP = "audiozip";
	private final String DAT = ".dat";
	private final String PACK_NM_META = "meta/";

	//-- audio data keys
    public static final String CASINO= "casino";
	public static final String ASSET_BASE_URL = "assetBaseUrl";
    public static final String PATH = "path";
    public static final String VERSION = "version";
    /**
     * Storage key of one JSON object that maps each package name to its audio entry; get() reads
     * one entry from it and set() rewrites the whole object.
     */
    private static final String AUDIO_KEY = "@DDIAudioStore:downloaded";

    private static final String TAG = "LoadData";

    //-- audio data model
    private PackageData packageData;
    private File zipFile;
    private File unzippedDir;
    private final String AUDIO_DAT_FILE_EXTENSION = ".dat";
    private JsonObject cacheData = null;
    /**
     * Matches a single path segment of word characters or hyphens ending in ".dat", e.g.
     * "song-1.dat"; slashes and extra dots fail.
     */
    private final String LOG_FILE_NAME_PATTERN = "[\\w-]+\\.dat";
    private boolean isAndroidResource = false;

    /**
     * Order matters: isValidFileName runs before setDirectory so a rejected path creates no
     * directories. A rejected path raises IllegalArgumentException, and a false result from the
     * free-space check raises IOException.
     */
    public LoadData( PackageData packageData, File cacheDir ) throws Exception {

        Objects.requireNonNull( cacheDir );

        this.packageData = packageData;

        if ( !isValidFileName( this.packageData ) ) {

            throw new IllegalArgumentException();
        }

        if ( !setDirectory( cacheDir ) ) {

            throw new IOException();
        }

        init();
    }

    private boolean setDirectory( File cacheDir ) throws IOException {
        File audioZipDirectory = new File( cacheDir, AUDIO_ZIP );
        FileUtils.createDirectory( audioZipDirectory.getPath() );
        // Slashes in the package name are flattened for the zip file only. For example,
        // "meta/slots1" gives "audiozip/meta_slots1.dat", while unzippedDir keeps them as the
        // nested "audio/meta/slots1".
        zipFile = new File( audioZipDirectory, packageData.packName.replace("/", "_") + AUDIO_DAT_FILE_EXTENSION );
        File audioDirectory = new File( cacheDir, AUDIO );
        FileUtils.createDirectory( audioDirectory.getPath() );
        unzippedDir = new File( audioDirectory, packageData.packName );

        return retainFreespace( audioDirectory );
    }

    /**
     * Strips "meta/" so that "meta/casino" is looked up as "casino.dat" among the assets under
     * "audio". Any failure is only logged and leaves isAndroidResource false.
     */
    public void init() {
        try {
            String packName = packageData.packName;
            if ( CommonUtils.containsText( packName, PACK_NM_META ) ) packName = packName.replace( PACK_NM_META, "" );

            String[] existFiles = MainApplication.getActivity().getAssets().list(AUDIO);
            if ( Arrays.asList( existFiles ).contains( packName + DAT ) ) {
                this.isAndroidResource = true;
            }
        }
        catch (Exception e ) {
            Log.d( TAG, e.toString() );
        }
    }

    public PackageData getWebData() {
        return packageData;
    }
    public File getZipFile() {
        return zipFile;
    }
    public File getUnzippedDir() {
        return unzippedDir;
    }
    public boolean getIsAndroidResource() { return this.isAndroidResource; }

    /**
     * The package named "casino" passes without its path being checked. Otherwise the path must be
     * non-blank and its last segment must match LOG_FILE_NAME_PATTERN; exceptions are reported
     * through LogWrapper and give false.
     */
    public boolean isValidFileName( PackageData packageData ) {

        if ( CommonUtils.equalsSafe( packageData.packName, CASINO) ) {
            return true;
        } else {

            boolean isNormalFileName = false;
            String path = "";

            try {
                path = packageData.path;
                if (CommonUtils.isBlank(path)) return false;
                // The part after the last slash is tested only when that slash is past index 0. So
                // "audio/x.dat" tests "x.dat", while "/x.dat" is tested whole and fails on its
                // slash.
                isNormalFileName = (path.lastIndexOf("/") > 0 ? path.substring(path.lastIndexOf("/") + 1, path.length()) : path).matches(LOG_FILE_NAME_PATTERN);
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError("path = " + path + "::" + e.toString(), "LoadData.inValidFileName");
            }
            return isNormalFileName;
        }

    }

    /**
     * A stored entry wins and is returned as a fresh object on each call. Without one, the
     * fallback is built on the first call and that same instance is returned afterwards, so later
     * changes to packageData or isAndroidResource are not reflected.
     */
    public JsonObject get() {

        RemoteStorage storage =  DoubledownBridge.getInstance().storage;
        JsonObject jsonObject = null;
        if ( storage != null ) {
            JsonElement je = storage.reader.readJsonObject( AUDIO_KEY ).get( packageData.packName );
            if ( je != null ) {
                // Parsing the serialized element builds a separate tree, so callers can edit the
                // result without touching the stored audio data.
                JsonElement je2 =new JsonParser().parse( je.toString() ) ;
                if ( je2 != null && !je2.isJsonNull() ) {
                    jsonObject = je2.getAsJsonObject();
                    if ( jsonObject != null ) return jsonObject;
                }
            }
        }

        //-- get android resource
        if ( cacheData == null ) {

            // The fallback path drops "meta/" and adds ".dat", so "meta/casino" gives
            // "casino.dat". The version comes from the bundled asset when one exists, otherwise
            // from packageData.
            String path = packageData.packName;
            if ( CommonUtils.containsText( path, PACK_NM_META ) ) path = path.replace( PACK_NM_META, "" );
            cacheData = new JsonObject();
            cacheData.addProperty( PATH,  path + DAT );
            cacheData.addProperty( VERSION, isAndroidResource ? getAndroidResourceVersion( path ): packageData.version );
        }
        return cacheData;
    }

    /**
     * Reads the whole stored map, replaces or adds this package's entry, and writes the full map
     * back as a string without waiting for the write. Nothing happens when storage is absent.
     */
    public void set() {

        RemoteStorage storage =  DoubledownBridge.getInstance().storage;
        if ( storage != null ) {

            JsonObject jsonObject = storage.reader.readJsonObject( AUDIO_KEY );

            JsonObject audioObject = new JsonObject();
            // assetBaseUrl holds the package name itself.
            audioObject.addProperty( ASSET_BASE_URL, packageData.packName );
            audioObject.addProperty( PATH, packageData.path );
            audioObject.addProperty( VERSION, packageData.version );

            jsonObject.add( packageData.packName, new Gson().fromJson( audioObject, JsonObject.class ) );
            storage.writer.putValueAsync( AUDIO_KEY, jsonObject.toString() );
        }
    }

    /**
     * Returns true when more than 20 MB are free, or after deleting up to two of the oldest
     * subdirectories under the "slots*" and "srdc*" directories. Returns false when the directory
     * is missing, when no such directories exist, or when an exception occurs.
     */
    private boolean retainFreespace( File audioDirectory ) {
        // Free space is floored to whole megabytes, so 20.9 MB free counts as 20 and leads to
        // cleanup.
        final int BACKUP_COUNT = 2;
        final int BACKUP_MB_MEMORY = 20;

        try {
            if (audioDirectory == null || !audioDirectory.exists() || !audioDirectory.isDirectory()) return false;

            // Check the directory's remaining free space of the cache area.
            long mb = audioDirectory.getFreeSpace() / 1024 / 1024;
            // More than 20 megabytes free: nothing to clean up.
            if (mb > BACKUP_MB_MEMORY) return true;

            // Narrow down the search to the "slots" and "srdc" cache directories.
            File[] cacheSubDirs = audioDirectory.listFiles((file) ->
                    file.isDirectory() && (file.getName().startsWith("slots") || file.getName().startsWith("srdc")));
            // No cache directory?
            if (cacheSubDirs == null || cacheSubDirs.length == 0) return false;

            // Accept directories only.
            FileFilter folderFilter = (file) -> file.isDirectory();

            // Collect the subdirectories under the different cache areas.
            File[] cacheSubDirInnerDirs = null;
            // Exactly two matches are pooled. With one, or with three or more, only the first
            // listed directory is searched, and listFiles gives no ordering guarantee.
            if (cacheSubDirs.length == 2) {
                cacheSubDirInnerDirs = ArrayUtils.concat(cacheSubDirs[0].listFiles(folderFilter), cacheSubDirs[1].listFiles(folderFilter));
            } else {
                cacheSubDirInnerDirs = cacheSubDirs[0].listFiles(folderFilter);
            }
            if (cacheSubDirInnerDirs == null || cacheSubDirInnerDirs.length == 0) return false;

            // Sort the directories by last-modified time, oldest first.
            if (cacheSubDirInnerDirs.length > 2) {
                // Sorting is skipped for two or fewer entries since all are deleted anyway.
                // Example: three subdirectories in "slots" and one in "srdc" give four entries,
                // sorted oldest first, and the first two are removed.
                Arrays.sort(cacheSubDirInnerDirs, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return compare(a.lastModified(), b.lastModified());
                    }

                    private int compare(long a, long b) {
                        return a < b ?  -1 : a == b ? 0 : 1;
                    }
                });
            }

            // Delete the oldest two cache directories.
            for (int i = 0; i < cacheSubDirInnerDirs.length && i < BACKUP_COUNT; ++i) {
                FileUtils.deleteRecursively(cacheSubDirInnerDirs[i].getPath());
            }

            // Returns true after cleanup without rechecking free space.
            return true;
        } catch (Exception ex) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring("Exception : " + ex.toString(), "LoadData.retainFreespace");
        }
        return false;
    }

    /**
     * Only "casino" gets a value from SecurityUtils.encryptMD5 over its bundled asset stream.
     * Other names, and a failed read, fall back to the fixed string below.
     */
    private String getAndroidResourceVersion( String packName) {
        if ( CommonUtils.equalsSafe( packName, CASINO ) ) {
            String version = "";
            try {
                InputStream is = MainApplication.getActivity().getAssets().open( AUDIO + "/" + packName + DAT );
                version = SecurityUtils.encryptMD5(is);
                return version;
            } catch (Exception e ) {
                Log.d( TAG, this.toString() );
            }
        }
        return "09c94654923b17df5028e72cc58d3468";
    }
}
