/*
 * Receives the averaged weight once five readings have settled.
 */
package com.evlezo.obs;

public interface WeightSub
{
    void onSteadyWeight(int w);
}
