/*
 * Static helpers for downloading a URL into a string, writing and reading private app files,
 * unpacking zip archives while skipping entries outside the target folder, recursive deletion,
 * network and storage state queries, and flags in the "AppPrefs" preferences. DeleteOldAudio
 * combines several of these. It deletes the extracted folders of audio archives that the current
 * config no longer lists, then drops them from the saved record and saves it. testAndSetHasRun
 * caches the first-install flag in a static HasRun holder, so every call in one process returns
 * the value read the first time.
 */
package com.cydavan.misc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;
import com.cydavan.components.AudioOnDevice;
import com.cydavan.components.AudioOnDeviceManager;
import com.cydavan.models.AudioArchive;
import com.cydavan.models.MobileConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.utils.IOUtils;

public class DoubleDownUtils {
    public static String TAG = "DDI";

    /**
     * A timeout of 0 is passed to setConnectTimeout, which HttpURLConnection treats as waiting
     * without limit.
     */
    public static String downloadFileToString(String url){
        return downloadFileToString(url, 0);
    }

    /**
     * The whole response is buffered in memory and decoded with the platform default charset; any
     * failure is logged and returns null, so callers must check for null.
     */
    public static String downloadFileToString(String url, int timeout) {
        String responseString = null;
        try {
            URL resourceUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) resourceUrl.openConnection();
            // Disabling caches makes each call fetch from the server rather than a cached copy.
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(timeout);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            InputStream inputStream = urlConnection.getInputStream();
            IOUtils.copy(inputStream, baos);
            urlConnection.disconnect();

            responseString = baos.toString();
        } catch (Exception exception) {
            Log.e(TAG, "downloadFileToString failure downloading " + url, exception);
            exception.printStackTrace();
        }

