/*
 * Singleton that opens serial ports from a list of Drivers, binds each one to the SerialPortEnum
 * slot at the same index, and keeps its port and ReadThread in two slot-keyed maps. Incoming bytes
 * and open results go to a single listener, which must be set before opening. Sends and closing
 * use the same maps. All methods that touch the maps are synchronized on the instance, so they
 * cannot interleave.
 */
package com.garnetro.serialportlibrary;

import android.app.Application;
import android.util.Log;

import com.calrorix.serialport.ReadThread;
import com.calrorix.serialport.SerialPort;
import com.garnetro.serialportlibrary.enumerate.SerialPortEnum;
import com.garnetro.serialportlibrary.enumerate.SerialStatus;
import com.garnetro.serialportlibrary.listener.SerialPortDirectorListens;

import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 串口工具：按顺序打开多个串口，收发数据
 */
public class SerialUtils {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final SerialUtils instance = new SerialUtils();
    /**
     * EnumMap iterates in the declared order of SerialPortEnum, so closing walks the slots in that
     * order.
     */
    private final Map<SerialPortEnum, SerialPort> ports = new EnumMap<>(SerialPortEnum.class);
    private final Map<SerialPortEnum, ReadThread> readers = new EnumMap<>(SerialPortEnum.class);
    /**
     * Must be set before manyOpenSerialPort is called: both the open report and every reader
     * callback call it directly.
     */
    private SerialPortDirectorListens listens;
    private boolean showLog;
    private String logTag;

    public static SerialUtils getInstance() {
        return instance;
    }

    public void setmSerialPortDirectorListens(SerialPortDirectorListens listens) {
        this.listens = listens;
    }

    /**
     * readInterval: ReadThread reads every 40 ms.
     */
    public void init(Application app, boolean showLog, String logTag, int readInterval) {
        // Only the log switch and the tag are kept. Every Log call in this class uses logTag, so
        // init should run before ports are opened.
        this.showLog = showLog;
        this.logTag = logTag;
    }

    /**
     * 依次打开为 SERIAL_ONE、SERIAL_TWO……
     */
    public synchronized void manyOpenSerialPort(List<Driver> drivers) {
        // Driver i gets the i-th enum constant. The list must have no more entries than
        // SerialPortEnum has constants, or the array index throws outside the try.
        SerialPortEnum[] slots = SerialPortEnum.values();
        for (int i = 0; i < drivers.size(); i++) {
            SerialPortEnum slot = slots[i];
            File device = new File(drivers.get(i).getDevicePath());
            SerialStatus status = SerialStatus.SUCCESS_OPENED;
            try {
                // A bad baud-rate string or a failed open is caught below and reported as
                // OPEN_FAIL. The loop then goes on to the next driver.
                SerialPort port = new SerialPort(device, Integer.parseInt(drivers.get(i).getBaudRate()), 0);
                // The lambda captures this iteration's slot, so each reader tags its data with the
                // port it came from.
                ReadThread reader = new ReadThread(port.getInputStream(), data -> listens.onDataReceived(data, slot));
                // A port is recorded only after its reader is built, so a port that failed to open
                // is never in the maps and sendData treats its slot as not open.
                ports.put(slot, port);
                readers.put(slot, reader);
                reader.start();
            } catch (Exception e) {
                Log.e(logTag, "open " + device + " failed", e);
                status = SerialStatus.OPEN_FAIL;
            }
            log("open " + device + ": " + status);
            // Called once for every driver, whether the open succeeded or failed.
            listens.openState(slot, device, status);
        }
    }

    /**
     * A slot that is not open is logged and the bytes are dropped. onDataSent fires only after the
     * write returns without an exception. A failed write is logged and not reported to the
     * listener.
     */
    public synchronized void sendData(SerialPortEnum slot, byte[] bytes) {
        SerialPort port = ports.get(slot);
        if (port == null) {
            log(slot + " is not open");
            return;
        }
        try {
            port.getOutputStream().write(bytes);
            listens.onDataSent(bytes, slot);
        } catch (Exception e) {
            Log.e(logTag, "send to " + slot + " failed", e);
        }
    }

    /**
     * Interrupts every reader first, then closes every port. Clearing both maps afterwards makes
     * later sendData calls see their slots as not open, and lets manyOpenSerialPort fill the slots
     * again.
     */
    public synchronized void serialPortClose() {
        for (ReadThread reader : readers.values()) {
            reader.interrupt();
        }
        for (SerialPort port : ports.values()) {
            port.close();
        }
        readers.clear();
        ports.clear();
    }

    /**
     * Info output goes through the showLog switch. Errors are logged through Log.e whatever its
     * value.
     */
    private void log(String msg) {
        if (showLog) {
            Log.i(logTag, msg);
        }
    }
}
