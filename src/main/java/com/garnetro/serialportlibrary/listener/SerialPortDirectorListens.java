package com.garnetro.serialportlibrary.listener;

import com.garnetro.serialportlibrary.enumerate.SerialPortEnum;
import com.garnetro.serialportlibrary.enumerate.SerialStatus;

import java.io.File;

public interface SerialPortDirectorListens {

    /**
     * 串口数据接收监听
     *
     * @param bytes          串口数据
     * @param serialPortEnum 串口位置
     */
    void onDataReceived(byte[] bytes, SerialPortEnum serialPortEnum);

    /**
     * 串口数据发送监听
     *
     * @param bytes          串口数据
     * @param serialPortEnum 串口位置
     */
    void onDataSent(byte[] bytes, SerialPortEnum serialPortEnum);

    /**
     * 串口打开情况监听
     *
     * @param serialPortEnum 串口位置
     * @param device         串口文件
     * @param status         串口状态{@link SerialStatus}
     */
    void openState(SerialPortEnum serialPortEnum, File device, SerialStatus status);
}
