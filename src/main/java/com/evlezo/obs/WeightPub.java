/*
 * Collects weight readings of 20 or more in a five-slot ring. It reports their average once every
 * slot is at least 20 and each slot is within 20 of the slot before it. It then clears the slots
 * and the subscriber, so each subscription fires at most once.
 */
package com.evlezo.obs;

import java.util.Arrays;

public class WeightPub
{
    private static final int size = 5;
    private static final int[] weight = new int[size];
    private static WeightSub subscriber;
    private static final int range = 20;
    private static final int threshold = 20;

    private static int curIndex = 0;

    static
    {
        Arrays.fill(weight, -1);
        subscriber = null;
    }

    private static void reset()
    {
        Arrays.fill(weight, -1);
        curIndex = 0;
        subscriber = null;
    }

    public static void setSubscriber(WeightSub subscriber)
    {
        reset();
        WeightPub.subscriber = subscriber;
    }

    public static void newWeight(int w)
    {
        if (w < threshold)
        {
            return;
        }

        weight[curIndex] = w;
        curIndex = (curIndex + 1) % size;

        // Slots are checked in array order, not arrival order. For example, 100, 105, 110, 108,
        // 102 passes and yields 525 / 5 = 105, with integer division truncating the result.
        int prev = weight[0];
        int sum = weight[0];
        for (int i = 1; i < size; ++i)
        {
            if ((weight[i] < threshold) || (Math.abs(weight[i] - prev) > range))
            {
                return;  // 任意一个数小于20，或者相邻两个读数差距大于 20
            }
            sum += weight[i];
            prev = weight[i];
        }
        WeightSub sub = subscriber;
        if (null != sub)
        {
            sub.onSteadyWeight(sum / size);
        }
        reset();
    }
}
