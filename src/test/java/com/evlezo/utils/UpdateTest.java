/*
 * Drives JsBridge.checkUpdate against a local MockWebServer, which answers queued responses in
 * order. A version answer with status true and a version code the app accepts as newer leads to a
 * download into Downloads/update.apk. If the file's signature matches the installed package,
 * com.zc.InstallApk is broadcast with the path. A wrong signature, the current version, status
 * false, or a failed download must each end without an install, and the test checks this through
 * logs, requests and broadcasts.
 */
package com.evlezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.Environment;
import android.webkit.WebView;

import com.evlezo.BuildConfig;
import com.zcapi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The version server is a local one; JsBridge gets its address in place of R.string.version_url. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private JsBridge bridge;
    private File apk;

    @Before
    public void setUp() throws Exception {
        // The server must be started before url() is called below.
        server.start();
        app = RuntimeEnvironment.getApplication();
        AudioManager audio = app.getSystemService(AudioManager.class);
        zcapi api = new zcapi();
        // Gives zcapi the application context, so its install broadcast lands on the app the test
        // inspects.
        api.getContext(app);
        bridge = new JsBridge(new WebView(app), server.url("/version").toString(), api, app, audio,
                audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // The same folder and name that Downloader writes to.
        apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        // Gives the installed package the signature "c0ffee". A downloaded archive is accepted
        // only if its signature matches this one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.evlezo").signatures =
                new Signature[]{new Signature("c0ffee")};
    }

    @After
    public void tearDown() throws Exception {
        UartUtils.close();
        server.shutdown();
    }

    private void versionServerSays(boolean status, int ver) {
        // The answer's url points back at this server's /app.apk, so the download request also
        // shows up in takeRequest.
        server.enqueue(new MockResponse().setBody(String.format(
                "{\"status\": %b, \"data\": {\"ver\": %d, \"name\": \"v2023.12.28-01\", \"url\": \"%s\"}}",
                status, ver, server.url("/app.apk"))));
    }

    private void apkSignedBy(String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.evlezo";
        info.signatures = new Signature[]{new Signature(signature)};
        // Makes the package manager report this signature for the file at the download path.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
    }

    private Intent install(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // do-while checks at least once, so install(0) looks at the broadcasts already sent
        // without waiting.
        do {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if ("com.zc.InstallApk".equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void awaitLog(String tag, String start) throws InterruptedException {
        // Polls for up to 250 × 20 ms, about 5 s, and matches on the message prefix only.
        for (int i = 0; i < 250; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith(start)) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no log: " + start);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // 23122801 is a version code the app treats as newer. The second queued response is the
        // APK body.
        versionServerSays(true, 23122801);
        server.enqueue(new MockResponse().setBody("APK"));
        apkSignedBy("c0ffee");
        bridge.checkUpdate();
        Intent install = install(5000);
        assertNotNull(install);
        assertEquals(apk.getPath(), install.getStringExtra("path"));
        assertTrue(install.getBooleanExtra("mode", false));
        assertEquals("APK", new String(Files.readAllBytes(apk.toPath())));
        // Requests come in order: the version query first, then the download.
        assertEquals("/version", server.takeRequest().getPath());
        assertEquals("/app.apk", server.takeRequest().getPath());
    }

    @Test
    public void nothingIsInstalledWithoutANewerSignedApk() throws Exception {
        versionServerSays(true, 23122801);
        server.enqueue(new MockResponse().setBody("APK"));
        apkSignedBy("badbad");
        bridge.checkUpdate();
        // The download completes, but its signature "badbad" differs from the installed "c0ffee",
        // so the bridge logs the rejection and does not install.
        awaitLog("桥接器", "update rejected");

        versionServerSays(true, BuildConfig.VERSION_CODE);
        versionServerSays(false, 23122801);
        bridge.checkUpdate();
        bridge.checkUpdate();
        // Four requests in total: the version and download from the first part, then one version
        // query for each of the two checks. The current version code and status false both stop
        // before downloading, so no fifth request comes.
        for (int i = 0; i < 4; i++) {
            assertNotNull(server.takeRequest(2, TimeUnit.SECONDS));
        }
        assertNull("no download", server.takeRequest(500, TimeUnit.MILLISECONDS));

        // With the old file deleted, a 404 leaves no file behind, because Downloader returns
        // before creating it.
        apk.delete();
        versionServerSays(true, 23122801);
        server.enqueue(new MockResponse().setResponseCode(404));
        bridge.checkUpdate();
        awaitLog("下载器", "download failed");
        assertFalse(apk.exists());
        assertNull(install(0));
    }
}
