package com.garnetro.serialportlibrary.listener;

import com.garnetro.serialportlibrary.enumerate.SerialPortEnum;
import com.garnetro.serialportlibrary.enumerate.SerialStatus;

import java.io.File;

public interface OnOpenSerialPortListener {
    /**
     * 串口打开情况监听
     *
     * @param serialPortEnum 串口位置
     * @param device         串口文件
     * @param status         串口状态{@link SerialStatus}
     */
    void openState(SerialPortEnum serialPortEnum, File device, SerialStatus status);
}
