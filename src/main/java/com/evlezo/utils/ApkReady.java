/*
 * Callback that takes the file path of a downloaded update package.
 */
package com.evlezo.utils;

public interface ApkReady
{
    void onApkReady(String apkPath);
}
