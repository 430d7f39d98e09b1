/*
 * Records one screen visit: its sequence number and name, plus free system RAM and the VM and
 * native heap sizes sampled when the visit was logged. CrashInfoManager builds these with the
 * seven-argument constructor, keeps them in a five-slot ring and sorts them by seq when it builds
 * a crash report.
 */
package com.cydavan.webviewcrash.model;

// 사용자의 화면 이용 이력을 저장하는 모델 클래스 - CrashInfo의 멤버 객체 배열로 사용됨

public class SceneHistory {
    /**
     * The manager's counter grows with every logged scene, so seq orders records even after the
     * ring wraps; for example, the sixth scene gets seq 5 and overwrites slot 0.
     */
    private int seq;
    public int getSeq() { return seq; }
    public void setSeq(int seq) { this.seq = seq; }
    private String sceneName;
    public String getSceneName() { return sceneName; }
    public void setSceneName(String sceneName) { this.sceneName = sceneName; }
    private long freeActivityRamBytes;
    public long getFreeActivityRamBytes() { return freeActivityRamBytes; }
    public void setFreeActivityRamBytes(long freeActivityRamBytes) { this.freeActivityRamBytes = freeActivityRamBytes; }
    private long totalVMMemBytes;
    public long getTotalVMMemBytes() { return totalVMMemBytes; }
    public void setTotalVMMemBytes(long totalVMMemBytes) { this.totalVMMemBytes = totalVMMemBytes; }
    private long freeVMMemBytes;
    public long getFreeVMMemBytes() { return freeVMMemBytes; }
    public void setFreeVMMemBytes(long freeVMMemBytes) { this.freeVMMemBytes = freeVMMemBytes; }
    private long totalNativeHeapBytes;
    public long getTotalNativeHeapBytes() { return totalNativeHeapBytes; }
    public void setTotalNativeHeapBytes(long totalNativeHeapBytes) { this.totalNativeHeapBytes = totalNativeHeapBytes; }
    private long freeNativeHeapBytes;
    public long getFreeNativeHeapBytes() { return freeNativeHeapBytes; }
    public void setFreeNativeHeapBytes(long freeNativeHeapBytes) { this.freeNativeHeapBytes = freeNativeHeapBytes; }

    /**
     * A no-argument constructor with setters is what Jackson needs to deserialize this type.
     */
    public SceneHistory() {}
    /**
     * The five long arguments share a type, so swapping two of them still compiles; callers must
     * keep this order.
     */
    public SceneHistory(int seq, String sceneName, long freeActivityRamBytes, long totalVMMemBytes, long freeVMMemBytes, long totalNativeHeapBytes,long freeNativeHeapBytes) {
        this.seq = seq;
        this.sceneName = sceneName;
        this.freeActivityRamBytes = freeActivityRamBytes;
        this.totalVMMemBytes = totalVMMemBytes;
        this.freeVMMemBytes = freeVMMemBytes;
        this.totalNativeHeapBytes = totalNativeHeapBytes;
        this.freeNativeHeapBytes = freeNativeHeapBytes;
    }
}
