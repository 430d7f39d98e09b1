package com.cydavan.modules.webviewcrash.model;

import java.util.ArrayList;

/**
 * Start fields come from CrashInfoManager's constructor and end fields from the moment the report
 * is collected. The manager fills it through these setters.
 */
public class CrashInfo {

	private String uid; // 유저 식별값
	private String udid; // 디바이스의 고유번호
	private String processor; // 프로세서 정보
	
	private String deviceType; // 기기유형
	private int osVer; // 디바이스 OS 버전
	private long totalActivityMemBytes; // 하드웨어 Memory 총량
	private long startFreeActivityMemBytes; // 어플리케이션 시작시점에서의 Memory 잔여량
	private long endFreeActivityMemBytes; // 정보 수집 시점의 Memory 잔여량
	private long startVMBytes; // 어플 시작 시점의 Heap 총량
	private long endVMBytes; // 정보 수집 시점의 Heap 잔여량
	private long startNativeHeapBytes; // 앱 시작 시점의 Native Heap 총량
	private long endNativeHeapBytes; // 정보 수집 시점의 Native Heap 잔여량
	private long totalDiskBytes; //	가용디스크 총량
	private long startFreeDiskBytes; // 앱 시작 시점의 가용디스크 잔여량
	private long endFreeDiskBytes; // 정보 수집 시점의 가용디스크 잔여량
	private String clientAppVer; // APP 버전정보
	private String clientWebVer; // client 웹페이지 버전정보
	/**
	 * When filled by CrashInfoManager, this is a sorted copy of the manager's list that shares its
	 * records.
	 */
	private ArrayList<SceneHistory> sceneHistories; // 최근 페이지 히스토리
	/**
	 * Stays the zero character until a setCrashYN overload is called. The parameter builder sends
	 * it as is.
	 */
	private char crashYN; // 오류발생유무 Y / N
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUdid() {
		return udid;
	}
	public void setUdid(String udid) {
		this.udid = udid;
	}
	public String getProcessor() {
		return processor;
	}
	public void setProcessor(String processor) {
		this.processor = processor;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public int getOsVer() {
		return osVer;
	}
	public void setOsVer(int osVer) {
		this.osVer = osVer;
	}
	public long getTotalActivityMemBytes() {
		return totalActivityMemBytes;
	}
	public void setTotalActivityMemBytes(long totalActivityMemBytes) {
		this.totalActivityMemBytes = totalActivityMemBytes;
	}
	public long getStartFreeActivityMemBytes() {
		return startFreeActivityMemBytes;
	}
	public void setStartFreeActivityMemBytes(long startFreeActivityMemBytes) {
		this.startFreeActivityMemBytes = startFreeActivityMemBytes;
	}
	public long getEndFreeActivityMemBytes() {
		return endFreeActivityMemBytes;
	}
	public void setEndFreeActivityMemBytes(long endFreeActivityMemBytes) {
		this.endFreeActivityMemBytes = endFreeActivityMemBytes;
	}
	public long getStartVMBytes() {
		return startVMBytes;
	}
	public void setStartVMBytes(long startVMBytes) {
		this.startVMBytes = startVMBytes;
	}
	public long getEndVMBytes() {
		return endVMBytes;
	}
	public void setEndVMBytes(long endVMBytes) {
		this.endVMBytes = endVMBytes;
	}
	public long getStartNativeHeapBytes() {
		return startNativeHeapBytes;
	}
	public void setStartNativeHeapBytes(long startNativeHeapBytes) {
		this.startNativeHeapBytes = startNativeHeapBytes;
	}
	public long getEndNativeHeapBytes() {
		return endNativeHeapBytes;
	}
	public void setEndNativeHeapBytes(long endNativeHeapBytes) {
		this.endNativeHeapBytes = endNativeHeapBytes;
	}
	
	public long getTotalDiskBytes() {
		return totalDiskBytes;
	}
	public void setTotalDiskBytes(long totalDiskBytes) {
		this.totalDiskBytes = totalDiskBytes;
	}
	public long getStartFreeDiskBytes() {
		return startFreeDiskBytes;
	}
	public void setStartFreeDiskBytes(long startFreeDiskBytes) {
		this.startFreeDiskBytes = startFreeDiskBytes;
	}
	public long getEndFreeDiskBytes() {
		return endFreeDiskBytes;
	}
	public void setEndFreeDiskBytes(long endFreeDiskBytes) {
		this.endFreeDiskBytes = endFreeDiskBytes;
	}
	public String getClientAppVer() {
		return clientAppVer;
	}
	public void setClientAppVer(String clientAppVer) {
		this.clientAppVer = clientAppVer;
	}
	public String getClientWebVer() {
		return clientWebVer;
	}
	public void setClientWebVer(String clientWebVer) {
		this.clientWebVer = clientWebVer;
	}
	public ArrayList<SceneHistory> getSceneHistories() {
		return sceneHistories;
	}
	public void setSceneHistories(ArrayList<SceneHistory> sceneHistories) {
		this.sceneHistories = sceneHistories;
	}
	public char getCrashYN() {
		return crashYN;
	}
	/**
	 * Stores any char without checking it. Only the boolean overload limits the value to 'Y' or
	 * 'N'.
	 */
	public void setCrashYN(char crashYN) {
		this.crashYN = crashYN;
	}
	
	/**
	 * A boolean argument selects this overload. true gives 'Y' and false gives 'N'.
	 */
	public void setCrashYN(boolean hasCrash){
		
		if( hasCrash ){
			this.crashYN = 'Y';
		}else{
			this.crashYN = 'N';
		}
	}
	
}
