package com.garnetro.serialportlibrary.enumerate;

/**
 * 串口状态列表
 */
public enum SerialStatus {
    /**
     * 无读写权限
     */
    NO_READ_WRITE_PERMISSION,
    /**
     * 打开失败
     */
    OPEN_FAIL,
    /**
     * 成功打开
     */
    SUCCESS_OPENED
}
