/*
 * Receives each batch of bytes that ReadThread drains in one poll.
 */
package com.calrorix.serialport;

public interface UartListener {
    void onData(byte[] data);
}
