/*
 * Checks what MainActivity does on start and what the simpler page helpers on the bridge do. On
 * start the app loads the front_host page with the bridge, forbids mixed content, raises music
 * volume to the maximum, sends the show-UI and open-gesture broadcasts, and writes four weight
 * requests for scale 2. The helpers cover pin, onWebMounted with the device serial and version
 * name, volume clamping, and show/hide broadcasts.
 */
package com.evlezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.webkit.WebSettings;

import com.evlezo.utils.JsBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.Collections;

public class MainActivityTest extends AppHarness {

    @Test
    public void startShowsThePageWithTheBridgeAndAsksForWeight() {
        assertEquals(controller.get().getString(R.string.front_host), shadowOf(webView).getLastLoadedUrl());
        assertEquals(JsBridge.class, shadowOf(webView).getJavascriptInterface("android").getClass());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // The harness set the volume to 1 before start, so equality here means the app raised it
        // to the maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(Arrays.asList("show.systemui", "com.zc.open_gesture"), broadcasts());
        for (byte[] frame : startFrames) {
            // Each start frame is a weight request (cmd 0x01) for scale 2.
            assertArrayEquals(frame(0xAA, 0x55, 0x01, 0x02, 0, 0), frame);
        }
    }

    @Test
    public void pageHelpers() throws Exception {
        bridge.pin();
        assertEquals("pon()", nextJs());

        ShadowSystemProperties.override("ro.serialno", "ZC0042");
        bridge.onWebMounted();
        // The serial number comes from ro.serialno, overridden just above. The second argument is
        // the app's version name.
        assertEquals("startApp('ZC0042', 'v2023.12.27-01')", nextJs());
        // Indices 0 and 1 are the start broadcasts, so onWebMounted's hide pair sits at 2 and 3.
        assertEquals(Arrays.asList("hide.systemui", "com.zc.close_gesture"), broadcasts().subList(2, 4));

        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        bridge.setVolume(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A volume above the maximum is clamped to the maximum, not rejected.
        bridge.setVolume(max + 10);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        bridge.show();
        bridge.hide();
        assertEquals(Arrays.asList("show.systemui", "com.zc.open_gesture", "hide.systemui", "com.zc.close_gesture"),
                broadcasts().subList(4, 8));
        // show and hide each add exactly their two broadcasts, and nothing else follows.
        assertEquals(Collections.emptyList(), broadcasts().subList(8, broadcasts().size()));
    }
}
