/*
 * Downloads one resource described by a ResourceDetail into an app cache directory on a worker
 * thread and reports the outcome as a ResourceTaskResult keyed by updateResourceKey. call()
 * fetches the URL and writes the body under a downloadedResource folder chosen by
 * createTargetFile. It then checks the file's hash and size, and for URLs containing "_gz.js" it
 * also unpacks the file next to it. The returned detail is filled in only after a verified
 * download; on every failure path it comes back unfilled.
 */
package com.cydavan.modules.cache;

import android.app.Activity;
import android.util.Log;

import com.cydavan.MainApplication;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.utils.FileUtils;
import com.cydavan.modules.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

public class ResourceTask implements Callable<ResourceTaskResult> {

    private static final String TAG = "ResourceCacheTask";

    /**
     * Key under which the caller tracks this task; call() copies it unchanged into the result.
     */
    public String updateResourceKey;

    private final String DIR_DOWNLOAD_RESOURCE = "downloadedResource";

    /**
     * Connect and read timeout in milliseconds, so 10 seconds each.
     */
    private static final int TIME_OUT = 10 * 1000;

    /**
     * Upper bound on passes through the download loop in call(); a failed hash check, a null
     * target file or a status other than 200 or 403 each use up one pass.
     */
    private static final int MAX_NETWORK_RETRY = 2;

    private ResourceModel.ResourceDetail resourceDetail;

    public ResourceTask(String updateResourceKey, ResourceModel.ResourceDetail resourceDetail) {
        this.updateResourceKey = updateResourceKey;
        this.resourceDetail = resourceDetail;
    }

    /**
     * True when "_gz.js" occurs anywhere in the string. It is applied both to URLs and to file
     * names, and any exception inside the check counts as not gzip.
     */
    private static boolean isGzip(String url) {
        try {
            return StringUtils.contains(url, "_gz.js");

        } catch(Exception e) {}

        return false;
    }

    /**
     * The file passes only when both the FileUtils hash check and the FileUtils size check accept
     * it.
     */
    private static boolean checkHashAndSize(File file, String hash, String size) {
        return FileUtils.checkHash(file, hash) && FileUtils.checkSize(file, size);
    }

    @Override
    public ResourceTaskResult call() throws Exception {
        ResourceModel.ResourceDetail updatedResource = new ResourceModel.ResourceDetail();
        HttpURLConnection connection = null;
        try {
            String address = resourceDetail.getUrl();
            connection = (HttpURLConnection) (new URL(address)).openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            // Asks for the body without content encoding, so the bytes written to disk are the
            // ones the hash and size are checked against.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);

            int retryCount = 0;

            try {
                while (retryCount < MAX_NETWORK_RETRY) {
                    // A 200 status goes on to download, a 403 ends the loop at once, and any other
                    // status counts as one attempt.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // A 200 with a blank status message is given up on, which leaves the
                        // result empty.
                        if (StringUtils.isBlank(connection.getResponseMessage())) {
                            break;
                        }

                        String targetStoragePath = resourceDetail.getPath();
                        String targetStorageName = UrlParserUtil.nameByUrl(address);
                        String targetStorageSize = resourceDetail.getSize();
                        String targetStorageHash = resourceDetail.getHash();
                        // Null when no cache directory is usable or the path would resolve outside
                        // the download folder; this counts as a failed attempt.
                        File targetFile = createTargetFile(targetStoragePath, targetStorageName, targetStorageSize);
                        if (targetFile == null) {
                            retryCount++;
                            continue;
                        }

                        targetFile.createNewFile();
                        try (InputStream is = connection.getInputStream();
                             FileOutputStream fos = new FileOutputStream(targetFile)
                        ) {
                            byte[] buffer = new byte[(int) (4 * 1024)];
                            for (int len = -1; (len = is.read(buffer)) != -1; ) {
                                fos.write(buffer, 0, len);
                            }

                            // On a mismatch the loop falls through to retryCount++, and the
                            // written file stays in place.
                            if (checkHashAndSize(targetFile, targetStorageHash, targetStorageSize)) {
                                String path;
                                // For gzip URLs the reported path is the unpacked copy, not the
                                // downloaded .gz file.
                                if (isGzip(address)) {
                                    path = unzipCache(targetStoragePath, targetFile).getAbsolutePath();

                                } else {
                                    path = targetFile.getAbsolutePath();

                                }
                                updatedResource.setHash(resourceDetail.getHash());
                                updatedResource.setSize(resourceDetail.getSize());
                                updatedResource.setUrl(resourceDetail.getUrl());
                                updatedResource.setPath(path);
                                updatedResource.setDownloaded(true);
                                break;
                            }

                        } catch(Exception e) {
                            // An exception while writing, checking or unpacking deletes the target
                            // file and ends the loop without another attempt.
                            if (targetFile.exists()) {
                                targetFile.delete();

                                Log.d(TAG, "downloadResource: fail download ERROR = " + e + " / DATA = " + targetStoragePath);
                            }
                            break;
                        }

                    } else if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                        break;

                    }
                    retryCount++;
                }

            } catch (Exception e) {
                // Connection errors, such as a timeout thrown by getResponseCode, are logged and
                // reported, and the empty result is still returned.
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(), "ResourceTask.ResourceTaskResult");

