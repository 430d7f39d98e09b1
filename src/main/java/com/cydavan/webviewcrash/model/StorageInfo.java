/*
 * Samples memory and data-partition disk space on demand, and each getter queries the system
 * again, so repeated calls can return different values. ActivityManager supplies system RAM,
 * Runtime the app's VM heap, Debug the native heap, and StatFs the storage under
 * Environment.getDataDirectory.
 */
package com.cydavan.webviewcrash.model;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

// 기기의 Storage와 Memory 크기 정보를 수집하는 클래스

public class StorageInfo {
    private ActivityManager activityManager;
    /**
     * One MemoryInfo is reused and refilled by every getMemoryInfo call, so all callers of this
     * instance share it.
     */
    private ActivityManager.MemoryInfo mi;
    private Runtime runtime;

    /**
     * Blocks creating an instance without a Context, which the other constructor needs to obtain
     * ActivityManager.
     */
    @SuppressWarnings("unused")
    private StorageInfo() {}

    public StorageInfo(Context context) {
        mi = new ActivityManager.MemoryInfo();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        runtime = Runtime.getRuntime();
    }

    public long getTotalActivityRamBytes() {
        // System memory
        activityManager.getMemoryInfo(mi);
        return mi.totalMem;
    }

    public long getFreeActivityRamBytes() {
        // System memory
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    public long getTotalVMMemBytes() {
        return runtime.totalMemory();
    }

    public long getFreeVMMemBytes() {
        return runtime.freeMemory();
    }

    public long getTotalNativeHeapBytes() {
        // the JNI/native level in your application's process that is not used for executing Java code.
        return Debug.getNativeHeapSize();
    }

    public long getFreeNativeHeapBytes() {
        return Debug.getNativeHeapFreeSize();
    }

    public long getTotalDiskBytes() {
        // A fresh StatFs is built on each call to read current figures. Before API 18 the size is
        // the block count times the block size, with the count cast to long first so the product
        // is computed in long.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());

        // API 18 미만 대체 처리
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getTotalBytes() : (long) statFs.getBlockCount() * statFs.getBlockSize();
    }

    public long getFreeDiskBytes() {
        // Available bytes count only space usable by apps, which can be less than the raw free
        // space on the partition.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());

        // API 18 미만 대체 처리
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getAvailableBytes() : (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }
}
