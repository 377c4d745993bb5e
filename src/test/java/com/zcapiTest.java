/*
 * Checks zcapi against Robolectric's application. Each system command must send one broadcast with
 * its action and extras. The power schedule fills in a missing on or off time, but sends nothing
 * when both are missing or a year is 1969. The device-fact getters read system properties and
 * network interfaces, and a GPIO value written must read back.
 */
package com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class zcapiTest {
    private final zcapi api = new zcapi();
    private Application app;

    @Before
    public void setContext() {
        app = RuntimeEnvironment.getApplication();
        // zcapi sends its broadcasts through this context, so they appear in the shadow
        // application.
        api.getContext(app);
    }

    private List<Intent> sent() {
        return shadowOf(app).getBroadcastIntents();
    }

    private Intent last() {
        // The most recent broadcast. It throws if none has been sent yet.
        return sent().get(sent().size() - 1);
    }

    @Test
    public void systemCommandsSendTheirBroadcasts() {
        api.reboot();
        assertEquals("wits.action.reboot", last().getAction());
        api.SetStaticIP("10.1.2.3", "10.1.2.1", "255.255.255.0", "10.1.2.1", "8.8.4.4", "eth1");
        assertEquals("wits.intent.action.setethernetconfig", last().getAction());
        assertEquals("10.1.2.3", last().getStringExtra("ipAddr"));
        assertEquals("8.8.4.4", last().getStringExtra("dns2"));
        assertEquals("eth1", last().getStringExtra("ifaceName"));
        // The array is year, month, day, hour, minute, second: monthDay takes index 2 (18) and
        // msecond takes index 5 (15).
        api.setSystemTime(new int[]{2026, 12, 18, 9, 30, 15});
        assertEquals("wits.intent.action.setsystimes", last().getAction());
        assertEquals(18, last().getIntExtra("monthDay", 0));
        assertEquals(15, last().getIntExtra("msecond", 0));
        api.InstallApk("/sdcard/Download/update.apk", true);
        assertEquals("com.zc.InstallApk", last().getAction());
        assertEquals("/sdcard/Download/update.apk", last().getStringExtra("path"));
        assertTrue(last().getBooleanExtra("mode", false));
    }

    @Test
    public void powerOnOffSchedule() {
        int[] on = {2027, 1, 2, 7, 0};
        int[] off = {2027, 1, 1, 22, 30};
        int year = Calendar.getInstance().get(Calendar.YEAR);

        api.setPowetOnOffTime(false, on, off);
        assertEquals("android.56iq.intent.action.setpoweronoff", last().getAction());
        // Disabling still sends a broadcast, with enable set to false.
        assertFalse(last().getBooleanExtra("enable", true));

        api.setPowetOnOffTime(true, on, null);
        assertTrue(last().getBooleanExtra("enable", false));
        assertArrayEquals(on, last().getIntArrayExtra("timeon"));
        // A missing off time is replaced by a generated one whose year is at least last year.
        assertTrue(last().getIntArrayExtra("timeoff")[0] >= year - 1);

        api.setPowetOnOffTime(true, null, off);
        assertArrayEquals(off, last().getIntArrayExtra("timeoff"));
        assertTrue(last().getIntArrayExtra("timeon")[0] >= year - 1);

        api.setPowetOnOffTime(true, on, off);
        assertArrayEquals(on, last().getIntArrayExtra("timeon"));
        assertArrayEquals(off, last().getIntArrayExtra("timeoff"));

        int count = sent().size();
        // Both times missing, an on time in 1969, or an off time in 1969 each send nothing.
        api.setPowetOnOffTime(true, null, null);
        api.setPowetOnOffTime(true, new int[]{1969, 1, 1, 0, 0}, off);
        api.setPowetOnOffTime(true, null, new int[]{1969, 1, 1, 0, 0});
        assertEquals("nothing is sent", count, sent().size());
    }

    @Test
    public void deviceFacts() {
        assertEquals(Build.MODEL, api.getBuildModel());
        ShadowSystemProperties.override("ro.serialno", "ZC0042");
        assertEquals("ZC0042", api.getBuildSerial());
        // The loopback interface reports an all-zero address. An interface that does not exist
        // gives the text "no eth".
        assertEquals("00:00:00:00:00:00", api.getEthMacAddress("lo"));
        assertEquals("no eth", api.getEthMacAddress("nosuch9"));
        ShadowSystemProperties.override("sys.zc.wifiStatus", "1");
        // A wifiStatus of "1" maps to 0 and also sets sys.zc.wifiCheck to "1", as the next line
        // checks. "0" maps to -1.
        assertEquals(0, api.getWifiStatus());
        assertEquals("1", zcapi.getProperty("sys.zc.wifiCheck", "0"));
        ShadowSystemProperties.override("sys.zc.wifiStatus", "0");
        assertEquals(-1, api.getWifiStatus());
    }

    @Test
    public void gpioValueWrittenReadsBack() {
        // Selects the pin's function before writing. Each value written to B5 must then read back
        // unchanged.
        api.setMulSelGpio('B', 5, 1);
        api.writeGpio('B', 5, 1);
        assertEquals(1, api.readGpio('B', 5));
        api.writeGpio('B', 5, 0);
        assertEquals(0, api.readGpio('B', 5));
    }
}
