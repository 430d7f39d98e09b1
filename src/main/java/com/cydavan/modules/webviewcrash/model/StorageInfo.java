package com.cydavan.modules.webviewcrash.model;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Reads live memory and disk figures. Each call makes a fresh query, so two calls can differ.
 */
public class StorageInfo {

	private ActivityManager.MemoryInfo mi;
	private ActivityManager activityManager;
	private Runtime runtime;
	
	/**
	 * Blocks creation without a Context, because the ActivityManager is taken from it.
	 */
	private StorageInfo(){}
	public StorageInfo(Context c){
		
		// One MemoryInfo is reused. Every getter refills it before reading, so totalMem and
		// availMem come from separate queries.
		this.mi = new ActivityManager.MemoryInfo();
		this.activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		this.runtime = Runtime.getRuntime();
	}
	
	/**
	 * ActivityManager 에서 총 디바이스 메모리 가져오기
	 */
	public long getTotalActivityMemBytes(){
		
		this.activityManager.getMemoryInfo(this.mi);
		
		return this.mi.totalMem;
	}
	
	
	/**
	 * ActivityManager 에서 잔여 디바이스 메모리 가져오기
	 */
	public long getFreeActivityMemBytes(){
		
		this.activityManager.getMemoryInfo(this.mi);
		
		return this.mi.availMem;
	}
	
	
	/**
	 * Runtime 에서 총 Heap 가져오기
	 */
	public long getTotalVMBytes(){
		
		// The heap size the VM has reserved right now, not its upper limit.
		return runtime.totalMemory();
		
	}
	
	
	/**
	 * Runtime 에서 잔여 Heap 가져오기
	 */
	public long getFreeVMBytes(){
		
		return runtime.freeMemory();
		
	}
	
	
	/**
	 * Debug 에서 총 Native Heap 가져오기
	 */
	public long getTotalNativeHeapBytes(){
		
		return Debug.getNativeHeapSize();
		
	}
	
	
	/**
	 * Debug 에서 잔여 Native Heap 가져오기
	 */
	public long getFreeNativeHeapBytes(){
		
		return Debug.getNativeHeapFreeSize();
		
	}
	
	
	/**
	 * 디바이스의 가용 디스크 총량
	 */
	public long getTotalDiskBytes() {
		try {
			// Measures the partition that holds the data directory.
			File data = Environment.getDataDirectory();
			StatFs stat = new StatFs(data.getPath());
			return stat.getTotalBytes();
		} catch (Exception e) {
			
		}
		// Any failure returns 0, so 0 means either a failure or no space.
		return 0;
	}
	
	
	/**
	 * 디바이스의 잔여 가용 디스크 량
	 */
	public long getFreeDiskBytes() {
		try {
			File data = Environment.getDataDirectory();
			StatFs stat = new StatFs(data.getPath());
			return stat.getAvailableBytes();
		} catch (Exception e) {
		}
		return 0;
	}
	
}
