/*
 * Gathers device memory and disk readings for a crash report. The constructor stores start values
 * and device fields in one CrashInfo. addSceneHistory keeps the newest five scene snapshots in a
 * ring. getCrashInfoOfFullFilled then adds identifiers from the cached capabilities, a seq-sorted
 * copy of the scenes and the end values. The uid, crash flag and web version setters write into
 * that same CrashInfo, so they can run before or after the fill. Every getter returns the
 * manager's own instance, not a copy.
 */
package com.cydavan.modules.webviewcrash;

import android.content.Context;
import android.util.Log;

import com.cydavan.modules.DeviceCapabilities;
import netutil.CommonUtils;
import com.cydavan.modules.webviewcrash.model.CrashInfo;
import com.cydavan.modules.webviewcrash.model.SceneHistory;
import com.cydavan.modules.webviewcrash.model.StorageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class CrashInfoManager {

	private static final String LOG_TAG = "CrashInfoManager";

	/**
	 * Ring capacity: only the newest five accepted scenes are kept, and the older records are
	 * refilled rather than dropped.
	 */
	private final int MAX_HISTORY_CNT = 5;
	/**
	 * Counts every accepted scene and is never reset. Its value modulo five picks the slot, and it
	 * is stored as the record's seq.
	 */
	private int historySeq = 0;
	
	private StorageInfo storageInfo;
	private CrashInfo crashInfo;
	private ArrayList<SceneHistory> sceneHistories = new ArrayList<SceneHistory>(MAX_HISTORY_CNT);
	
	public CrashInfoManager(Context c, int osVer, String processor, String deviceType){

		this.storageInfo = new StorageInfo(c);
		
		this.crashInfo = new CrashInfo();
		crashInfo.setTotalActivityMemBytes(storageInfo.getTotalActivityMemBytes());
		crashInfo.setStartFreeActivityMemBytes(storageInfo.getFreeActivityMemBytes());
		crashInfo.setTotalDiskBytes(storageInfo.getTotalDiskBytes());
		crashInfo.setStartFreeDiskBytes(storageInfo.getFreeDiskBytes());
		crashInfo.setStartNativeHeapBytes(storageInfo.getTotalNativeHeapBytes());
		crashInfo.setStartVMBytes(storageInfo.getTotalVMBytes());
		crashInfo.setOsVer(osVer);
		crashInfo.setProcessor(processor);
		crashInfo.setDeviceType(deviceType);
		

	}

	public void addSceneHistory(String sceneName) {

		try {

			if (!CommonUtils.isBlank(sceneName) && 0 == CommonUtils.trimAllWhitespace(sceneName).length()) {
				return;
			}

			long freeActivityMem = storageInfo.getFreeActivityMemBytes();
			long totalVM = storageInfo.getTotalVMBytes();
			long freeVM = storageInfo.getFreeVMBytes();
			long totalNativeHeap = storageInfo.getTotalNativeHeapBytes();
			long freeNativeHeap = storageInfo.getFreeNativeHeapBytes();

			// ring buffer: once full, the oldest slot is overwritten
			int index = historySeq % MAX_HISTORY_CNT;
			// While the list is filling, index equals size, so add appends: seq 0 to 4 fill slots
			// 0 to 4. From seq 5 the list is full, and slot 5 % 5 = 0 is refilled in place. After
			// seq 7 the slots hold seqs 5, 6, 7, 3, 4.
			if( sceneHistories.size() == MAX_HISTORY_CNT ) {
				
				SceneHistory h = sceneHistories.get(index);
				h.setAll(historySeq, sceneName, freeActivityMem, totalVM, freeVM, totalNativeHeap, freeNativeHeap);
				sceneHistories.set(index, h);
				
			} else {
				
				SceneHistory h = new SceneHistory(historySeq, sceneName, freeActivityMem, totalVM, freeVM, totalNativeHeap, freeNativeHeap);
				sceneHistories.add(index,  h);
				
			}
			
			historySeq++; // increased 1

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * CrashInfo POJO 반환
	 * 
	 * @return crashInfo
	 */
	public CrashInfo getCrashInfo() {
		return this.crashInfo;
	}

	/**
	 * 원하는 형식으로 저장된 CrashInfo 객체를 반환 한다.
	 * 
	 * @return CrashInfo
	 */
	public CrashInfo getCrashInfoOfFullFilled() {
		 
		// Any exception skips the remaining steps and the method returns null. For example, a
		// missing UDID or appVersion entry gives a null value, and calling toString on it throws.
		// The scene list and end values then stay as they were before the call.
		try {
			Map map = DeviceCapabilities.sInstance.getCachedCapabilities();
			String udid = map.get("UDID").toString();
			this.crashInfo.setUdid(udid);
			
			String clientAppVer = map.get("appVersion").toString();
			this.crashInfo.setClientAppVer(clientAppVer);
			
			// The crash info gets a sorted copy of the list, but it shares the record objects, so
			// later addSceneHistory calls that refill a record change what it holds.
			this.crashInfo.setSceneHistories(getSceneHistories());
			
			// Reads the end values now, so each call overwrites them with the latest readings
			// while the constructor's start values stay fixed.
			setStoragesInfo();
			
			return this.crashInfo;
			
		}catch (Exception e) {}
		
		return null;
		
	}

	private ArrayList<SceneHistory> getSceneHistories() {
		
		// Sorts a copy of the list by ascending seq, so the ring slots keep their order.
		ArrayList<SceneHistory> sorted = new ArrayList<SceneHistory>(this.sceneHistories);
		Collections.sort(sorted, new Comparator<SceneHistory>(){

			@Override
			public int compare(SceneHistory a, SceneHistory b) {
				return a.getSeq() > b.getSeq() ? 1 : -1;
			}
		});
		
		return sorted;
	}

	/**
	 * End fields take free VM and free native heap, while the constructor filled the matching
	 * start fields from the total sizes.
	 */
	private void setStoragesInfo(){
		
		long freeActivityMem = storageInfo.getFreeActivityMemBytes();
		this.crashInfo.setEndFreeActivityMemBytes(freeActivityMem);
		
		long freeDisk = storageInfo.getFreeDiskBytes();
		this.crashInfo.setEndFreeDiskBytes(freeDisk);
		
		long freeVM = storageInfo.getFreeVMBytes();
		this.crashInfo.setEndVMBytes(freeVM);
		
		long freeNativeHeap = storageInfo.getFreeNativeHeapBytes();
		this.crashInfo.setEndNativeHeapBytes(freeNativeHeap);
	}
	
	public StorageInfo getStorageInfo(){
		return this.storageInfo;
	}
	
	/**
	 * These setters write straight into the shared CrashInfo, so the new value also shows in any
	 * object already returned by getCrashInfo.
	 */
	public void setUidOfCrashInfo( String userId ){
		
		try{
			this.crashInfo.setUid(userId);
		}catch(Exception e){
			Log.d(LOG_TAG, "Exception of setUidOfCrashInfo :: " + e.toString());
		}
	}
	
	public void setCrashYNofCrashInfo( boolean crashed ){
		
		try{
			this.crashInfo.setCrashYN(crashed);	
		}catch(Exception e){
			Log.d(LOG_TAG, "Exception of setCrashYNofCrashInfo :: " + e.toString());
		}
	}
	
	public void setClientWebVersionOfCrashInfo(String clientWebVersion) {
		
		try{
			this.crashInfo.setClientWebVer(clientWebVersion);	
		}catch(Exception e){
			Log.d(LOG_TAG, "Exception of setClientWebVersionOfCrashInfo :: " + e.toString());
		}
	}
}
