package com.garnetro.serialportlibrary.enumerate;

/**
 * 串口位置列表
 * <p>
 * 串口逻辑编号与物理位置对应
 */
public enum SerialPortEnum {
    /**
     * 串口一
     */
    SERIAL_ONE,
    /**
     * 串口二
     */
    SERIAL_TWO,

    /**
     * 串口三
     */
    SERIAL_THREE,
    /**
     * 串口四
     */
    SERIAL_FOUR,
    /**
     * 串口五
     */
    SERIAL_FIVE,
    /**
     * 串口六
     */
    SERIAL_SIX
}
