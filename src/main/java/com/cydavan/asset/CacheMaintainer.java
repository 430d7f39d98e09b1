/*
 * Base class for pruning one slice of the cache. Subclasses supply a path regex and a hook for
 * extra cleanup, and FootprintWatcher feeds every file it finds to tryToAddFile.
 * deletePercentageOfFiles then removes matched files until the requested share of their total
 * bytes is gone. Files not accessed within the last hour are queued largest first and deleted
 * before recently used files, which are queued by oldest access first.
 */
package com.cydavan.asset;

import com.cydavan.asset.FootprintWatcher.FootprintFile;

import java.io.File;
import java.util.Comparator;
import java.util.Date;
import java.util.PriorityQueue;

public abstract class CacheMaintainer {
	protected final static String REGEX_DISALLOW_DIRS = "(?!.*\\/.*)";
	protected final static String REGEX_ANYTHING = ".*";
	public static final int CODE_SUCCESS = 1;
	public static final int CODE_COULDNT_FILL_QUOTA = 2;
	public static final int CODE_BAD_PERCENTAGE = 3;
	
	protected static final long LRU_LIMIT_MILLIS = 3600000L; // 1 hour

	private static final String TAG = "CacheMaintainer";
	
	public abstract String getFilePattern();
	protected abstract int deleteFromPersistentStorage(File afile);
	
	protected FootprintWatcher watcher;
	protected PriorityQueue<FootprintFile> sizeFirst;
	protected PriorityQueue<FootprintFile> lruFirst;

	/**
	 * Built during construction, before any subclass constructor body runs. So getFilePattern must
	 * not rely on subclass fields, and FootprintWatcher.setCacheRoot must already have been called
	 * for the prefix to be set.
	 */
	private final String filePattern = FootprintWatcher.getCacheDirPattern() + getFilePattern();
	
	private int totalSize = 0;
	
	protected void setWatcher(FootprintWatcher watcher) {
		this.watcher = watcher;
	}
	
	public CacheMaintainer() {
		reset();
	}
	
	/**
	 * Clears the running total and replaces both queues, dropping any files already added.
	 */
	public void reset() {
		totalSize = 0;
		int initialSize = 256;
		
		sizeFirst = new PriorityQueue<FootprintWatcher.FootprintFile>(initialSize, new Comparator<FootprintFile>(){
			public int compare(FootprintFile lhs, FootprintFile rhs) {
				// larger files first so we remove large files faster (terminates the deletion algorithm faster)
				long delta = ((int)rhs.length()) - lhs.length();
				if (delta == 0) {
					return 0;
				}
				// Reduces the difference to -1, 0 or 1.
				return (int)(delta / Math.abs(delta));
			}}
		);
		
		lruFirst = new PriorityQueue<FootprintWatcher.FootprintFile>(initialSize, new Comparator<FootprintFile>(){
			public int compare(FootprintFile lhs, FootprintFile rhs) {
				// earliest lastAccessed first
				long delta = lhs.lastAccessed() - rhs.lastAccessed();
				if (delta == 0) {
					return 0;
				}
				return (int)(delta / Math.abs(delta));
			}}
		);
	}
	
	public boolean tryToAddFile(FootprintFile file) {
		// if the file matches our pattern, check lastAccessed date to see what queue it get's added to
		// the lruFirst queue is sorted by least recently accessed
		boolean added = false;
		if (file.getAbsolutePath().matches(filePattern)) {
			// Every matched file counts toward totalSize, whichever queue it joins.
			totalSize += file.length();
			long cutoff = new Date().getTime() - LRU_LIMIT_MILLIS;
			long lastAccessed = file.lastAccessed();
			// Example: a file last accessed two hours ago falls before the cutoff and goes to
			// sizeFirst, while one accessed ten minutes ago goes to lruFirst.
			if (lastAccessed < cutoff) {
				sizeFirst.add(file);
			}
			else {
				lruFirst.add(file);
			}
			added = true;
		}
		return added;
	}
	
	public int getTotalSize() {
		return totalSize;
	}

	public FootprintWatcher.FootprintFile[] getFiles() {
		int size1 = sizeFirst.size();
		int size2 = lruFirst.size();
		
		FootprintWatcher.FootprintFile[] allFiles = new FootprintWatcher.FootprintFile[size1 + size2];
		
		System.arraycopy(sizeFirst.toArray(new FootprintWatcher.FootprintFile[0]), 0, allFiles, 0, size1);
		System.arraycopy(lruFirst.toArray(new FootprintWatcher.FootprintFile[0]), 0, allFiles, size1, size2);
		
		return allFiles;
	}
	
	protected FootprintWatcher.FootprintFile[] getSizeFirstFiles() {
		return sizeFirst.toArray(new FootprintWatcher.FootprintFile[0]);
	}
	
	protected FootprintWatcher.FootprintFile[] getLruFirstFiles() {
		return lruFirst.toArray(new FootprintWatcher.FootprintFile[0]);
	}
	
	public int size() {
		return sizeFirst.size() + lruFirst.size();
	}
	
	public int deletePercentageOfFiles(float percentage){
		int code = CODE_SUCCESS;
		if (percentage < 0.0 || percentage > 1.0) {
			code = CODE_BAD_PERCENTAGE;
		}
		else {
			// Example: a total of 1,000,000 bytes and a percentage of 0.3 asks for 300,000 bytes.
			// Whole files are removed until that amount is reached, so slightly more may go.
			long requestedSizeInBytes = (long) (getTotalSize() * percentage);

			while (requestedSizeInBytes > 0) {
				FootprintFile afile = sizeFirst.poll();
				if (afile == null) {
					afile = lruFirst.poll();
				}
				// Both queues ran empty before the quota was met.
				if (afile == null) {
					code = CODE_COULDNT_FILL_QUOTA;
					break;
				}
				// The hook runs before the file is deleted, while it still exists on disk.
				deleteFromPersistentStorage(afile);
				requestedSizeInBytes -= deleteFile(afile);
			}
		}
		
		return code;
	}

	protected long deleteFile(File afile) {
		// The length is read before deletion, since a deleted file reports 0.
		long affectedSize = afile.length();
		if (afile.exists()) {
			afile.delete();
		}
		return affectedSize;
	}
}
