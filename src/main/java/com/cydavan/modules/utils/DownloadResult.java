package com.cydavan.modules.utils;

/**
 * 내려 받은 파일 정보
 */

public final class DownloadResult {

    /**
     * Absolute path of the saved file. Null when no file was produced.
     */
    public String filePath = null;
}
