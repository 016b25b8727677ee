/*
 * Runs on the IntentService worker thread: onHandleIntent reads the "url" extra, download streams
 * the HTTP body into update.apk under getFilesDir, and install then opens the package installer on
 * that file. An IOException thrown by download is logged and the partly written file is deleted,
 * so install runs only after a complete 200 response.
 */
package com.solvara.diaoyu.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新apk: downloads the file at extra "url" into the app's files, then opens the installer.
 */
public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null) {
            return;
        }
        // The file name is fixed, so each download overwrites the one before.
        File apkFile = new File(getFilesDir(), "update.apk");
        try {
            download(url, apkFile);
            install(apkFile);
        } catch (IOException e) {
            Log.i(TAG, "download fail " + e.getMessage());
            apkFile.delete();
        }
    }

    private void download(String url, File apkFile) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try {
            // A status other than 200 throws before the file is opened, so the catch in
            // onHandleIntent deletes the file and skips install.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apkFile);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // Both closes sit in a finally, so the file and the stream are also closed when a
                // read or write fails.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void install(File apkFile) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
        } else {
            // Before N the installer reads the path itself, and getFilesDir is private to the app,
            // so the file is made readable by everyone.
            apkFile.setReadable(true, false);
            uri = Uri.fromFile(apkFile);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // A Service has no task of its own, so NEW_TASK is needed; the read grant lets the
        // installer open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
