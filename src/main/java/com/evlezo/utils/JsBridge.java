/*
 * Methods exposed to the page send commands to the serial board and answer by calling global
 * window functions through jsCall. Building the bridge opens the serial port with a listener that
 * decodes each five-byte reply. Weight and door replies feed WeightPub and DoorPub, which call
 * back the subscriber registered by the waiting bridge method. Pulse, finish and error replies go
 * straight to the page. Polling methods loop until their subscriber clears a shared flag, and
 * versionCheck installs a newer build only when its package name and signatures match the running
 * app.
 */
package com.evlezo.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.garnetro.serialportlibrary.enumerate.SerialPortEnum;
import com.garnetro.serialportlibrary.enumerate.SerialStatus;
import com.garnetro.serialportlibrary.listener.SerialPortDirectorListens;
import com.evlezo.BuildConfig;
import com.evlezo.bean.VerData;
import com.evlezo.bean.VerResp;
import com.evlezo.obs.DoorPub;
import com.evlezo.obs.WeightPub;
import com.zcapi;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JsBridge
{

    private final String Tag = "桥接器";
    private final WebView webView;
    private final zcapi zcApi;
    /**
     * Holds the version-check URL that MainActivity passes in, and versionCheck requests it.
     */
    private final String host;
    /**
     * Compared with the server's version number; an update is fetched only when the server's
     * number is strictly greater.
     */
    private final int softVer = BuildConfig.VERSION_CODE;
    private final String version = BuildConfig.VERSION_NAME;
    private final AudioManager audioManager;
    private final int maxVolume;
    /**
     * Upper bound on door-status requests in gateStatus; at 200 ms per pass, this is roughly four
     * seconds before a timeout is reported.
     */
    private final int doorStatusTries = 20;
    /**
     * Stop flag of the most recent weight-polling thread. A new poll clears the old flag so that
     * only one thread keeps sending read requests.
     */
    private AtomicBoolean weightRead = new AtomicBoolean(false);


    public JsBridge(WebView view, String host, zcapi api, Application app, AudioManager audioManager, int maxVolume)
    {
        this.webView = view;
        this.host = host;
        this.audioManager = audioManager;
        this.maxVolume = maxVolume;
        this.zcApi = api;
        // The port is opened here, so the listener is live as soon as the bridge exists, and every
        // result reaches the page through jsCall.
        UartUtils.init(app, new SerialPortDirectorListens() {
            @Override
            public void onDataReceived(byte[] bytes, SerialPortEnum serialPortEnum)
            {
                Log.i(Tag, "数据接收：" + Arrays.toString(bytes));
                // Frames that are not exactly five bytes starting 0xAA 0x55 are dropped; byte 2 is
                // the reply type and bytes 3 and 4 are its payload.
                if (!UartUtils.isDataCorrect(bytes))
                {
                    return;
                }
                switch (bytes[2])
                {
                    case 0x11:
                    {
                        // Decodes a big-endian 16-bit value, where masking with 0xff stops sign
                        // extension. For example, 0x01 0xC8 gives 256 + 200 = 456 rather than 256
                        // - 56.
                        WeightPub.newWeight(((bytes[3] & 0xff) << 8) + (bytes[4] & 0xff));
                        break;
                    }
                    case 0x12:
                    {
                        // The bytes are passed as signed values, so a status byte of 0x80 or above
                        // arrives negative and DoorPub ignores it.
                        DoorPub.newStatus(bytes[3], bytes[4]);
                        break;
                    }
                    case 0x13:
                    {
                        // Uses the same two-byte decoding as the weight reply, then passes the
                        // value to the page's volumePulse.
                        jsCall(String.format("volumePulse(%d)", ((bytes[3] & 0xff) << 8) + (bytes[4] & 0xff)));
                        break;
                    }
                    case 0x14:
                    {
                        jsCall("normalFinish()");
                        break;
                    }
                    case (byte) 0xFF:
                    {
                        jsCall("__Error_Happened__('error from lower machine: 0xFF')");
                        jsCall("errorWhileOuting('error from lower machine: 0xFF')");
                        break;
                    }
                    default:
                    {
                        jsCall("__Error_Happened__('unknown data from lower machine')");
                        break;
                    }
                }
            }

            @Override
            public void onDataSent(byte[] bytes, SerialPortEnum serialPortEnum)
            {
            }

            @Override
            public void openState(SerialPortEnum serialPortEnum, File device, SerialStatus status)
            {
                for (int i = 0; i < 4; ++i)
                {
                    UartUtils.ReadWeight(2);
                }
            }
        });
    }

    private void versionCheck()
    {
        // Runs on its own thread because execute blocks. The response is closed by
        // try-with-resources, and any failure, including a null data object, is only printed.
        new Thread(()->{
            Request request = new Request.Builder().url(this.host).build();
            OkHttpClient client = new OkHttpClient();
            try (Response response = client.newCall(request).execute())
            {
                if (HttpURLConnection.HTTP_OK == response.code() && (null != response.body()))
                {
                    String body = response.body().string();
                    VerResp httpResp = JSON.parseObject(body, VerResp.class);
                    VerData data = httpResp.getData();
                    if (httpResp.isStatus() && (data.getVer() > this.softVer))
                    {
                        Log.i(Tag, "update: " + version + " -> " + data.getName());
                        request = new Request.Builder().url(data.getUrl()).build();
                        // The download request is enqueued asynchronously. The callback installs
                        // the file only if hasSameSignerAsApp accepts it, and otherwise it only
                        // logs.
                        client.newCall(request).enqueue(new Downloader(path -> {
                            if (hasSameSignerAsApp(path))
                            {
                                zcApi.InstallApk(path, true);
                            } else
                            {
                                Log.w(Tag, "update rejected: package or signature mismatch");
                            }
                        }));
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Requires the archive's package name to equal this app's name, and its signature array to be
     * non-empty and equal, element by element in order, to the installed app's array. An
     * unparsable archive or any exception yields false.
     */
    private boolean hasSameSignerAsApp(String apkPath)
    {
        try
        {
            Context context = this.webView.getContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo apk = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if ((null == apk) || !context.getPackageName().equals(apk.packageName))
            {
                return false;
            }
            PackageInfo self = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return (null != apk.signatures) && (apk.signatures.length > 0)
                    && Arrays.equals(apk.signatures, self.signatures);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    private void jsCall(String func_with_args)
    {
        // Prefixes the call with window. so it resolves to a global page function; for example,
        // pon() becomes javascript:window.pon();. The call is posted because bridge methods and
        // serial callbacks run off the WebView's thread, and evaluateJavascript must run on that
        // thread.
        String script = String.format("javascript:window.%s;", func_with_args);
        this.webView.post(() -> this.webView.evaluateJavascript(script, null));
    }

    @JavascriptInterface
    public void pin()
    {
        // Round-trip check: the page calls pin and gets pon back.
        jsCall("pon()");
    }

    @JavascriptInterface
    public void onWebMounted()
    {
        // Called once the page is ready. It starts an update check on a background thread, calls
        // zcApi with false where MainActivity passed true, and sends the build serial and version
        // name to startApp as quoted JS strings.
        versionCheck();
        zcApi.setStatusBar(false);
        zcApi.setGestureStatusBar(false);
        jsCall(String.format("startApp('%s', '%s')", zcApi.getBuildSerial(), this.version));
    }

    @JavascriptInterface
    public void checkUpdate()
    {
        versionCheck();
    }

    @JavascriptInterface
    public void openGate(boolean type)
    {
        // Subscribing replaces any earlier door subscriber and clears half-filled readings. Only a
        // reply whose side matches type is routed, with the front going to frontGateStatus and the
        // back to backGateStatus.
        DoorPub.setSubscriber((t, sta) -> {
            if (t != type)
            {
                jsCall("__Error_Happened__('door type error')");
            } else if (type)
            {
                jsCall(String.format("frontGateStatus(%d)", sta));
            } else
            {
                jsCall(String.format("backGateStatus(%d)", sta));
            }
        });
        // The command is sent after subscribing, so a fast reply already has a listener.
        UartUtils.OpenDoor(type);
    }

    @JavascriptInterface
    public void gateStatus(boolean type)
    {
        // Blocks the calling thread, polling every 200 ms until the subscriber clears read or
        // doorStatusTries requests have gone out.
        AtomicBoolean read = new AtomicBoolean(true);
        DoorPub.setSubscriber((t, sta) -> {
            read.set(false);
            if (t != type)
            {
                jsCall("__Error_Happened__('door type error')");
            } else
            {
                jsCall(String.format("gateStatus(%d, %d)", t ? 1 : 0, sta));
            }
        });
        try
        {
            int sequence = 0;
            while (true)
            {
                Thread.sleep(200);
                if (!read.get())
                {
                    return;
                }
                if (sequence == doorStatusTries)
                {
                    break;
                }
                // Alternates the request index, sending 0, 1, 0, 1 for the front and 2, 3, 2, 3
                // for the back, to match the two DoorPub slots and its type < 2 front test.
                UartUtils.DoorStatus((sequence++ % 2) + (type ? 0 : 2));
            }
            // Reached after 20 requests and a final 200 ms wait with no paired answer.
            jsCall("__Error_Happened__('door status timeout')");
        } catch (Exception e)
        {
            jsCall("__Error_Happened__('application sleep error')");
        }
    }

    @JavascriptInterface
    public void lightOn(int nth)
    {
        UartUtils.SwitchLight(nth, true);
    }

    @JavascriptInterface
    public void lightOff(int nth)
    {
        UartUtils.SwitchLight(nth, false);
    }

    @JavascriptInterface
    public void isCupProperlyPlaced(int nth)
    {
        AtomicBoolean read = new AtomicBoolean(true);
        // Clearing the previous flag stops any earlier weight-poll thread at its next wake-up;
        // this call's flag then takes over until WeightPub delivers a settled weight.
        this.weightRead.set(false);
        this.weightRead = read;
        WeightPub.setSubscriber((w) -> {
            read.set(false);
            jsCall(String.format("cupProperlyPlaced(%d)", w));
        });
        new Thread(() -> {
            try
            {
                while (true)
                {
                    Thread.sleep(300);
                    if (!read.get())
                    {
                        return;
                    }
                    // Requests go out every 300 ms, and readings under 20 are discarded, so at
                    // least five polls (about 1.5 s) pass before cupProperlyPlaced fires.
                    UartUtils.ReadWeight(nth);
                }
            } catch (Exception e)
            {
                jsCall("__Error_Happened__('application sleep error')");
            }
        }).start();
    }

    @JavascriptInterface
    public void openGas()
    {
        UartUtils.SwitchGas(true);
    }

    @JavascriptInterface
    public void closeGas()
    {
        UartUtils.SwitchGas(false);
    }

    @JavascriptInterface
    public void openValve(int nth, int micro)
    {
        // micro is sent as two bytes, so only its low 16 bits reach the board.
        UartUtils.OpenValve(nth, micro);
    }

    @JavascriptInterface
    public void closeValve(int nth)
    {
        UartUtils.CloseValve(nth);
    }

    @JavascriptInterface
    public void readSteadyWeight(int nth)
    {
        // Polls the same way as isCupProperlyPlaced but reports through steadyWeight. Both share
        // weightRead, so starting one stops the other's thread.
        final AtomicBoolean read = new AtomicBoolean(true);
        this.weightRead.set(false);
        this.weightRead = read;
        WeightPub.setSubscriber((w) -> {
            read.set(false);
            jsCall(String.format("steadyWeight(%d)", w));
        });
        new Thread(() -> {
            try
            {
                while (true)
                {
                    Thread.sleep(300);
                    if (!read.get())
                    {
                        return;
                    }
                    UartUtils.ReadWeight(nth);
                }
            } catch (Exception e)
            {
                jsCall("__Error_Happened__('application sleep error')");
            }
        }).start();
    }

    @JavascriptInterface
    public void setVolume(int v)
    {
        // Requests above the stream maximum are clamped; for example, 99 with a maximum of 15
        // becomes 15. The level then moves one notch per call without showing volume UI.
        int vol = Math.min(v, this.maxVolume);
        if (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > vol)
        {
            while (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > vol)
            {
                this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
            }
        } else
        {
            while (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < vol)
            {
                this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
            }
        }
    }

    @JavascriptInterface
    public void show()
    {
        // show and hide pass true and false to the same two zcApi calls that MainActivity and
        // onWebMounted use.
        zcApi.setStatusBar(true);
        zcApi.setGestureStatusBar(true);
    }

    @JavascriptInterface
    public void hide()
    {
        zcApi.setStatusBar(false);
        zcApi.setGestureStatusBar(false);
    }

}
