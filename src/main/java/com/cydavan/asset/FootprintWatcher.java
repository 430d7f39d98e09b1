/*
 * Scans the cache root and hands every file found to the registered CacheMaintainers, then trims
 * the cache when their combined size exceeds 200 MB. setCacheRoot must run first, because it
 * supplies both the directory scanned and the regex prefix that maintainers match against. start()
 * runs one scan-and-clean pass on a new background thread. Last-access times for all files are
 * fetched from native code in a single batch.
 */
package com.cydavan.asset;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class FootprintWatcher {

	private static final String TAG = "FootprintWatcher";
	
	private static final long CACHE_LIMIT = 200000000; // bytes.  200 mb
	private static final long CACHE_CLEAR_LOWER_BOUND = 150000000; // don't go below this on a clear
	private static final long THREAD_INTERVAL_MILLIS = 300000; // 5 minutes
	
	private static String sCacheDirPattern;
	private static String sCacheRoot;
	
	private ArrayList<CacheMaintainer> maintainers = new ArrayList<CacheMaintainer>();
	
	private Context context;

	public static void setCacheRoot(String dir) {
		// Path separators are escaped as \/ and the pattern is anchored at the start, so
		// maintainer patterns match absolute paths that begin with this directory.
		sCacheDirPattern = "^(" + dir.replace(File.separator, "\\/") +")";
		sCacheRoot = dir;
	}
	
	
	protected static String getCacheDirPattern() {
		return sCacheDirPattern;
	}
	
	protected static String getCacheRoot() {
		return sCacheRoot;
	}
	
	public FootprintWatcher(Context context) {
		this.context = context;
	}
	
	protected Context getContext() {
		return context;
	}
	
	public void addMaintainer(CacheMaintainer maintainer) {
		maintainers.add(maintainer);
		// Gives the maintainer access to the context, which AudioCacheMaintainer uses to find its
		// extraction root.
		maintainer.setWatcher(this);
	}
	
	public void cleanCache() {
		recursiveSearch();
		long totalCache = 0;
		for (CacheMaintainer cm: maintainers) {
			totalCache += cm.getTotalSize();
		}
		
		float difference = (CACHE_LIMIT - totalCache) / 1000000f;
		Log.d(TAG, "Cache limit difference: " + difference + "mb needed to trigger cleanup");
		if (CACHE_LIMIT < totalCache) {
			// Every maintainer deletes the same share of its own files, aiming to bring the total
			// down to 150 MB. Example: 250,000,000 bytes gives 1 - 150/250 = 0.4, so a maintainer
			// holding 100 MB frees about 40 MB.
			float clearPercentage = 1.0f - (((float)CACHE_CLEAR_LOWER_BOUND) / (float)totalCache);
			for (CacheMaintainer cm: maintainers) {
				cm.deletePercentageOfFiles(clearPercentage);
			}
		}
	}
	
	public void start() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Date one = new Date();
				cleanCache();
				Date two = new Date();
				Log.d(TAG, "Cleaning cache took " + ((two.getTime() - one.getTime()) / 1000f) + " seconds");
			}
		});
		t.start();
	}
	
	public void stop() {
	}
	
	protected void recursiveSearch() {
		Date before = new Date();
		ArrayList<FootprintFile> files = new ArrayList<FootprintFile>();
		ArrayList<String> path = new ArrayList<String>();
		// path and files are filled in step, so index i of the native result belongs to
		// files.get(i).
		recursiveSearch(sCacheRoot, path, files);
		Date afterSearch = new Date();
		long[] lastAccessed = nativeGetLastAccessed(path.toArray(new String[0]));
		int size = files.size();
		for (int i = 0; i < size; i++) {
			// Multiplied by 1000 so it can be compared with the millisecond cutoff in
			// CacheMaintainer.tryToAddFile.
			files.get(i).lastAccessed = lastAccessed[i] * 1000;
			for (CacheMaintainer cm: maintainers)
			{
				cm.tryToAddFile(files.get(i));
			}
		}
		Date afterNative = new Date();

		float first = (afterSearch.getTime() - before.getTime()) / 1000f;
		float second = (afterNative.getTime() - afterSearch.getTime()) / 1000f;

		Log.d(TAG, "Time spent searching: " + first + ", spent getting last accessed: " + second);
	}
	
	private void recursiveSearch(String path, ArrayList<String> pathList, ArrayList<FootprintFile> fileList) {
		FootprintFile f = new FootprintFile(path);
		// Only files that are not directories are collected; directories contribute only through
		// their contents.
		if (f.isDirectory()) {
			String[] subFiles = f.list();
			for (String s: subFiles) {
				recursiveSearch(f.getAbsolutePath() + File.separator + s, pathList, fileList);
			}
		}
		else {
			pathList.add(path);
			fileList.add(f);
		}
	}
	
	private native long[] nativeGetLastAccessed(String[] paths);
	
	public static class FootprintFile extends File {
		private long lastAccessed;
		
		public FootprintFile(String path) {
			super(path);
		}
		
		@Override
		public FootprintFile[] listFiles() {
			String[] fileNames = super.list();
			FootprintFile[] files = new FootprintFile[fileNames.length];
			int i = 0, count = fileNames.length;
			for (; i < count; i++) {
				files[i] = new FootprintFile(getAbsolutePath() + File.separator + fileNames[i]);
			}
			return files;
		}
		
		public long lastAccessed() {
			return lastAccessed;
		}
	}
	
	
}