                Log.d(TAG, "Exception ::: " + e.toString());
            }

        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(), "ResourceTask.ResourceTaskResult");

            Log.d(TAG, "Exception ::: " + e.toString());

        } finally {
            if (connection != null) {
                connection.disconnect();
            }

        }
        // updatedResource is populated only by a verified download, so the caller detects failure
        // by its emptiness.
        return new ResourceTaskResult(updateResourceKey, updatedResource);
    }

    /**
     * Unpacks srcGzipFile into a file named after the last segment of targetStoragePath, in the
     * directory derived from that path. The 20 * 1024 * 1024 = 20971520 bytes is the free space
     * asked of the cache directory, whatever the real unpacked size turns out to be. The .gz copy
     * is kept.
     */
    private File unzipCache(String targetStoragePath, File srcGzipFile) throws Exception {
        File targetFile = createTargetFile(targetStoragePath, UrlParserUtil.nameByPath(targetStoragePath), String.valueOf(20 * 1024 * 1024));
        targetFile.createNewFile();
        try (FileInputStream is = new FileInputStream(srcGzipFile);
            FileOutputStream fos = new FileOutputStream(targetFile);
            GZIPInputStream gzis = new GZIPInputStream(is)
        ) {
            byte[] buffer = new byte[1024 * 4];
            int len = 0;
            // read returns -1 at end of stream, so the > 0 test stops the copy there.
            while ((len = gzis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
        }
        return targetFile;
    }

    /**
     * Resolves <cache dir>/downloadedResource/<dir of targetStoragePath>/<name> and creates the
     * directories. For example, path "a/b/c.js" with name "x_gz.js" gives
     * .../downloadedResource/a/b/x.gz. Returns null when no cache directory has room or on any
     * exception.
     */
    private File createTargetFile(String targetStoragePath, String targetStorageName, String targetStorageSize) {
        try {
            File downloadRootDir = getPermittedDir(targetStorageSize);
            if (downloadRootDir != null) {
                File downloadResourceDir = new File(downloadRootDir, DIR_DOWNLOAD_RESOURCE);

                String fileName = targetStorageName;
                String dirName = UrlParserUtil.dirByPath(targetStoragePath);

                // 확장명 변경
                if (isGzip(fileName)) {
                    fileName = fileName.replace("_gz.js", ".gz");
                }

                String targetDirPath = downloadResourceDir.getPath() + "/" + dirName;
                File targetFile = new File(targetDirPath, fileName);
                // Rejects names or directories, such as ones with ".." segments, whose canonical
                // path falls outside the download folder.
                if (!isInsideDir(downloadResourceDir, targetFile)) {
                    return null;
                }

                FileUtils.mkdirs(targetDirPath);

                return targetFile;
            }

        } catch(Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());

            LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(), "ResourceTask.createTargetFile");
        }

        return null;
    }

    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        // The trailing separator keeps a sibling such as "downloadedResourceX" from passing the
        // prefix test.
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Tries the internal cache directory first and then the external one. It returns the first
     * that is readable, writable and has usable space for size. It needs a current activity from
     * MainApplication.
     */
    private File getPermittedDir(String size) {
        Activity activity = MainApplication.getActivity();
        File[] dirs = {
                activity.getCacheDir(),
                activity.getExternalCacheDir()
        };

        for (File dir : dirs) {
            if (FileUtils.isReadableAndWritableDir(dir) && FileUtils.isUsableSpaceDir(dir, size)) {
                return dir;
            }
        }
        return null;
    }

}
