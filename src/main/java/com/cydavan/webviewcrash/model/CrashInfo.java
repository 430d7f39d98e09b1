/*
 * Holds one crash report: user and device identifiers, memory and disk figures taken at start and
 * just before the crash, app and web versions, a crash flag and the recent screen histories.
 * CrashInfoManager fills the start figures when it is constructed and the end figures in
 * setStorageInfoOfCrashEvent. The identifier, version and flag fields are set through plain
 * setters. getSceneHistoriesToJson turns the history array into JSON with Jackson.
 */
package com.cydavan.webviewcrash.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

// 사용자의 앱 이용 이력과 크래시 이벤트 발생 시 기기의 Storage와 Memory 사용 정보를 저장하는 모델 클래스

public class CrashInfo {
    private String uid;
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    private String udid;
    public String getUdid() { return udid; }
    public void setUdid(String udid) { this.udid = udid; }
    private String processor;
    public String getProcessor() { return processor; }
    public void setProcessor(String processor) { this.processor = processor; }
    private String deviceType;
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    private int osVer;
    public int getOsVer() { return osVer; }
    /**
     * Unset, osVer stays 0, and the String fields above stay null.
     */
    public void setOsVer(int osVer) { this.osVer = osVer; }

    /**
     * The start fields and totalDiskBytes are set when CrashInfoManager is built, and the end
     * fields only when a crash is recorded, so the end fields read 0 until then.
     */
    private long totalActivityRamBytes; // Activity totalMem
    public long getTotalActivityRamBytes() { return totalActivityRamBytes; }
    public void setTotalActivityRamBytes(long totalActivityRamBytes) { this.totalActivityRamBytes = totalActivityRamBytes; }
    private long startActivityFreeRamBytes; // Activity availMem (시작 시)
    public long getStartActivityFreeRamBytes() { return startActivityFreeRamBytes; }
    public void setStartActivityFreeRamBytes(long startActivityFreeRamBytes) { this.startActivityFreeRamBytes = startActivityFreeRamBytes; }
    private long endActivityFreeRamBytes; // Activity availMem (Crash 직전)
    public long getEndActivityFreeRamBytes() { return endActivityFreeRamBytes; }
    public void setEndActivityFreeRamBytes(long endActivityFreeRamBytes) { this.endActivityFreeRamBytes = endActivityFreeRamBytes; }
    private long startVMMemBytes; // Runtime totalMemory (시작 시)
    public long getStartVMMemBytes() { return startVMMemBytes; }
    public void setStartVMMemBytes(long startVMMemBytes) { this.startVMMemBytes = startVMMemBytes; }
    private long endVMMemBytes; // Runtime freeMemory (Crash 직전)
    public long getEndVMMemBytes() { return endVMMemBytes; }
    public void setEndVMMemBytes(long endVMMemBytes) { this.endVMMemBytes = endVMMemBytes; }
    private long startNativeHeapBytes; // Debug totalNativeHeap (시작 시)
    public long getStartNativeHeapBytes() { return startNativeHeapBytes; }
    public void setStartNativeHeapBytes(long startNativeHeapBytes) { this.startNativeHeapBytes = startNativeHeapBytes; }
    private long endNativeHeapBytes; // Debug freeNativeHeap (Crash 직전)
    public long getEndNativeHeapBytes() { return endNativeHeapBytes; }
    public void setEndNativeHeapBytes(long endNativeHeapBytes) { this.endNativeHeapBytes = endNativeHeapBytes; }
    private long totalDiskBytes; // Disk 전체 크기
    public long getTotalDiskBytes() { return totalDiskBytes; }
    public void setTotalDiskBytes(long totalDiskBytes) { this.totalDiskBytes = totalDiskBytes; }
    private long startFreeDiskBytes; // Disk free 크기 (시작 시)
    public long getStartFreeDiskBytes() { return startFreeDiskBytes; }
    public void setStartFreeDiskBytes(long startFreeDiskBytes) { this.startFreeDiskBytes = startFreeDiskBytes; }
    private long endFreeDiskBytes;   // Disk free 크기 (Crash 직전)
    public long getEndFreeDiskBytes() { return endFreeDiskBytes; }
    public void setEndFreeDiskBytes(long endFreeDiskBytes) { this.endFreeDiskBytes = endFreeDiskBytes; }
    private String clientAppVer;
    public String getClientAppVer() { return clientAppVer; }
    public void setClientAppVer(String clientAppVer) { this.clientAppVer = clientAppVer; }
    private String clientWebVer;
    public String getClientWebVer() { return clientWebVer; }
    public void setClientWebVer(String clientWebVer) { this.clientWebVer = clientWebVer; }
    /**
     * CrashInfoManager passes a sorted copy of its five-slot ring, oldest seq first. Empty slots
     * come last as nulls, so this array can hold null entries and always has five elements when
     * set that way.
     */
    private SceneHistory[] sceneHistories;
    public SceneHistory[] getSceneHistories() { return sceneHistories; }
    public void setSceneHistories(SceneHistory[] sceneHistories) { this.sceneHistories = sceneHistories; }
    /**
     * Left unset, crashYN holds the char zero value rather than a Y or N letter.
     */
    private char crashYN;
    public char getCrashYN() { return crashYN; }
    public void setCrashYN(char crashYN) { this.crashYN = crashYN; }

    // SceneHistory 객체 배열을 JSON 문자열로 변환, 실패 시 null
    public String getSceneHistoriesToJson() {
        // A new mapper is made on each call. Jackson serializes each SceneHistory through its
        // public getters, so the JSON keys follow the getter names, such as seq and sceneName.
        ObjectMapper objectMapper = new ObjectMapper();
        String arrayToJson = null;

        try {
            // A never-set array is written as the JSON literal null, and empty slots become null
            // elements.
            arrayToJson = objectMapper.writeValueAsString(sceneHistories);
        } catch (JsonProcessingException e) {
            // On failure the stack trace is printed and null is returned, so callers must handle
            // null as well as JSON text.
            e.printStackTrace();
        }

        return arrayToJson;
    }
}
