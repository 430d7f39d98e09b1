/*
 * Lazily created singleton that runs one DownloadTask on its own single-thread executor and waits
 * for it, so the caller blocks until the download ends.
 */
package com.cydavan.modules.utils;

import netutil.CommonUtils;

import com.cydavan.modules.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadUtils {
    private static DownloadUtils instance;
    private final String TAG = "DownloadUtils";

    private DownloadUtils() {};

    public static DownloadUtils getInstance() {
        if(instance == null) {
            instance = new DownloadUtils();
        }

        return instance;
    }

    // downloads the resource into the cache dir (optionally under the folder newDir) and returns the saved path or null
    public String setDownloadData(String resourceURL, String newDir) {
        try {
            if (CommonUtils.isBlank(resourceURL)) return null;

            // A fresh executor per call is shut down right after invokeAll, which already waits
            // for the task, so the get below returns at once.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            List<Callable<DownloadTaskResult>> tasks = new ArrayList<>();

            tasks.add(new DownloadTask(resourceURL, newDir));

            List<Future<DownloadTaskResult>> futures = executor.invokeAll(tasks);
            executor.shutdown();
            DownloadTaskResult result = futures.get(0).get();

            if (result.getDownloadPath() == null) {
                return null;
            } else {
                return result.getDownloadPath();
            }
        } catch (Exception ex) {
            // Any exception here, such as interruption while waiting, is logged through AppLogger
            // and turns into null.
            AppLogger.getInstance().logException(ex, "DownloadUtils.setDownloadData");
            return null;
        }

    }

}
