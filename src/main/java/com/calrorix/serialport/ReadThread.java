/*
 * Polls an input stream on a background thread every 40 ms. It drains whatever bytes are available
 * into an accumulator and hands each drained batch to a UartListener callback. The thread ends
 * when it is interrupted or when the stream is null.
 */
package com.calrorix.serialport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ReadThread extends Thread{
    private final int interval=40; //sleep interval in ms
    private final InputStream stream;
    private final UartListener listener;
    /**
     * Reused across polls, and reset after each callback so a batch never carries bytes from an
     * earlier one.
     */
    private final ByteArrayOutputStream array=new ByteArrayOutputStream();
    public ReadThread(InputStream stream,UartListener listener){
        this.stream=stream;
        this.listener=listener;
    }

    @Override
    public void run() {
        super.run();
        while (!isInterrupted()){
            try {
                sleep(interval);
                if(stream==null){
                    return;
                }
                if(stream.available()==0){
                    continue;
                }
                int len;
                byte[] buffers=new byte[1024*1024];
                // Keeps reading while available() reports bytes, so one callback may merge several
                // reads of up to 1024*1024 bytes each.
                while (stream.available()>0 && (len=stream.read(buffers))>0){
                    array.write(buffers,0,len);
                }
                byte[] res=array.toByteArray();
                listener.onData(res);
                array.reset();
            }catch (InterruptedException ex){
                return;
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
