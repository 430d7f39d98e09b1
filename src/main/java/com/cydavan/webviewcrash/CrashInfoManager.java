package com.cydavan.webviewcrash;

import android.content.Context;

import netutil.CommonUtils;
import com.cydavan.webviewcrash.model.CrashInfo;
import com.cydavan.webviewcrash.model.SceneHistory;
import com.cydavan.webviewcrash.model.StorageInfo;

import java.util.Arrays;
import java.util.Comparator;

// 사용자의 앱 이용 이력을 관리하고 크래시 이벤트 발생 시 저장된 이력과 ActivityManager, Runtime, Debug를 이용해 앱 이용 정보를 수집 및 반환하는 관리자 클래스

public class CrashInfoManager {
    /**
     * Ring size. The sixth scene overwrites slot 0.
     */
    private final int MAX_HISTORY_CNT = 5;
    private int historySeq = 0;

    private CrashInfo crashInfo;
    private SceneHistory[] sceneHistories;
    private StorageInfo storageInfo;

    /**
     * Start-of-session snapshot. The start fields of crashInfo are read only here.
     */
    public CrashInfoManager(Context context) {
        crashInfo = new CrashInfo();
        sceneHistories = new SceneHistory[MAX_HISTORY_CNT];

        storageInfo = new StorageInfo(context);

        // crash Info의 static 영역
        crashInfo.setTotalActivityRamBytes(storageInfo.getTotalActivityRamBytes());
        crashInfo.setStartActivityFreeRamBytes(storageInfo.getFreeActivityRamBytes());
        crashInfo.setTotalDiskBytes(storageInfo.getTotalDiskBytes());
        crashInfo.setStartFreeDiskBytes(storageInfo.getFreeDiskBytes());
        crashInfo.setStartNativeHeapBytes(storageInfo.getTotalNativeHeapBytes());
        crashInfo.setStartVMMemBytes(storageInfo.getTotalVMMemBytes());
    }

    // 이력 관리 (최대 MAX_HISTORY_CNT개를 순환 저장)
    public void addSceneHistory(String currentSceneName) {
        // 화면 이름이 공백 문자열이면 무시함
        if(currentSceneName != null && CommonUtils.trimAllWhitespace(currentSceneName).length() == 0) {
            return;
        }

        // Seq keeps growing; the slot is seq modulo MAX_HISTORY_CNT. After 7 calls, slots 0 and 1
        // hold the 6th and 7th scenes with seq 5 and 6.
        int slot = historySeq % MAX_HISTORY_CNT;
        SceneHistory history = new SceneHistory(
                historySeq,
                currentSceneName,
                storageInfo.getFreeActivityRamBytes(),
                storageInfo.getTotalVMMemBytes(),
                storageInfo.getFreeVMMemBytes(),
                storageInfo.getTotalNativeHeapBytes(),
                storageInfo.getFreeNativeHeapBytes());

        sceneHistories[slot] = history;
        historySeq++;
    }

    /**
     * Call this when the crash happens. It fills the end fields with the values at that moment.
     */
    public void setStorageInfoOfCrashEvent() {
        crashInfo.setEndActivityFreeRamBytes(storageInfo.getFreeActivityRamBytes());
        crashInfo.setEndFreeDiskBytes(storageInfo.getFreeDiskBytes());

        crashInfo.setEndVMMemBytes(storageInfo.getFreeVMMemBytes());
        crashInfo.setEndNativeHeapBytes(storageInfo.getFreeNativeHeapBytes());
    }

    public CrashInfo getCrashInfo() {
        // Hands over a sorted copy, so the ring keeps its slots.
        crashInfo.setSceneHistories(getSceneHistories());
        return crashInfo;
    }

    private SceneHistory[] getSceneHistories() {
        // Sorts a copy, so each record stays in slot seq % MAX_HISTORY_CNT. Filled slots have
        // distinct seq values, so equal seqs never reach the last comparison.
        SceneHistory[] sorted = sceneHistories.clone();
        Arrays.sort(sorted, new Comparator<SceneHistory>() {
            @Override
            public int compare(SceneHistory lhs, SceneHistory rhs) {
                // 비어 있는 슬롯은 뒤로 보냄
                if (lhs == null || rhs == null) {
                    return lhs == null ? (rhs == null ? 0 : 1) : -1;
                }
                return lhs.getSeq() > rhs.getSeq() ? 1 : -1;
            }
        });
        return sorted;
    }
}
