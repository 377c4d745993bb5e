/*
 * Receives one door result: true for front, then the status or -1.
 */
package com.evlezo.obs;

public interface DoorSub
{
    void doorStatus(boolean type, int sta);
}
