package com.garnetro.serialportlibrary.listener;

import com.garnetro.serialportlibrary.enumerate.SerialPortEnum;

public interface OnSerialPortDataListener {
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
}
