/*
 * Holds one scene snapshot: a sequence number, a scene name and five memory readings in bytes. The
 * seven-argument constructor and setAll assign the same fields. That lets CrashInfoManager create
 * a record while its ring fills and later refill the same object in place, with seq as the only
 * mark of order.
 */
package com.cydavan.modules.webviewcrash.model;

public class SceneHistory {

	/**
	 * Taken from CrashInfoManager's counter. The manager sorts its records by it, and the query
	 * builder writes it as scene_N_Seq.
	 */
	private int seq;
	private String sceneName;
	private long freeActivityMemBytes;
	private long totalVMBytes;
	private long freeVMBytes;
	private long totalNativeHeapBytes;
	private long freeNativeHeapBytes;
	
	public SceneHistory(){}
	public SceneHistory(int seq, String sceneName, long freeActivityMemBytes,long totalVMBytes, long freeVMBytes, long totalNativeHeapBytes, long freeNativeHeapBytes){
		setAll(seq, sceneName,freeActivityMemBytes, totalVMBytes, freeVMBytes, totalNativeHeapBytes, freeNativeHeapBytes);
	}
	
	/**
	 * Replaces every field at once. A record shared with a list already handed to a CrashInfo
	 * changes there too.
	 */
	public void setAll(int seq, String sceneName, long freeActivityMemBytes,long totalVMBytes, long freeVMBytes, long totalNativeHeapBytes, long freeNativeHeapBytes){
		
		this.seq                  = seq;
		this.sceneName            = sceneName; 
		this.freeActivityMemBytes = freeActivityMemBytes;
		this.totalVMBytes         = totalVMBytes; 
		this.freeVMBytes          = freeVMBytes;
		this.totalNativeHeapBytes = totalNativeHeapBytes;
		this.freeNativeHeapBytes  = freeNativeHeapBytes;
	}	
	
	public int getSeq() {
		return seq;
	}
	
	public void setSeq(int seq) {
		this.seq = seq;
	}
	
	public String getSceneName() {
		return sceneName;
	}
	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
	public long getFreeActivityMemBytes() {
		return freeActivityMemBytes;
	}
	public void setFreeActivityMemBytes(long freeActivityMemBytes) {
		this.freeActivityMemBytes = freeActivityMemBytes;
	}
	
	public long getTotalVMBytes() {
		return totalVMBytes;
	}
	public void setTotalVMBytes(long totalVMBytes) {
		this.totalVMBytes = totalVMBytes;
	}
	public long getFreeVMBytes() {
		return freeVMBytes;
	}
	public void setFreeVMBytes(long freeVMBytes) {
		this.freeVMBytes = freeVMBytes;
	}
	public long getTotalNativeHeapBytes() {
		return totalNativeHeapBytes;
	}
	public void setTotalNativeHeapBytes(long totalNativeHeapBytes) {
		this.totalNativeHeapBytes = totalNativeHeapBytes;
	}
	public long getFreeNativeHeapBytes() {
		return freeNativeHeapBytes;
	}
	public void setFreeNativeHeapBytes(long freeNativeHeapBytes) {
		this.freeNativeHeapBytes = freeNativeHeapBytes;
	}

}
