/*
 * Receives the asynchronous OkHttp answer for an update download. It streams the body into
 * update.apk in the public Downloads folder, then hands that path to ApkReady. A failed call or a
 * non-2xx answer is only logged, so ApkReady is never called for it.
 */
package com.evlezo.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Downloader implements Callback
{
    private final String Tag = "下载器";
    private final ApkReady ready;

    public Downloader(ApkReady ready)
    {
        this.ready = ready;
    }

    @Override
    public void onFailure(Call call, IOException e)
    {
        Log.e(Tag, "download failed: " + call.request().url(), e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException
    {
        // A non-2xx code or a missing body ends the download here, before any file is created, so
        // an older update.apk stays as it was. The response is closed because nothing else will
        // consume it.
        if (!response.isSuccessful() || (null == response.body()))
        {
            Log.e(Tag, "download failed: " + call.request().url() + " answered " + response.code());
            response.close();
            return;
        }
        // mkdirs returns false when the folder already exists, so its result is not checked. A
        // fixed file name means each download overwrites the previous one.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File apk = new File(dir, "update.apk");
        // Try-with-resources closes both streams, and closing the body stream also releases the
        // response. If a read or write throws, the IOException leaves onResponse and ApkReady is
        // not called.
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk))
        {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1)
            {
                out.write(buf, 0, n);
            }
        }
        // This runs only after both streams are closed, so the file is complete when the path is
        // handed over.
        ready.onApkReady(apk.getPath());
    }
}
