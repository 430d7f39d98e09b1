/*
 * Downloads a URL with HTTP GET into a file under the app's internal or external cache directory
 * and returns the absolute path in a DownloadResult. call() opens the connection and asks
 * createTargetFile for the target file. createTargetFile in turn asks findUsableCacheDir for a
 * readable, writable cache directory that passes the free-space check. call() then copies the body
 * in 4096-byte chunks. A null url, a non-200 response, no usable directory or an exception all
 * give a result whose filePath is null. A partly written file is deleted when an exception occurs
 * after the output stream has opened.
 */
package com.cydavan.modules.utils;

import android.content.Context;

import com.cydavan.MainApplication;

import netutil.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import com.cydavan.modules.AppLogger;

/**
 * 파일을 다운로드 한다.
 */
public final class FileDownloadTask implements Callable {

    public String url;
    public String subDirectory;

    @Override
    public final Object call() {
        InputStream is = null;
        FileOutputStream fos = null;
        File saveFile = null;
        String savingPath = null;
        HttpURLConnection conn = null;

        try {
            //웹 서버쪽으로 요청

            if (this.url == null) {
                // A null url returns an empty result, the same shape that callers get on failure.
                return new DownloadResult();
            }

            URL serverUrl = new URL(this.url);
            conn = (HttpURLConnection)serverUrl.openConnection();
            // Both the connect and read timeouts are 1000*60*5 = 300000 ms, which is five minutes.
            conn.setConnectTimeout(1000 * 60 * 5);
            conn.setReadTimeout(1000 * 60 * 5);
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);

            // Makes up to two passes. HttpURLConnection sends the request on the first
            // getResponseCode() and later calls reuse that same response, so the second pass only
            // retries createTargetFile.
            for (int i = 0; i < 2; i++) {
                if (conn.getResponseCode() == 200 && !CommonUtils.isBlank(conn.getResponseMessage())) {
                    saveFile = createTargetFile(this.url, this.subDirectory);
                    if (saveFile != null) {
                        break;
                    }
                }
            }

            if (saveFile != null) {

                is = conn.getInputStream();
                // createNewFile does nothing when the file already exists, and FileOutputStream
                // then truncates it, so a file with the same name is overwritten.
                saveFile.createNewFile();
                fos = new FileOutputStream(saveFile);

                final int BUFFER_SIZE = 4096;
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead = -1;
                while ((bytesRead = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
                fos.flush();
                fos.close();
                is.close();

                // savingPath is set only after the whole body is copied, so any earlier failure
                // leaves filePath null.
                savingPath = saveFile.getAbsolutePath();
            }
        } catch (Exception e) {

            String errorMessage = e.toString();

            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                    is.close();
                    if (saveFile != null && saveFile.exists()) {
                        saveFile.delete();
                        errorMessage = e.toString();
                    }
                }
            } catch (Exception e1) {
                e1.toString();
            }

        } finally {
            // The finally block runs on every exit; conn is null only when the url was null or the
            // connection never opened.
            if (conn != null) {
                conn.disconnect();
            }
        }

        DownloadResult result = new DownloadResult();
        result.filePath = savingPath;

        return result;
    }

    public static File createTargetFile(String url, String subDir) {
        try {

            File dir = findUsableCacheDir();
            String fileName = url.substring(url.lastIndexOf("/") + 1);

            if(CommonUtils.isBlank(subDir)) {
                // A blank subDir falls back to the DownloadUtils folder.
                subDir = "DownloadUtils";
            }

            if (dir != null) {

                String path = dir.getPath() + "/" + subDir;
                File f = new File(path);
                try {
                    // The result of mkdirs is ignored; a missing folder only shows up later, when
                    // the file is opened for writing.
                    f.mkdirs();
                } catch (Exception e) {
                    e.toString();
                }

                if(CommonUtils.containsText(fileName,"_gz.js")) {
                    fileName = fileName.replace("_gz.js", ".js");
                }

                File tmp = new File(dir.getPath() + "/" + subDir, fileName);

                return tmp;
            }
        } catch (Exception e) {
            e.toString();
            AppLogger.getInstance().logError(e.toString(), "DownloadUtils.createTargetFile");
        }

        return null;
    }

    /**
     * Checks the internal cache dir first and then the external one. It returns the first that
     * exists, is a readable and writable directory, and passes FileUtils.isUsableSpaceDir with
     * 20971520 (20 MiB); otherwise it returns null.
     */
    public static File findUsableCacheDir() {

        Context act = MainApplication.getActivity();
        File[] dirs = new File[] {act.getCacheDir(), act.getExternalCacheDir()};

        for (int i = 0; i < dirs.length; i++) {
            if (dirs[i].exists() && dirs[i].isDirectory() && dirs[i].canRead() && dirs[i].canWrite()) {

                if (FileUtils.isUsableSpaceDir(dirs[i], String.valueOf(20971520))) {
                    return dirs[i];
                }
            }
        }

        return null;
    }
}
