/*
 * Stand-in for the board's native serial driver and for the lower board wired to it; not the real
 * driver. The app's side is the driver's: open a device, read its input, write its output, close.
 * The board's side is what a run or a test plays: find the open port by its device path, take the
 * next bytes the app wrote, send bytes to the app. It knows no protocol and answers nothing itself.
 */
package com.calrorix.serialport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SerialPort {
    private static final Map<String, SerialPort> open = new ConcurrentHashMap<>();
    private final String path;
    private final BlockingQueue<byte[]> written = new LinkedBlockingQueue<>();
    private byte[] toApp = new byte[0];
    private boolean drained = true;
    private boolean closed = false;

    private final InputStream input = new InputStream() {
        @Override
        public int available() {
            synchronized (SerialPort.this) {
                if (toApp.length == 0) {
                    drained = true;
                    SerialPort.this.notifyAll();
                }
                return toApp.length;
            }
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            synchronized (SerialPort.this) {
                while (toApp.length == 0 && !closed) {
                    try {
                        SerialPort.this.wait();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                if (toApp.length == 0) {
                    return -1;
                }
                int n = Math.min(len, toApp.length);
                System.arraycopy(toApp, 0, b, off, n);
                toApp = Arrays.copyOfRange(toApp, n, toApp.length);
                return n;
            }
        }
    };

    private final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            synchronized (SerialPort.this) {
                if (closed) {
                    throw new IOException(path + " is closed");
                }
            }
            written.add(Arrays.copyOfRange(b, off, off + len));
        }
    };

    public SerialPort(File device, int baudrate, int flags) throws IOException {
        this.path = device.getPath();
        open.put(path, this);
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() {
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        open.remove(path, this);
    }

    /** The board's side: the port that the app has open on this device, or null. */
    public static SerialPort find(String devicePath) {
        return open.get(devicePath);
    }

    /** The board's side: the next bytes the app wrote, or null after timeoutMs. */
    public byte[] take(long timeoutMs) throws InterruptedException {
        return written.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /**
     * The board's side: sends bytes to the app and waits, at most timeoutMs, until the app has read
     * them and found nothing more, so that the next send is read apart from these.
     */
    public synchronized boolean send(byte[] bytes, long timeoutMs) throws InterruptedException {
        byte[] joined = Arrays.copyOf(toApp, toApp.length + bytes.length);
        System.arraycopy(bytes, 0, joined, toApp.length, bytes.length);
        toApp = joined;
        drained = false;
        notifyAll();
        long end = System.currentTimeMillis() + timeoutMs;
        while (!drained && !closed && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return drained;
    }
}
