/*
 * Downloads one URL with an HTTP GET into a file under the app's cache directory and returns its
 * absolute path in a DownloadTaskResult, whose path is null after any failure. The internal cache
 * dir is used if it is readable, writable and has enough free space, otherwise the external one.
 * Inside it the file goes into the given folder or "DownloadUtils", named after the URL's last
 * path segment with "_gz.js" turned into ".js".
 */
package com.cydavan.modules.utils;

import netutil.CommonUtils;

import android.app.Activity;
import android.util.Log;

import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

class DownloadTask implements Callable<DownloadTaskResult> {
    private final String TAG = "DownloadTask";
    /**
     * Five minutes in milliseconds (300000), applied separately to connecting and to reading.
     */
    private final int TIME_OUT = 5 * 60 * 1000;
    /**
     * 20971520 bytes, passed as a decimal string to FileUtils.isUsableSpaceDir.
     */
    private final int REMAIN_STORAGE_SIZE = 20*1024*1024; // 20 M

    private String downloadUrl;
    private String downloadPath = null; // folder name under the cache dir
    private final String downloadedResourceDir = "DownloadUtils";
    
    public DownloadTask(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public DownloadTask(String downloadUrl, String resourceDirPath) {
        this.downloadUrl = downloadUrl;
        this.downloadPath = resourceDirPath;
    }
    
    @Override
    public DownloadTaskResult call() throws Exception {
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        File targetFile = null;
        String downloadedPath = null;

        try {
            if (downloadUrl == null) {
                return new DownloadTaskResult();
            }

            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            boolean connected = false;
            // At most two passes. A 200 response with a blank message stops the loop without
            // downloading, a 200 with a target file stops it with connected set, and anything else
            // tries once more.
            for (int i = 0; i < 2; i++) {
                int response = conn.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    String msg = conn.getResponseMessage();
                    if (CommonUtils.isBlank(msg)) {
                        break;
                    }

                    targetFile = createTargetFile(downloadUrl, downloadPath);
                    if (targetFile != null) {
                        connected = true;
                        break;
                    }
                }
            }

            if (connected) {
                try {
                    in = conn.getInputStream();
                    targetFile.createNewFile();
                    out = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[4096];
                    int bytesRead;

                    // Copies in 4096-byte chunks until read returns -1 at end of stream.
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }

                    out.flush();
                    out.close();
                    in.close();

                    // Set only after the whole body is written and the streams are closed, so any
                    // failure leaves downloadedPath null.
                    downloadedPath = targetFile.getAbsolutePath();

                    Log.d(TAG, "DownloadUtils: path = " + downloadedPath);
                } catch (Exception ex) {
                    out.flush();
                    out.close();
                    in.close();

                    // drop the partially written file
                    if (targetFile.exists()) {
                        targetFile.delete();

                        Log.d(TAG, "downloadResource: fail download ERROR = " + ex + " / URL = " + downloadUrl);
                    }
                }
            }

        } catch (Exception ex) {
            Log.d(TAG, "Exception ::: " + ex.toString());
        } finally {
            // Runs on every exit, including the early return for a null URL, where conn is still
            // null.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return new DownloadTaskResult(downloadedPath);
    }

    private File createTargetFile(String url, String resourceDirPath) throws IOException {
        try {
            File cacheDir = getPermittedCacheDir();
            String fileName = getNameByUrl(url);

            String resDirName = this.downloadedResourceDir;
            if (!CommonUtils.isBlank(resourceDirPath)) {
                resDirName = resourceDirPath;
            }
            if (cacheDir != null) {
                FileUtils.mkdirs(cacheDir.getPath() + "/" + resDirName);

                if (CommonUtils.containsText(fileName, "_gz.js")) {
                    fileName = fileName.replace("_gz.js", ".js");
                }

                return new File(cacheDir.getPath() + "/" + resDirName, fileName);
            }
        } catch(Exception ex) {
            Log.d(TAG, "Exception ::: " + ex.toString());

            AppLogger.getInstance().logError(ex.toString(),"DownloadUtils.createTargetFile");
        }
        return null;
    }

    private static String getNameByUrl(String url) {
        // Takes everything after the last slash; with no slash lastIndexOf gives -1, so the whole
        // string is kept, and a query string stays part of the name.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private File getPermittedCacheDir() {
        String required = String.valueOf(REMAIN_STORAGE_SIZE);
        Activity con = MainApplication.getActivity();
        // Internal cache is tried before external.
        File[] dirs = new File[]{
                con.getCacheDir(),
                con.getExternalCacheDir(),
        };
        for (File d : dirs) {
            if (FileUtils.isReadableAndWritableDir(d) && FileUtils.isUsableSpaceDir(d, required)) {
                return d;
            }
        }
        return null;
    }
}
