/*
 * Pairs two door-status readings for one waiting subscriber. The slot is chosen by type % 2, so
 * types 0 and 1 fill both slots for the front and types 2 and 3 fill them for the back. Once both
 * slots are set, the subscriber gets the shared value, or -1 if the two differ, and is then
 * cleared.
 */
package com.evlezo.obs;

public class DoorPub
{
    private static final int[] status = new int[] { -1, -1 };
    private static DoorSub subscriber;

    static
    {
        subscriber = null;
    }

    private static void reset()
    {
        subscriber = null;
        status[0] = status[1] = -1;
    }

    public static void setSubscriber(DoorSub subscriber)
    {
        reset();
        DoorPub.subscriber = subscriber;
    }

    public static void newStatus(int type, int sta)
    {
        if ((null == DoorPub.subscriber) || (sta < 0))
        {
            return;
        }
        status[type % 2] = sta;
        if ((status[0] <= -1) || (status[1] <= -1))
        {
            return;
        }
        if (status[0] != status[1])
        {
            DoorPub.subscriber.doorStatus(type < 2, -1);
        } else
        {
            DoorPub.subscriber.doorStatus(type < 2, status[0]);
        }
        reset();
    }
}
