/*
 * Holds the outcome of one DownloadTask: the saved file's absolute path, or null when nothing was
 * saved.
 */
package com.cydavan.modules.utils;

class DownloadTaskResult {
    private String downloadPath = null;

    public DownloadTaskResult() {
    }

    public DownloadTaskResult(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getDownloadPath() {
        return this.downloadPath;
    }

}
