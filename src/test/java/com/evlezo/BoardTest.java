/*
 * Plays the board against the running app. Bridge calls must produce 6-byte frames AA 55 cmd p1 p2
 * p3, and 5-byte reports AA 55 code b3 b4 must become page calls. Door reports (0x12) carry a
 * sensor number in b3 and its status in b4. Weight reports (0x11) carry a value with its high byte
 * in b3. Bridge calls that block until answers arrive run on their own thread while the test
 * answers.
 */
package com.evlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BoardTest extends AppHarness {

    @Test
    public void openGateReportsTheDoorToThePage() throws Exception {
        bridge.openGate(true);
        expectCommand(0x02, 1, 0, 0);
        // Sensors 0 and 1 both reporting 1 give the front gate the status 1. Per PubRulesTest, a
        // report is made only once both sensors of a door have answered.
        report(0x12, 0, 1);
        report(0x12, 1, 1);
        assertEquals("frontGateStatus(1)", nextJs());

        bridge.openGate(false);
        expectCommand(0x02, 0, 0, 0);
        // The back sensors 2 and 3 disagree (0 and 1), so the page gets -1.
        report(0x12, 2, 0);
        report(0x12, 3, 1);
        assertEquals("backGateStatus(-1)", nextJs());

        bridge.openGate(true);
        expectCommand(0x02, 1, 0, 0);
        // The front gate was asked for, but the reports come from the back sensors, so the page
        // gets an error instead of a status.
        report(0x12, 2, 1);
        report(0x12, 3, 1);
        assertEquals("__Error_Happened__('door type error')", nextJs());
    }

    @Test
    public void gateStatusAsksBothSensorsInTurn() throws Exception {
        // gateStatus blocks until both answers arrive or it gives up, so it runs off the test
        // thread. With false it asks sensor 2, then sensor 3 only after 2 has answered.
        Thread page = new Thread(() -> bridge.gateStatus(false));
        page.start();
        expectCommand(0x07, 2, 0, 0);
        report(0x12, 2, 0);
        expectCommand(0x07, 3, 0, 0);
        report(0x12, 3, 0);
        assertEquals("gateStatus(0, 0)", nextJs());
        page.join(2000);
        assertEquals(Thread.State.TERMINATED, page.getState());
    }

    @Test
    public void gateStatusGivesUpWhenTheDoorNeverAnswers() throws Exception {
        Thread page = new Thread(() -> bridge.gateStatus(true));
        page.start();
        // With no reports at all, the call must return within 6 s and report the timeout to the
        // page.
        page.join(6000);
        assertEquals(Thread.State.TERMINATED, page.getState());
        assertEquals("__Error_Happened__('door status timeout')", nextJs());
    }

    @Test
    public void scalesReportASteadyWeightThenStopAsking() throws Exception {
        bridge.readSteadyWeight(3);
        // Five polls are answered with 100, 110, 120, 110 and 100. Their spread is 20, and the
        // mean is 540 / 5 = 108.
        for (int w : new int[]{100, 110, 120, 110, 100}) {
            expectCommand(0x01, 3, 0, 0);
            report(0x11, w >> 8, w & 0xff);
        }
        assertEquals("steadyWeight(108)", nextJs());
        // After a result has been reported, no further weight request may arrive within 700 ms.
        assertNull("asking stops", board.take(700));

        bridge.isCupProperlyPlaced(1);
        // Readings 300 to 304 give a mean of 1510 / 5 = 302.
        for (int w : new int[]{300, 301, 302, 303, 304}) {
            expectCommand(0x01, 1, 0, 0);
            report(0x11, w >> 8, w & 0xff);
        }
        assertEquals("cupProperlyPlaced(302)", nextJs());
        assertNull("asking stops", board.take(700));
    }

    @Test
    public void aNewWeightRequestStopsTheOneBefore() throws Exception {
        bridge.readSteadyWeight(3);
        expectCommand(0x01, 3, 0, 0);
        bridge.isCupProperlyPlaced(1);
        expectCommand(0x01, 1, 0, 0);
        bridge.readSteadyWeight(2);
        // Only requests for scale 2 are answered. cmd[3] is p1, the scale number. Polls still in
        // flight for the older requests are skipped, and the result must come from the newest
        // request alone.
        for (int answered = 0; answered < 5; ) {
            byte[] cmd = board.take(2000);
            if (cmd[3] == 2) {
                report(0x11, 0, 200);
                answered++;
            }
        }
        assertEquals("steadyWeight(200)", nextJs());
        assertNull("asking stops", board.take(700));
    }

    @Test
    public void outputsSendTheirCommands() throws Exception {
        bridge.lightOn(3);
        expectCommand(0x05, 3, 1, 0);
        bridge.lightOff(3);
        expectCommand(0x05, 3, 0, 0);
        bridge.openGas();
        expectCommand(0x06, 1, 0, 0);
        bridge.closeGas();
        expectCommand(0x06, 0, 0, 0);
        bridge.openValve(2, 300);
        // 300 = 0x012C is sent as p2 = 0x01, p3 = 0x2C.
        expectCommand(0x03, 2, 0x01, 0x2C);
        bridge.closeValve(2);
        expectCommand(0x04, 2, 0, 0);
    }

    @Test
    public void boardReportsReachThePage() throws Exception {
        // The two bytes form 0x0102 = 258.
        report(0x13, 0x01, 0x02);
        assertEquals("volumePulse(258)", nextJs());
        report(0x14, 0, 0);
        assertEquals("normalFinish()", nextJs());
        report(0xFF, 0, 0);
        // Code 0xFF makes two page calls in this order: the general error handler, then
        // errorWhileOuting with the same text.
        assertEquals("__Error_Happened__('error from lower machine: 0xFF')", nextJs());
        assertEquals("errorWhileOuting('error from lower machine: 0xFF')", nextJs());
        report(0x42, 0, 0);
        assertEquals("__Error_Happened__('unknown data from lower machine')", nextJs());

        // A 6-byte batch and a batch with the wrong first header byte make no page call. The first
        // call seen afterwards must come from the valid report that follows them.
        board.send(frame(0xAA, 0x55, 0x14, 0, 0, 0), 2000);
        board.send(frame(0xAB, 0x55, 0x14, 0, 0), 2000);
        report(0x13, 0, 7);
        assertEquals("a batch that is not a report is ignored", "volumePulse(7)", nextJs());
    }
}
