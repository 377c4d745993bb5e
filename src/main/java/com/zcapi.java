/*
 * Wraps device control for an Android app behind one object. Most calls send a broadcast Intent
 * with a fixed action and some extras for a system-side receiver to act on, so nothing is returned
 * and success is never reported back. getContext must be called first, because every broadcast
 * goes through the stored Context. A few methods read device data directly instead: the model and
 * serial come from Build or system properties, MAC addresses come from sysfs files, and GPIO pins
 * go through static Gpio calls. System properties are reached by reflection on
 * android.os.SystemProperties, and the wifi check uses them to request and read its result.
 */
package com;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.softwinner.Gpio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;

public class zcapi {
    /**
     * Stays null until getContext is called, and each broadcast method throws NullPointerException
     * before then.
     */
    private Context mContext = null;
    private String TAG = "zcapi";
    /**
     * Stores the Context used by every later broadcast, so call it before any of them.
     */
    public void getContext(Context c){
        mContext = c;
    }
    public void shutDown() {
        Intent mIntent = new Intent("wits.action.shutdown");
        mContext.sendBroadcast(mIntent);
    }
    public void reboot(){
        Intent mIntent = new Intent("wits.action.reboot");
        mContext.sendBroadcast(mIntent);
    }
    public void factoryReset(){
        Intent mIntent = new Intent("com.zc.factorymaster");
        mContext.sendBroadcast(mIntent);
    }
    public void updateOta(){
        Intent mIntent = new Intent("com.zc.update");
        mContext.sendBroadcast(mIntent);
    }
    public void setStatusBar(boolean enable){

        if(enable){
            Intent mIntent = new Intent("show.systemui");
            mContext.sendBroadcast(mIntent);
        }else{
            Intent mIntent = new Intent("hide.systemui");
            mContext.sendBroadcast(mIntent);
        }

    }
    public void setGestureStatusBar(boolean enable){
        if(enable){
            Intent mIntent = new Intent("com.zc.open_gesture");
            mContext.sendBroadcast(mIntent);
        }else{
            Intent mIntent = new Intent("com.zc.close_gesture");
            mContext.sendBroadcast(mIntent);
        }
    }
    /**
     * With enable false, sends a disable broadcast with placeholder times. With enable true, a
     * missing side is filled with a time taken from the clock, and the broadcast goes out only
     * when both years are at least 1970.
     */
    public void setPowetOnOffTime(boolean enable,int[] timeOn,int[] timeOff){
        Calendar mCalendar = Calendar.getInstance();
        // Moves the clock back 1,000,000 ms, which is 16 minutes 40 seconds; for example, 10:30:00
        // becomes 10:13:20.
        long time = System.currentTimeMillis()-1*1000000;
        mCalendar.setTimeInMillis(time);
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH) + 1;
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        // Arrays are ordered year, month, day, hour, minute, with month made 1-based because
        // Calendar.MONTH starts at 0. Callers' timeOn and timeOff follow the same order, and index
        // 0 is read from each one that is given.
        int[] outTime = new int[]{year,month,day,hour,minute};
        int[] Time1 = new int[]{year,month,day,hour,minute+5};
        int[] Time2 = new int[]{year,month,day,hour,minute+3};
        // Time1 and Time2 are sent only on this path, alongside enable=false.
        if(!enable){
            Intent mIntent = new Intent("android.56iq.intent.action.setpoweronoff");
            mIntent.putExtra("timeon",Time1);
            mIntent.putExtra("timeoff",Time2);
            mIntent.putExtra("enable",false);
            mContext.sendBroadcast(mIntent);
            return;
        }else{
            // When both times are null, the method only logs and sends no broadcast.
            if (timeOn==null && timeOff == null){
                Log.i("", "============Time setting cannot be empty======================");
            }else if(timeOff == null && timeOn!=null){
                // Only timeOn is given, so outTime fills the off slot.
                if((timeOn[0] >= 1970) &&(outTime[0] >= 1970)) {
                    Intent mIntent = new Intent("android.56iq.intent.action.setpoweronoff");
                    mIntent.putExtra("timeon", timeOn);
                    mIntent.putExtra("timeoff", outTime);
                    mIntent.putExtra("enable", enable);
                    mContext.sendBroadcast(mIntent);
                }
                else{
                    Log.i("", "============time set fail======================");
                }
            }else if(timeOn == null && timeOff!= null){
                // Only timeOff is given, so outTime fills the on slot.
                if((outTime[0] >= 1970) &&(timeOff[0] >= 1970)) {
                    Intent mIntent = new Intent("android.56iq.intent.action.setpoweronoff");
                    mIntent.putExtra("timeon", outTime);
                    mIntent.putExtra("timeoff", timeOff);
                    mIntent.putExtra("enable", enable);
                    mContext.sendBroadcast(mIntent);
                }else{
                    Log.i("", "============time set fail======================");
                }
            }else{
                // Both times are given, and only index 0 (the year) is checked. Month, day and
                // time fields pass through unchecked.
                if((timeOn[0] >= 1970) &&(timeOff[0] >= 1970)) {
                    Intent mIntent = new Intent("android.56iq.intent.action.setpoweronoff");
                    mIntent.putExtra("timeon", timeOn);
                    mIntent.putExtra("timeoff", timeOff);
                    mIntent.putExtra("enable", enable);
                    mContext.sendBroadcast(mIntent);
                }
                else{
                    Log.i("", "============time set fail======================");
                }
            }
        }
    }

    public String getBuildModel(){
        return Build.MODEL;
    }
    /**
     * On API 28 and above, the ro.serialno property is read by reflection instead of Build.SERIAL.
     * Any failure there leaves the empty string as the result.
     */
    public String getBuildSerial() {
        String serialnum="";

        if (Build.VERSION.SDK_INT >= 28) {
            try {
                Class<?> c =Class.forName("android.os.SystemProperties");
                Method get =c.getMethod("get", String.class);
                // get is static, so invoke ignores the Class object passed as its receiver.
                serialnum = (String) get.invoke(c, "ro.serialno");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            serialnum = Build.SERIAL;
        }
        return serialnum;
    }
    /**
     * Reads the whole file in 1024-char chunks. An IOException from opening or reading propagates
     * to the caller.
     */
    private String loadFileAsString(String filePath) throws java.io.IOException{
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead=0;
        while((numRead=reader.read(buf)) != -1){
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }
    public String getEthMacAddress(){
        try{
            // substring(0,17) keeps the first 17 characters, the length of a colon-separated MAC.
            // For example, "aa:bb:cc:dd:ee:ff\n" becomes "AA:BB:CC:DD:EE:FF". A shorter file
            // throws StringIndexOutOfBoundsException, which the IOException handler does not
            // catch.
            return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0,17);
        }catch(IOException e)
        {
            e.printStackTrace();
            return "no eth";
        }
    }
    public String getEthMacAddress(String ifaceName){
        try{
            String ethPath = "/sys/class/net/";
            // A null name falls back to eth0, the same as the no-argument overload.
            if(ifaceName != null)
                return loadFileAsString(ethPath+ifaceName+"/address").toUpperCase().substring(0,17);
            else
                return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0,17);
        }catch(IOException e)
        {
            e.printStackTrace();
            return "no eth";
        }
    }
    public String getWifiMacAddress(){
        try{
            String wlanmac="please open wifi";
            File mfile =new File("/sys/class/net/wlan0/address");
            // If the wlan0 file is missing, the default text is returned without reading. An
            // IOException during the read gives the same text.
            if(mfile.exists())
                wlanmac=loadFileAsString("/sys/class/net/wlan0/address").toUpperCase().substring(0,17);
            return wlanmac;

        }catch(IOException e)
        {
            e.printStackTrace();
            return "please open wifi";
        }
    }
    public void setLcdOnOff(boolean enable){
        if(enable){
            Intent mIntent = new Intent("com.zc.zclcdon");
            mContext.sendBroadcast(mIntent);
        }else{
            Intent mIntent = new Intent("com.zc.zclcdoff");
            mContext.sendBroadcast(mIntent);
        }
    }

    /**
     * LcdOrHdmi goes under a different extra key for on and off, so the receiver has to read
     * LcdHdmiOn or LcdHdmiOff to match.
     */
    public void setLcdOnOff(boolean enable, int LcdOrHdmi){
        if(enable){
            Intent mIntent = new Intent("com.zc.zclcdon");
            mIntent.putExtra("LcdHdmiOn",LcdOrHdmi);
            mContext.sendBroadcast(mIntent);
        }else{
            Intent mIntent = new Intent("com.zc.zclcdoff");
            mIntent.putExtra("LcdHdmiOff",LcdOrHdmi);
            mContext.sendBroadcast(mIntent);
        }
    }
    /**
     * Values are sent as given, with no format check here. A null string becomes a null extra.
     */
    public void SetStaticIP(String ip, String gateway, String netMask, String dns1, String dns2) {
        Intent mIntent = new Intent();
        mIntent.putExtra("ipAddr", ip); //IP
        mIntent.putExtra("gateway", gateway);
        mIntent.putExtra("netMask", netMask);
        mIntent.putExtra("dns1", dns1); //DNS
        mIntent.putExtra("dns2", dns2); // DNS
        mIntent.setAction("wits.intent.action.setethernetconfig");
        mContext.sendBroadcast(mIntent);
    }
    /**
     * Same as the five-argument form plus an ifaceName extra, which the other form leaves out.
     */
    public void SetStaticIP(String ip, String gateway, String netMask, String dns1, String dns2,String ifaceName) {
        Intent mIntent = new Intent();
        mIntent.putExtra("ipAddr", ip); //IP
        mIntent.putExtra("gateway", gateway);
        mIntent.putExtra("netMask", netMask);
        mIntent.putExtra("dns1", dns1); //DNS
        mIntent.putExtra("dns2", dns2); // DNS
        mIntent.putExtra("ifaceName", ifaceName);
        mIntent.setAction("wits.intent.action.setethernetconfig");
        mContext.sendBroadcast(mIntent);
    }
    public void setDHCP() {
        Intent mIntent = new Intent("wits.intent.action.setethernetdhcp");
        mContext.sendBroadcast(mIntent);
    }
    /**
     * Adds an ifaceName extra that the no-argument form leaves out.
     */
    public void setDHCP(String ifaceName) {
        Intent mIntent = new Intent("wits.intent.action.setethernetdhcp");
        mIntent.putExtra("ifaceName", ifaceName);
        mContext.sendBroadcast(mIntent);
    }
    /**
     * GPIO calls go straight to static Gpio methods and need no Context, unlike the broadcast
     * methods.
     */
    public void setMulSelGpio(char group,int num,int value){
        Gpio.setMulSel(group, num, value);
    }
    public int readGpio(char group,int num){
        return Gpio.readGpio(group,num);
    }
    public void writeGpio(char group,int num,int value){
        Gpio.writeGpio(group,num,value);
    }
    /**
     * The command text travels only as an extra; nothing here runs it or returns its output.
     */
    public void execShellCmd(String cmd){
        Intent mIntent = new Intent("com.zc.zcCmd");
        mIntent.putExtra("cmd", cmd);
        mContext.sendBroadcast(mIntent);
    }
    /**
     * time needs at least six elements, indexes 0 to 5, in the order year, month, monthDay, hour,
     * minute, msecond. A shorter array throws ArrayIndexOutOfBoundsException before anything is
     * sent.
     */
    public void setSystemTime(int[] time){
        Intent mIntent = new Intent("wits.intent.action.setsystimes");
        mIntent.putExtra("year", time[0]);
        mIntent.putExtra("month", time[1]);
        mIntent.putExtra("monthDay", time[2]);
        mIntent.putExtra("hour", time[3]);
        mIntent.putExtra("minute", time[4]);
        mIntent.putExtra("msecond", time[5]);
        mContext.sendBroadcast(mIntent);
    }
    /**
     * true sends the action that opens the watchdog, false the one that closes it, with no extras.
     */
    public void watchDogEnable(boolean dog){
        if(dog){
            Intent mIntent = new Intent("com.zc.open_and_eat_dog");
            mContext.sendBroadcast(mIntent);
        }else{
            Intent mIntent = new Intent("com.zc.close_dog");
            mContext.sendBroadcast(mIntent);
        }
    }
    public void screenshot(String path,String name){
        Intent mIntent = new Intent("com.zc.screenshot");
        mIntent.putExtra("path", path);
        mIntent.putExtra("name", name);
        mContext.sendBroadcast(mIntent);
    }
    /**
     * mode is passed as a boolean extra, and its meaning is left to the receiver.
     */
    public void InstallApk(String path,boolean mode){
        Intent mIntent = new Intent("com.zc.InstallApk");
        mIntent.putExtra("path", path);
        mIntent.putExtra("mode", mode);
        mContext.sendBroadcast(mIntent);
    }

    public int getCameraStatus() {
        return 0;
    }
    public int getDisplayScreenStatus() {
        return 0;
    }
    public int getMicStatus() {
        return 0;
    }
    public int getSpeakerStatus() {
        return 0;
    }
    public int getStorageStatus() {
        return 0;
    }
    public int getTouchPanelStatus() {
        return 0;
    }
    public int getWifiStatus() {
        // ask the system to check wifi, then read the result property
        setProperty("sys.zc.wifiCheck","1");
        // The result is read right after the request, with "1" as the default. If nothing has
        // written the property yet, the check reports success (0). Any other number gives -1, and
        // a non-numeric value throws NumberFormatException.
        String wifiResult = getProperty("sys.zc.wifiStatus","1");
        if(Integer.valueOf(wifiResult) == 1){
            return 0;
        }else{
            return -1;
        }
    }
    /**
     * Because it returns from finally, defaultValue comes back whenever reflection fails. The
     * exception is printed and never rethrown.
     */
    public static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c =Class.forName("android.os.SystemProperties");
            Method get =c.getMethod("get", String.class, String.class );
            value = (String)(get.invoke(c, key, defaultValue ));//调用的get方法
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            return value;
        }

    }
    /**
     * Any exception from the lookup or the call is printed and swallowed, so callers cannot tell
     * whether the property was set.
     */
    public static void setProperty(String key,String value){
        try {
            Class<?> c =Class.forName("android.os.SystemProperties");
            Method set =c.getMethod("set", String.class, String.class );
            set.invoke(c, key, value );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
