/*
 * Pairs the device path of one serial port with its baud rate. SerialUtils opens a list of these
 * in order.
 */
package com.garnetro.serialportlibrary;

/**
 * 串口驱动：设备路径与波特率
 */
public class Driver {
    private final String devicePath;
    /**
     * Kept as text. SerialUtils parses it with Integer.parseInt, so a non-numeric value makes that
     * port report OPEN_FAIL.
     */
    private final String baudRate;

    public Driver(String devicePath, String baudRate) {
        this.devicePath = devicePath;
        this.baudRate = baudRate;
    }

    public String getDevicePath() {
        return devicePath;
    }

    public String getBaudRate() {
        return baudRate;
    }
}
