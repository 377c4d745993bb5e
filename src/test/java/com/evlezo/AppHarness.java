/*
 * Base for app-level Robolectric tests. Before each test it starts MainActivity, finds the serial
 * port the app opened on /dev/ttyS0 and drains the four frames written at start. Tests then call
 * the bridge directly and play the board with take and send. nextJs steps the main looper by hand
 * to catch the next page call. After each test the activity is destroyed, and the port must be
 * gone.
 */
package com.evlezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.webkit.WebView;

import com.calrorix.serialport.SerialPort;
import com.evlezo.utils.JsBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts MainActivity as Robolectric does and plays the page (through the bridge) and the lower
 * board (through the serial stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ActivityController<MainActivity> controller;
    protected AudioManager audio;
    protected WebView webView;
    protected JsBridge bridge;
    protected SerialPort board;
    /**
     * The first four frames the app writes on start. They are removed from the board queue here so
     * that each test's expectCommand sees only the commands it causes.
     */
    protected final List<byte[]> startFrames = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // Volume is set to 1 before the activity starts, so MainActivityTest can see the app raise
        // it to the maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // setup() takes the activity through create, start, resume and visible, which is when the
        // app loads the page and opens the port.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        webView = controller.get().findViewById(R.id.webview);
        bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("android");
        // find returns null unless the app currently holds /dev/ttyS0 open.
        board = SerialPort.find("/dev/ttyS0");
        assertNotNull("the app opens the serial port", board);
        for (int i = 0; i < 4; i++) {
            // take returns null after 1 s, so a missing start frame is stored as null and only
            // shows up in a test that checks startFrames.
            startFrames.add(board.take(1000));
        }
    }

    @After
    public void stopApp() {
        controller.destroy();
        // Because the port is removed on close, the next test's find sees only the port its own
        // activity opens.
        assertNull("destroy closes the serial port", SerialPort.find("/dev/ttyS0"));
    }

    protected static byte[] frame(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        return b;
    }

    /** The board reads the next command and checks it. */
    protected void expectCommand(int cmd, int p1, int p2, int p3) throws InterruptedException {
        // Fails if no frame arrives within 2 s, since take then returns null.
        assertArrayEquals(frame(0xAA, 0x55, cmd, p1, p2, p3), board.take(2000));
    }

    /** The board reports 5 bytes. */
    protected void report(int code, int b3, int b4) throws InterruptedException {
        // send waits until the app has read these bytes and drained its input, so two reports in a
        // row are read separately.
        board.send(frame(0xAA, 0x55, code, b3, b4), 2000);
    }

    /** The next call that the app makes on the page, or null after 3 s. */
    protected String nextJs() throws InterruptedException {
        // The first new evaluation is detected by comparing references rather than text.
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            // Tasks are run one at a time. When the looper is idle, a 5 ms sleep lets the serial
            // reader thread post work.
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            String last = shadowOf(webView).getLastEvaluatedJavascript();
            if (last != before) {
                // Strips the "javascript:window." prefix and the last character. Per BoardTest,
                // what is left reads like frontGateStatus(1).
                return last.substring("javascript:window.".length(), last.length() - 1);
            }
        }
        return null;
    }

    /**
     * Lists the actions of every broadcast the application has sent, in send order, including
     * those sent at start.
     */
    protected List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}
