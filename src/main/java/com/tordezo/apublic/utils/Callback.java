package com.tordezo.apublic.utils;

/**
 * Completion hook for background work such as FileUtils.downloadFile.
 */
public interface Callback {
    void onComplete();
}
