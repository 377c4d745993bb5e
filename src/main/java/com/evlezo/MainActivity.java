/*
 * Shows the web front end in a WebView and connects it to the serial hardware. onCreate sets the
 * layout first, because launchWebsite later looks up the WebView by id, and then calls start.
 * start raises the music stream to its maximum, hands the application context to zcApi and loads
 * the page. The JsBridge built in launchWebsite opens the serial port, so onDestroy both tears
 * down the WebView and closes that port.
 */
package com.evlezo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evlezo.utils.JsBridge;
import com.evlezo.utils.UartUtils;
import com.zcapi;

public class MainActivity extends Activity
{

    private WebView view = null;
    /**
     * One instance is shared with JsBridge, so the status-bar calls made here and those made from
     * the page go through the same object.
     */
    private final zcapi zcApi = new zcapi();
    private AudioManager audioManager = null;
    /**
     * Read once in start and passed to JsBridge, where setVolume clamps requests to it.
     */
    private int maxVolume = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        start();
    }

    @Override
    protected void onDestroy()
    {
        if (null != this.view)
        {
            this.view.clearCache(true);
            // Loading a blank page before destroy stops the old page's scripts and media while the
            // view is torn down.
            this.view.loadUrl("about:blank");
            this.view.stopLoading();
            this.view.onPause();
            this.view.destroy();
        }
        UartUtils.close();
        super.onDestroy();
    }

    private void start()
    {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Raises the volume one notch per call, with flags 0 so no volume UI is shown, until the
        // reported level reaches the stream maximum.
        while (volume < maxVolume) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        zcApi.getContext(getApplicationContext());
        zcApi.setStatusBar(true);
        zcApi.setGestureStatusBar(true);
        launchWebsite();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void launchWebsite()
    {
        String front_host = getResources().getString(R.string.front_host);
        this.view = findViewById(R.id.webview);
        WebSettings settings = this.view.getSettings();
        settings.setJavaScriptEnabled(true);
        // A secure front page may not load insecure subresources, and media may autoplay so the
        // page can play sound without a tap.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setBlockNetworkImage(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        // The bridge is exposed to page scripts as window.android, and the version URL string
        // becomes its update-check address.
        this.view.addJavascriptInterface(
                new JsBridge(
                        this.view,
                        getResources().getString(R.string.version_url),
                        this.zcApi,
                        getApplication(),
                        this.audioManager,
                        this.maxVolume
                ),
                "android"
        );
        this.view.loadUrl(front_host);
    }
}
