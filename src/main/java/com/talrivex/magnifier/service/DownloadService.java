/*
 * Downloads an APK from the "apk_url" extra into a folder on external storage, reports progress by
 * global broadcasts, then opens the system installer for it. onHandleIntent copies the stream on
 * the IntentService worker and writes the percent into the volatile progress field. A monitor
 * thread, started once the stream is open, reads that field every half second, broadcasts it and
 * carries out the finishing steps. The worker, the monitor and the stop receiver share only the
 * volatile progress and state fields, so one stop broadcast ends both the copy loop and the
 * monitor.
 */
package com.talrivex.magnifier.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import cn.bvin.lib.app.AppManager;

import com.miberio.magnifier.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class DownloadService extends IntentService {
    public static final String ACTION_STOP_DOWNLOAD = "com.talrivex.magnifier.service.ACTION_STOP_DOWNLOAD";
    public static final String ACTION_PROGRESS = "com.talrivex.magnifier.service.ACTION_PROGRESS";

    public static final int STATE_DOWNLOADING = 1;
    /**
     * STATE_IDLE and PROGRESS_ERROR both end up in the state field, because the monitor writes -1
     * into state to leave its loop. Any state other than STATE_DOWNLOADING stops both loops.
     */
    public static final int STATE_IDLE = -3;
    public static final int PROGRESS_ERROR = -1;

    /**
     * Holds 0 to 100 while copying and 100 once the loop ends. 101 means the 100 has already been
     * broadcast and the install comes next, and -1 means failure.
     */
    private volatile int progress = 0;
    private volatile int state = STATE_IDLE;
    private File apkFile;
    private static final int BUFFER_SIZE = 10 * 1024;

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. Setting state to idle stops the read
     * loop in onHandleIntent after its current chunk and ends the monitor loop at its next check.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_STOP_DOWNLOAD)) {
                state = STATE_IDLE;
            }
        }
    };
    /**
     * Each pass sleeps 500 ms, broadcasts the current progress and file path, and only then acts
     * on the value, so receivers see 100 or -1 before the install or stop happens. After a
     * finished copy, the first pass sends 100 and sets 101, and the next pass sends 101 and
     * installs.
     */
    private void startProgressMonitor() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                while(state == STATE_DOWNLOADING) {

                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.setAction(ACTION_PROGRESS);
                    intent.putExtra("progress", progress);
                    intent.putExtra("apkname", apkFile.toString());
                    sendBroadcast(intent);
                    if (progress == PROGRESS_ERROR) {
                        // Writing -1 into state fails the while check, so this thread broadcasts
                        // an error only once.
                        state = PROGRESS_ERROR;
                    } else if (progress == 100) {
                        progress = 101;
                    } else if (progress == 101 && state == STATE_DOWNLOADING) {
                        // An archive that can't be read or whose signatures differ sets progress
                        // to -1, and the continue skips the install. The next pass broadcasts -1
                        // and ends the loop.
                        if (!hasSameSignature(apkFile)) {
                            Logger.debug("apk signature mismatch: " + apkFile.toString());
                            progress = PROGRESS_ERROR;
                            continue;
                        }
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        //设置 权限
                        String[] command = { "chmod", "644", apkFile.toString() };
                        ProcessBuilder builder = new ProcessBuilder(command);
                        try {
                            builder.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        intent2.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        Logger.debug("install>>>>>>>" + apkFile.getName() +"\n------" + apkFile.toString());
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent2.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(intent2);
                        // Once the installer is launched, the loop ends and the whole app is
                        // closed through AppManager.
                        state = STATE_IDLE;
                        AppManager.getInstance().exitApp(getApplicationContext());
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Returns true only when the archive carries signatures and its signature array equals,
     * element by element and in order, that of this installed package. An archive that can't be
     * parsed, or a missing own package, gives false.
     */
    private boolean hasSameSignature(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_STOP_DOWNLOAD);
        registerReceiver(stopReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stopReceiver);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String apk_url = intent.getStringExtra("apk_url");
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            URL url = new URL(apk_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // Identity encoding keeps the body uncompressed, so the length read below matches the
            // bytes copied.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            // The length is -1 when the server sends none. Progress then stays at its last value
            // until the 100 set after the loop.
            long length = conn.getContentLength();
            long downLoadFileSize = 0;
            is = conn.getInputStream();
            File file = null;
            // If external storage isn't mounted, file stays null, and new File(null, name)
            // resolves relative to the process working directory.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdCardDir = Environment.getExternalStorageDirectory();
                String path = sdCardDir.getAbsolutePath() + "/com.qht.qht_Downloads";
                file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            // The name is everything after the last slash, query string included. A URL ending in
            // /files/app.apk saves as app.apk.
            String[] append = apk_url.split("/");
            String fileName = append[append.length - 1];
            apkFile = new File(file, fileName);

            fos = new FileOutputStream(apkFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            int readSize;
            // state must be set before the monitor starts; otherwise its while check fails at once
            // and the thread exits.
            state = STATE_DOWNLOADING;
            startProgressMonitor();
            while ((readSize = is.read(buffer)) != -1 && (state == STATE_DOWNLOADING)) {
                downLoadFileSize += readSize;
                fos.write(buffer, 0, readSize);
                if (length > 0) {
                    // The multiplication happens in long before dividing, which avoids int
                    // overflow. For 500,000 of 2,000,000 bytes: 50,000,000 / 2,000,000 = 25.
                    progress =(int) ((downLoadFileSize * 100) / length);
                }
            }
            // Also reached when a stop broadcast ends the loop early. With state no longer
            // downloading, the monitor skips the install branch and exits.
            progress = 100;
        } catch (Exception e) {
            // Failures before the monitor starts, such as a bad URL or a failed connect or open,
            // are reported only by this broadcast. apkname is null if the file was not yet named.
            progress = PROGRESS_ERROR;
            Intent intent2 = new Intent();
            intent2.setAction(ACTION_PROGRESS);
            intent2.putExtra("progress", progress);
            intent2.putExtra("apkname", apkFile != null ? apkFile.toString() : null);
            sendBroadcast(intent2);
            Logger.debug("download apk file error" + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
