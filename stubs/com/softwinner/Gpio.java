/*
 * Stand-in for the board's GPIO driver; not the real driver. It keeps each pin's value in memory,
 * so a value written reads back; a pin's function select has nothing to act on here.
 */
package com.softwinner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Gpio {
    private static final Map<String, Integer> values = new ConcurrentHashMap<>();

    public static void setMulSel(char group, int num, int value) {
    }

    public static int readGpio(char group, int num) {
        return values.getOrDefault("" + group + num, 0);
    }

    public static void writeGpio(char group, int num, int value) {
        values.put("" + group + num, value);
    }
}
