/*
 * Checks UartUtils against the board side of SerialPort. Each command helper must write one 6-byte
 * frame, AA 55 cmd p1 p2 p3, in call order. Bytes the board sends must reach the init callback,
 * and calling init twice must leave a single reader. After close, commands must write nothing and
 * no ReadThread may still be alive.
 */
package com.calrorix.serialport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UartUtilsTest {

    /**
     * Takes ints so that values above 0x7F can be written without casts. The byte cast keeps the
     * low 8 bits, so 0xAA becomes -86.
     */
    private static byte[] frame(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        return b;
    }

    /**
     * Counts live ReadThread instances among all threads in the JVM, not only the ones this test
     * started.
     */
    private static long readers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof ReadThread && t.isAlive()).count();
    }

    @Test
    public void commandsGoOutAndReportsComeBackUntilClosed() throws Exception {
        BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        UartUtils.init(received::add);
        // A second init with the same callback must not start a second reader. The poll further
        // down would catch a duplicate delivery.
        UartUtils.init(received::add);
        SerialPort board = SerialPort.find("/dev/ttyS0");

        UartUtils.ReadWeight(2);
        UartUtils.OpenDoor(true);
        // The 16-bit amount is split into a high and a low byte: 0x1A5 goes out as p2 = 0x01, p3 =
        // 0xA5.
        UartUtils.OpenValve(1, 0x1A5);
        UartUtils.SwitchLight(4, false);
        UartUtils.DoorStatus(3);
        // Expected frames: ReadWeight(2) gives cmd 1 with p1 2, OpenDoor(true) gives 2 with 1,
        // SwitchLight(4, false) gives 5, 4, 0, and DoorStatus(3) gives 7, 3.
        for (byte[] expected : List.of(frame(0xAA, 0x55, 1, 2, 0, 0), frame(0xAA, 0x55, 2, 1, 0, 0),
                frame(0xAA, 0x55, 3, 1, 1, 0xA5), frame(0xAA, 0x55, 5, 4, 0, 0), frame(0xAA, 0x55, 7, 3, 0, 0))) {
            assertArrayEquals(expected, board.take(1000));
        }

        // send returns once the app has read these bytes and found nothing more, so this report
        // reaches the callback on its own.
        board.send(frame(0xAA, 0x55, 0x14, 0, 0), 1000);
        byte[] report = received.poll(1, TimeUnit.SECONDS);
        assertArrayEquals(frame(0xAA, 0x55, 0x14, 0, 0), report);
        assertEquals(true, UartUtils.isDataCorrect(report));
        // If a second reader were running, the same report would arrive a second time within this
        // wait.
        assertNull("repeated init leaves one reader", received.poll(200, TimeUnit.MILLISECONDS));
        // Thirteen bytes, holding two whole reports and part of a third, must reach the callback
        // as one array, not split at frame boundaries.
        byte[] thirteen = frame(0xAA, 0x55, 0x13, 0, 7, 0xAA, 0x55, 0x14, 0, 0, 0xAA, 0x55, 0x14);
        board.send(thirteen, 1000);
        assertArrayEquals("a batch of 13 bytes arrives whole", thirteen, received.poll(1, TimeUnit.SECONDS));

        UartUtils.close();
        UartUtils.SwitchGas(true);
        // SwitchGas is called after close, so anything on the board queue here would be a write
        // that should have been dropped.
        assertNull("after close commands are dropped", board.take(200));
        // Gives the interrupted readers time to finish before the live-thread count is taken.
        Thread.sleep(200);
        assertEquals("after close no reader runs", 0, readers());
    }
}
