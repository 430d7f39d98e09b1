/*
 * Merges configured resources with cached ones into a single merged model, copying the cached path
 * and download flag onto entries that are unchanged, and counting those that need downloading. A
 * fixed thread pool is created only when at least one entry needs updating, so update must run
 * before addDownloadTask. addDownloadTask runs one download on that pool and writes its result
 * back into the merged entry.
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

public class ResourceUpdator {
	private static final String TAG = "ResourceCacheUpdator";
	private ExecutorService threadPool = null;
	/**
	 * In-flight downloads keyed by filename, so a second request for the same file is refused
	 * while the first is still recorded.
	 */
	private Map<String, Future<ResourceTaskResult>> taskMap = new ConcurrentHashMap<>();
	
	public void update(){
		ResourceData data = ResourceData.getInstance();
		ResourceModel config = data.getConfig();
		ResourceModel cache = data.getCache();
		ResourceModel merge = data.getMerge();
		
		Iterator<String> iter = config.getMap().keySet().iterator();
		int count = 0;
		
		while (iter.hasNext()) {
			try {
				String key = iter.next();			
				ResourceModel.ResourceDetail configValue = config.getValue(key);
				ResourceModel.ResourceDetail cacheValue = cache.getValue(key);
				
				if (isNeedUpdate(configValue, cacheValue)) {
					count++;
				} else {
					configValue.setPath(cacheValue.getPath());
					configValue.setDownloaded(cacheValue.isDownloaded());
				}
				
				merge.setValue(key, configValue);
			} catch (Exception e) {
				// A failure on one key is logged and the loop moves on to the next key.
				LogWrapper.getInstance().sendAWSKinesisFireHose(e);
			}
		}
		
		if(count > 0){
			// The pool is sized from every merged entry, not only from the count of stale ones.
			threadPool = Executors.newFixedThreadPool(getCountOfThread(merge.getSize()));
		}
	}
	
	private boolean isNeedUpdate(ResourceModel.ResourceDetail config, ResourceModel.ResourceDetail cache) {
		if (config == null) {
			return false;
		}
		
		if (cache == null || !cache.isDownloaded()) {
			return true;
		}
		
		// A downloaded cache entry is still stale if its hash or its size differs from the config.
		if (!StringUtils.equals(config.getHash(), cache.getHash())
			|| !StringUtils.equals(config.getSize(), cache.getSize())) {
			return true;
		}
		
		return false;
	}
	
	public boolean addDownloadTask(String filename) {
		try {
			if (taskMap.containsKey(filename)) {
				return false;
			}
			
			ResourceModel.ResourceDetail source = ResourceData.getInstance().getMerge().getValue(filename);
			ResourceTask task = new ResourceTask(filename, source);
			Future<ResourceTaskResult> future = threadPool.submit(task);
			taskMap.put(filename, future);
			
			// get blocks until the task finishes, so this method returns only after the download
			// is done.
			ResourceModel.ResourceDetail value = future.get().getData();
			if(value.isEmpty()){
				return false;
			}
			
			source.setPath(value.getPath());
			source.setDownloaded(value.isDownloaded());
			
			if (taskMap.get(filename) != null) {
				taskMap.remove(filename);
			}
		} catch (Exception e) {
			LogWrapper.getInstance().sendAWSKinesisFireHose(e);
			return false;
		}
		
		return true;
	}

	// Half the processors, at least one, but never more than the number of resources
	private int getCountOfThread(int size) {
		// With 8 processors and 3 resources, count is 4, which exceeds 3, so 3 threads are used;
		// with 1 processor, count is 0 and is raised to 1.
		int count = Runtime.getRuntime().availableProcessors() / 2; 
		return count <= size ? (count < 1 ? 1 : count) : size;
	}
	
}
