/*
 * Decides which resources need downloading and then runs those downloads. update() must run first.
 * It compares the config model with the cached one and writes each config entry into the merge
 * model, reusing the cached path for unchanged entries. It creates the thread pool only when at
 * least one entry needs a download. addDownloadTask(key) then submits a ResourceTask for one
 * merged entry, waits for it and copies the resulting path and flag back onto that entry.
 */
package com.cydavan.modules.cache;

import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.utils.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ResourceUpdater {

    private static final String TAG = "ResourceUpdater";

    private ExecutorService threadPool = null;

    /**
     * Holds keys of submitted downloads, and a key present here makes addDownloadTask return
     * false. A key is removed only after a non-empty result.
     */
    private Map<String, Future<ResourceTaskResult>> taskMap = new ConcurrentHashMap<>();

    public ResourceUpdater() {

    }

    public void update() {
        ResourceData data = ResourceData.getInstance();
        ResourceModel config = data.getConfig();
        ResourceModel cache = data.getCache();
        ResourceModel merge = data.getMerge();

        int downloadingCount = 0;

        Iterator<String> iter = config.getMap().keySet().iterator();
        while (iter.hasNext()) {
            try {
                String key = iter.next();
                ResourceModel.ResourceDetail newResource = config.getValue(key);
                ResourceModel.ResourceDetail oldResource = cache.getValue(key);
                if (isNeedUpdate(newResource, oldResource)) {
                    downloadingCount++;

                } else {
                    // 다운로드 하지 않아도 되는 어셋은 로컬 경로를 할당한다.
                    newResource.setPath(oldResource.getPath());
                    newResource.setDownloaded(oldResource.isDownloaded());
                }

                merge.setValue(key, newResource);

            } catch(Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHose(e, "ResourceUpdater.update()");
            }
        }
        if (downloadingCount > 0) {
            // The pool size is based on the whole merged set, not only on the entries that need a
            // download.
            threadPool = Executors.newFixedThreadPool(getCountOfThread(merge.getSize()));
        }
    }

    private boolean isNeedUpdate(ResourceModel.ResourceDetail config, ResourceModel.ResourceDetail cache) {
        if (config == null) {
            return false;
        }

        // A download is needed when there is no cached entry, the cached one never finished, or
        // its hash or size differs from the config.
        if (cache == null
                || cache.isDownloaded() == false
                || StringUtils.equals(config.getHash(), cache.getHash()) == false
                || StringUtils.equals(config.getSize(), cache.getSize()) == false
            ) {

            return true;
        }
        return false;
    }

    public boolean addDownloadTask(String key) {

        try {
            if (taskMap.containsKey(key)) {
                return false;
            }
            ResourceModel.ResourceDetail mergedResource = ResourceData.getInstance().getMerge().getValue(key);
            ResourceTask task = new ResourceTask(key, mergedResource);
            Future<ResourceTaskResult> future = threadPool.submit(task);

            taskMap.put(key, future);

            // Blocks the calling thread until the download finishes.
            ResourceTaskResult result = future.get();
            ResourceModel.ResourceDetail data = result.getData();

            // An empty result means the download failed, and the merged entry keeps its previous
            // path.
            if (data.isEmpty() == true) {
                return false;
            }
            mergedResource.setPath(data.getPath());
            mergedResource.setDownloaded(data.isDownloaded());

            if (taskMap.get(key) != null) {
                taskMap.remove(key);
            }
            return true;

        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "ResourceUpdater.addDownloadTask()");
        }
        return false;
    }

    /**
     * Uses half the processor count, capped at taskSize and raised to at least 1. For example, 8
     * cores with 10 tasks give 4, 8 cores with 3 tasks give 3, and 1 core gives 1.
     */
    private int getCountOfThread(int taskSize) {
        int halfCountOfProcessor = (Runtime.getRuntime().availableProcessors() / 2);
        if (halfCountOfProcessor > taskSize) {
            return taskSize;
        }
        if (halfCountOfProcessor < 1) {
            return 1;
        }
        return halfCountOfProcessor;
    }

}
