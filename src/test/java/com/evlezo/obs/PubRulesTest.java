/*
 * Checks the rules that WeightPub and DoorPub use before telling their one subscriber. Weight is
 * reported once it has five close readings of at least 20, as their mean. Door status is reported
 * once both sensors of one door have answered. After each report the subscriber is cleared, so it
 * must be set again.
 */
package com.evlezo.obs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PubRulesTest {

    @Test
    public void weightIsSteadyAfterFiveCloseReadingsOfAtLeastTwenty() {
        List<Integer> steady = new ArrayList<>();
        WeightPub.setSubscriber(steady::add);
        for (int w : new int[]{100, 121, 100, 100, 100}) {
            WeightPub.newWeight(w);
        }
        // 121 differs from 100 by 21, more than the allowed 20, so these five readings give no
        // report.
        assertEquals("a jump over 20 is not steady", List.of(), steady);
        WeightPub.setSubscriber(steady::add);
        for (int w : new int[]{50, 19, 60, 70, 60, 55}) {
            WeightPub.newWeight(w);
        }
        // 19 is dropped as under 20. The remaining 50, 60, 70, 60 and 55 span exactly 20 and
        // average 295 / 5 = 59.
        assertEquals("a reading under 20 is left out", List.of(59), steady);
        for (int w : new int[]{60, 60, 60, 60, 60}) {
            WeightPub.newWeight(w);
        }
        // The subscriber was cleared by the report for 59, so five equal readings add nothing.
        assertEquals("readings after the report, with no subscriber, are dropped", List.of(59), steady);
    }

    @Test
    public void doorStatusPairsTheTwoSensorsOfOneDoor() {
        List<String> reports = new ArrayList<>();
        DoorSub sub = (front, sta) -> reports.add(front + ":" + sta);
        DoorPub.setSubscriber(sub);
        DoorPub.newStatus(0, 1);
        DoorPub.newStatus(0, -1);
        // Sensor 0 twice is still one sensor, and a -1 status is not paired.
        assertEquals("one sensor alone, or a negative status, reports nothing", List.of(), reports);
        DoorPub.newStatus(1, 1);
        DoorPub.newStatus(1, 1);
        // Sensor 1 completes the pair with sensor 0's earlier 1, giving the front door status 1.
        // The repeat finds no subscriber.
        assertEquals("one report, then no subscriber", List.of("true:1"), reports);
        DoorPub.setSubscriber(sub);
        DoorPub.newStatus(3, 0);
        DoorPub.newStatus(2, 1);
        // Sensors 2 and 3 belong to the back door, so front is false. Their statuses disagree,
        // which gives -1.
        assertEquals(List.of("true:1", "false:-1"), reports);
    }
}
