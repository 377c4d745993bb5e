/*
 * Static controller for a device on /dev/ttyS0 at 9600 baud. init opens the port and starts a
 * ReadThread that forwards incoming bytes to the listener. Each public command method builds a
 * 6-byte frame (0xAA, 0x55, a command code and three parameter bytes) and writes it. The single
 * port and reader live in static fields, so init must come before any command, and close stops and
 * clears both.
 */
package com.calrorix.serialport;

import java.io.File;

public class UartUtils {
    private static SerialPort device = null;
    private static final byte Start1=(byte) 0xaa;
    private static final byte Start2=(byte) 0x55;
    private static ReadThread readThread = null;

    /**
     * Each int is cut to its low byte by the cast, e.g. 0x103 is sent as 0x03.
     */
    private static byte[] getCommand(int code,int p1,int p2,int p3){
        byte[] cmd = new byte[6];
        cmd[0] = Start1;
        cmd[1] = Start2;
        cmd[2] = (byte) code;
        cmd[3] = (byte) p1;
        cmd[4] = (byte) p2;
        cmd[5] = (byte) p3;
        return cmd;
    }
    /**
     * Errors are printed, not thrown, including the NullPointerException when device is null
     * before init or after a failed init.
     */
    private static void sendCommand(byte[] cmd){
        try {
            device.getOutputStream().write(cmd);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    private static void startReadThread(UartListener listener){
        readThread=new ReadThread(device.getInputStream(),listener);
        readThread.start();
    }
    public static void init(UartListener listener){
        // Closing first keeps a repeated init from leaving an earlier port and reader running.
        close();
        File dev=new File("/dev/ttyS0");
        try {
            device=new SerialPort(dev,9600,0);
            startReadThread(listener);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * A reply must be exactly 5 bytes with the same header, so a batch that merged two replies
     * fails.
     */
    public static boolean isDataCorrect(byte[] data){
        return data.length==5 && data[0]==Start1 && data[1]==Start2;
    }
    public static void close(){
        if(readThread!=null){
            // Interrupting only asks the reader to stop; it exits at its next sleep or loop check.
            readThread.interrupt();
        }
        if(device!=null){
            device.close();
        }
        device=null;
        readThread=null;
    }
    public static void ReadWeight(int channel){
        sendCommand(getCommand(0x01, channel, 0x00, 0x00));
    }
    public static void OpenDoor(boolean isFront){
        sendCommand(getCommand(0x02, isFront ? 0x01 : 0x00, 0x00, 0x00));
    }
    public static void OpenValve(int channel,int time){
        // Duration is split high byte first, e.g. 300 (0x012C) gives 0x01, 0x2C; bits above 16 are
        // dropped.
        sendCommand(getCommand(0x03, channel, (time & 0xFF00) >> 8, time & 0xFF));
    }
    public static void CloseValve(int channel){
        sendCommand(getCommand(0x04, channel, 0x00, 0x00));
    }
    public static void SwitchLight(int channel,boolean on){
        sendCommand(getCommand(0x05, channel, on ? 0x01 : 0x00, 0x00));
    }
    public static void SwitchGas(boolean on){
        sendCommand(getCommand(0x06, on ? 0x01 : 0x00, 0x00, 0x00));
    }
    public static void DoorStatus(int type){
        sendCommand(getCommand(0x07, type, 0x00, 0x00));
    }
}
