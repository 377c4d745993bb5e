/*
 * Frames commands for the board on serial port one and checks its replies. Outgoing commands are
 * six bytes: 0xAA 0x55, a type code and three parameters. Replies are expected as five bytes with
 * the same two-byte header. init must run before any send, since it registers the listener and
 * opens /dev/ttyS0 at 9600 baud.
 */
package com.evlezo.utils;

import android.app.Application;

import com.garnetro.serialportlibrary.Driver;
import com.garnetro.serialportlibrary.SerialUtils;
import com.garnetro.serialportlibrary.enumerate.SerialPortEnum;
import com.garnetro.serialportlibrary.listener.SerialPortDirectorListens;

import java.util.ArrayList;
import java.util.List;

public class UartUtils
{
    private static final byte Start1 = (byte) 0xAA;
    private static final byte Start2 = (byte) 0x55;

    private static byte[] getCmd(int type, int p1, int p2, int p3)
    {
        // Each parameter keeps only its low 8 bits; for example, nth 258 is sent as 0x02.
        return new byte[]{Start1, Start2, (byte) type, (byte) p1, (byte) p2, (byte) p3};
    }

    public static boolean isDataCorrect(byte[] bs) {
        // The length is checked first, so the header reads never go out of bounds on a short
        // frame.
        return (bs.length == 5) && (bs[0] == Start1) && (bs[1] == Start2);
    }

    public static void init(Application app, SerialPortDirectorListens listens) {
        SerialUtils.getInstance().setmSerialPortDirectorListens(listens);
        SerialUtils.getInstance().init(app, false, "串口", 40);
        List<Driver> drivers = new ArrayList<>();
        drivers.add(new Driver("/dev/ttyS0", "9600"));
        SerialUtils.getInstance().manyOpenSerialPort(drivers);
    }

    public static void close() {
        SerialUtils.getInstance().serialPortClose();
    }

    public static void ReadWeight(int nth) {
        SerialUtils.getInstance().sendData(SerialPortEnum.SERIAL_ONE, getCmd(0x01, nth, 0x00, 0x00));
    }

    public static void OpenDoor(boolean isFront) {
        SerialUtils.getInstance().sendData(SerialPortEnum.SERIAL_ONE, getCmd(0x02, isFront ? 1 : 0, 0x00, 0x00));
    }

    public static void OpenValve(int nth, int micro) {
        // Splits micro into big-endian bytes; for example, 300 gives 0x01 and 0x2C.
        int h = (micro & 0xff00) >> 8;
        int l = micro & 0x00ff;
        SerialUtils.getInstance().sendData(SerialPortEnum.SERIAL_ONE, getCmd(0x03, nth, h, l));
    }

    public static void CloseValve(int nth)
    {
        SerialUtils.getInstance().sendData(SerialPortEnum.SERIAL_ONE, getCmd(0x04, nth, 0x00, 0x00));
    }

    public static void SwitchLight(int nth, boolean on)
    {
        SerialUtils.getInstance().sendData(SerialPortEnum.SERIAL_ONE, getCmd(0x05, nth, on ? 1 : 0, 0x00));
    }

    public static void SwitchGas(boolean on) {
        SerialUtils.getInstance().sendData(SerialPortEnum.SERIAL_ONE, getCmd(0x06, on ? 1 : 0, 0x00, 0x00));
    }

    /**
     * gateStatus calls this with indexes 0 and 1 for the front door and 2 and 3 for the back door.
     */
    public static void DoorStatus(int nth) {
        SerialUtils.getInstance().sendData(SerialPortEnum.SERIAL_ONE, getCmd(0x07, nth, 0x00, 0x00));
    }
}