        return responseString;
    }

    /**
     * The string is written as UTF-8 and replaces any existing file of that name, because
     * MODE_PRIVATE does not append; a null activity does nothing and exceptions are printed and
     * swallowed.
     */
    public static void saveStringAsFileToInternalStorage(Activity activity, String stringToSave, String destFileName){
        if(activity != null){
            try{
                FileOutputStream fos=activity.openFileOutput(destFileName,	Context.MODE_PRIVATE);
                InputStream inputstream = new ByteArrayInputStream(stringToSave.getBytes("UTF-8"));
                IOUtils.copy(inputstream, fos);
                fos.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true once every entry has been read, including when some entries were skipped for
     * lying outside the destination; any exception closes the archive stream and returns false.
     */
    public static boolean unZipFromInputStream(InputStream in, String destLocation) {
        boolean result = false;
        ArchiveInputStream ais = null;
        try {
            ArchiveStreamFactory factory = new ArchiveStreamFactory();
            ais = factory.createArchiveInputStream(ArchiveStreamFactory.ZIP, in);

            File dest = new File(destLocation);
            ZipArchiveEntry o = (ZipArchiveEntry) ais.getNextEntry();
            // mkdir creates only the last folder, so the parent of destLocation must already exist
            // for this step to succeed.
            if (!dest.exists()) {
                dest.mkdir();
            }
            // The trailing separator keeps a sibling such as "/data/out2" from passing as inside
            // "/data/out".
            String destRoot = dest.getCanonicalPath() + File.separator;
            while (o != null) {
                // Entry names are joined to the destination as text, and the canonical path then
                // resolves any ".." parts. Example: entry "../x" under "/data/out" resolves to
                // "/data/x", fails the prefix test and is skipped.
                File destPath = new File(dest.toString() + File.separator + o.getName());
                if (!destPath.getCanonicalPath().startsWith(destRoot)){
                    // Entry would be written outside the destination folder
                    Log.e(TAG, "Skipping zip entry outside destination: " + o.getName());
                }
                else if (o.isDirectory()){
                    destPath.mkdirs();
                }
                else{
                    // Parent folders are created here because an archive may list a file before,
                    // or without, its directory entry.
                    if (!destPath.getParentFile().exists()){
                        destPath.getParentFile().mkdirs();
                    }
                    FileOutputStream fout = new FileOutputStream(destPath);
                    try{
                        // IOUtils.copy reads from ais only to the end of the current entry;
                        // getNextEntry then moves on to the next one.
                        IOUtils.copy(ais, fout);
                    } finally {
                        fout.flush();
                        fout.close();
                    }
                }
                o = (ZipArchiveEntry) ais.getNextEntry();
            }
            ais.close();
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "unpack", e);
            if (ais != null){
                try {
                    ais.close();
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * Any failure opening the source file returns false without logging.
     */
    public static boolean unZip(String sourceFile, String destLocation) {
        boolean result = false;
        try{
            InputStream is = new FileInputStream(new File(sourceFile));
            result = unZipFromInputStream(is, destLocation);
        }catch(Exception e){
        }
        return result;
    }

    /**
     * Children are deleted first because File.delete fails on a directory that still has contents.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()){
            for (File child : fileOrDirectory.listFiles()){
                DeleteRecursive(child);
            }

        }
        fileOrDirectory.delete();
    }

    /**
     * Lines are joined without their line breaks, so a file holding "a\nb" reads back as "ab"; on
     * failure, whatever was read so far is returned, which may be "".
     */
    public static String ReadInternalFileAsString(Activity activity, String filename){
        StringBuffer str = new StringBuffer();
        try{
            FileInputStream fstream = activity.openFileInput(filename);

            BufferedReader in = new BufferedReader(new InputStreamReader(fstream));
            String inputLine;

            while ((inputLine = in.readLine()) != null) {
                str.append(inputLine);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return str.toString();
    }

    /**
     * Returns null when no activity is registered or no network is active.
     */
    public static NetworkInfo getNetworkInfo(){
        DoubleDownActivity activity = DoubleDownApplication.getActivity();
        NetworkInfo	netInfo	= null;
        if (activity != null){
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            netInfo	= cm.getActiveNetworkInfo();
        }
        return netInfo;
    }

    /**
     * An archive counts as old when the current config's audioConfig has no archive of the same
     * name. The saved archives are listed from a copy, and removals happen afterwards, so
     * savedAudio's map is not changed while its values are being walked.
     */
    public static void DeleteOldAudio(Context context, AudioOnDevice savedAudio, MobileConfig curConfig){
        ArrayList<AudioArchive> deletedArchive = new ArrayList<AudioArchive>();
        if (savedAudio != null && curConfig!= null && curConfig.audioConfig != null){
            ArrayList<AudioArchive> audioArchives =	new ArrayList<AudioArchive>(savedAudio.audioConfigs.values());
            for (int i	= 0, n = audioArchives.size(); i	< n;	i++){
                AudioArchive curArchive	= audioArchives.get(i);
                boolean remove = curConfig.audioConfig.GetAudioArchiveByName(curArchive.name) == null;
                if (remove){
                    String fullPath = GameData.getAudioExtractionPath(context, File.separator + curArchive.name);
                    DeleteRecursive(new File(fullPath));
                    deletedArchive.add(curArchive);
                }
            }
        }

        // This loop runs only over collected archives, so it never touches savedAudio when that
        // argument is null.
        for (int i	= 0, n = deletedArchive.size(); i	< n;	i++){
            AudioArchive curArchive	= deletedArchive.get(i);
            savedAudio.removeArchive(curArchive.name);
        }

        // The saved record is written only when at least one archive was removed.
        if (deletedArchive.size() > 0){
            AudioOnDeviceManager.save(savedAudio);
        }
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable(){
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)	) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            // to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        // Only MEDIA_MOUNTED gives true; read-only media gives false.
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    /**
     * Falls back to the internal files directory when media is not mounted or getExternalFilesDir
     * returns null, so each branch produces a path.
     */
    public static String getExternalStorageDir(Context context){
        String result = null;

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state) ){
            // We can read and write the media
            File file = context.getExternalFilesDir(null);
            if (file == null){
                file = context.getFilesDir();
                result = file.getAbsolutePath();
            }
            else{
                result = file.getAbsolutePath();
            }
        }
        else{
            // Couldn't get media folder use internal storage
            File file = context.getFilesDir();
            result = file.getAbsolutePath();
        }
        return result;
    }

    public static String getExternalStorageRootDir(){
        return Environment.getExternalStorageDirectory().getPath();
    }


    private static HasRun sHasRun = new HasRun();

    /**
     * The first call reads "hasInstalled" and writes true if it was false. That call and all later
     * ones in the process return the value first read. Example: on a fresh install every call in
     * that run returns false, and the next launch returns true.
     */
    public static boolean testAndSetHasRun(Context context) {
        if (!sHasRun.isInitialized){
            SharedPreferences settings = context.getSharedPreferences("AppPrefs",0);
            sHasRun.origHasRun = settings.getBoolean("hasInstalled", false);
            sHasRun.hasRun = true;
            sHasRun.isInitialized = true;
            if (!sHasRun.origHasRun){
                setHasRun(context, true);
            }
        }
        return sHasRun.origHasRun;
    }

    private static void setHasRun(Context context, boolean state){
        SharedPreferences settings = context.getSharedPreferences("AppPrefs",0);
        Editor editor = settings.edit();
        editor.putBoolean("hasInstalled", state);
        editor.commit();
    }
    private static class HasRun {
        public boolean isInitialized = false;
        public boolean hasRun = false;
        public boolean origHasRun = false;
    }


    /**
     * Returns 0 when no bundle version has been stored.
     */
    public static int getBundleVersion(Context context){
        SharedPreferences settings = context.getSharedPreferences("AppPrefs",0);
        int value = settings.getInt("bundleVersion", 0);
        return value;
    }

    public static void setBundleVersion(Context context, int version){
        SharedPreferences settings = context.getSharedPreferences("AppPrefs",0);
        Editor editor = settings.edit();
        editor.putInt("bundleVersion", version);
        editor.commit();
    }



}
