/*
 * Downloads the file named in the start intent into a "Project" folder on external storage, shows
 * its progress in a notification, and opens the package installer when the name ends in ".apk".
 * onStart passes the URL and name to toUpdate, whose background task builds the notification and
 * starts DownloadThread. That thread starts a one-second Timer running myTask, then streams the
 * body in startDownload. startDownload updates currentSize and maxSize. myTask turns them into
 * progress and posts message 0 (redraw) or 1 (finished) to the handler, which runs on the main
 * thread.
 */
package com.beltevan.jiuze.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.tools.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class AppUpdateService extends Service {
    // 文件存储
    private File file = null;
    // notif升級
    private NotificationManager nManager = null;
    /**
     * Built in the background task; its RemoteViews holds the percentage text and progress bar
     * that handler message 0 redraws under notification id 0.
     */
    private Notification notf = null;
    // 下载地址
    private String address;
    /**
     * Saved under the Project folder; its extension also decides whether the installer is opened.
     */
    private String fileName;
    private Handler handler;

    /**
     * Percentage from 0 to 100, written by myTask on the timer thread and read by the handler when
     * redrawing.
     */
    private int progress = 0;

    // 总的文件长度
    private long maxSize = 0;

    /**
     * Bytes saved so far, read back from the file's length after each chunk.
     */
    private long currentSize = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service only works through start intents.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A restarted service can be handed a null intent; then nothing is downloaded.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Needs the extras "url" and "fileName".
            this.toUpdate(bundle.getString("url"), bundle.getString("fileName"));
        }
    }

    private void toUpdate(final String url, final String fileName) {
        // The task only prepares the notification and starts the download thread, so
        // doInBackground returns at once.
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                Intent i = new Intent();
                PendingIntent pI = PendingIntent
                        .getActivity(AppUpdateService.this, 0, i, 0);
                nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notf = new Notification();
                notf.icon = R.drawable.ic_launcher;
                notf.tickerText = getString(R.string.app_updateing);
                notf.contentView = new RemoteViews(getPackageName(),
                        R.layout.dialog_notifupdate);
                notf.contentIntent = pI;
                new DownloadThread().start();
                return null;
            }
        };
        task.execute("");
        address = url;
        this.fileName = fileName;
        // The Handler binds to the looper of the thread calling toUpdate (the main thread, via
        // onStart), so the Toast, notification and install calls run there and not on the timer
        // thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (notf != null) {
                            notf.contentView.setTextViewText(
                                    R.id.content_view_text1, progress + "%");// 设置百分比
                            notf.contentView.setProgressBar(
                                    R.id.content_view_progress, 100, progress, false);
                            nManager.notify(0, notf);
                        }
                        break;
                    // Sent once, when the timer sees 100% or a negative percentage.
                    case 1:
                        Toast.makeText(AppUpdateService.this, getString(R.string.download_suc),
                                Toast.LENGTH_SHORT).show();
                        // 判断是否apk文件
                        if (fileName.substring(fileName.lastIndexOf("."), fileName.length()).equals(".apk")) {
                            // 下载完成，进行安装
                            Intent install = new Intent();
                            // Starting an activity from a Service context requires a new task.
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            install.setAction("android.intent.action.VIEW");
                            install.setDataAndType(
                                    Uri.fromFile(file),
                                    "application/vnd.android.package-archive");
                            startActivity(install);
                        } else {
                            System.out.println("不是apk文件");
                        }
                        // Removes the progress notification once the download is reported
                        // finished.
                        nManager.cancel(0);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private Timer timer;

    /**
     * Runs every second: recomputes progress and posts it, then stops itself at 100%.
     */
    class myTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            // maxSize stays -1 while a download of unknown length runs (the percentage stays 0),
            // and is set to the file's size once the whole body is saved.
            if (maxSize > 0) {
                // For example, 512000 of 1024000 bytes gives 0.5 * 100 = 50.
                progress = (int) (((double) currentSize / maxSize) * 100);
                Logger.i("AppUpdateService", "currentSize:" + currentSize + ",maxSize:" + maxSize);
                if (progress < 0) {
                    timer.cancel();
                    handler.sendEmptyMessage(1);
                }
            }
            msg.what = 0;
            msg.obj = progress;
            handler.sendMessage(msg);
            // Message 0 goes out first, so 100% is drawn before the finish message; cancelling the
            // timer keeps message 1 from being sent twice.
            if (progress == 100) {
                timer.cancel();
                handler.sendEmptyMessage(1);
            }
        }
    }

    class DownloadThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The timer starts before the connection, so the first tick reports 0% straight away.
            timer = new Timer();
            timer.schedule(new myTask(), 0, 1000);
            progress = 0;
            try {
                startDownload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startDownload() {
        try {
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            // 设置URLConnection的参数
            conn.setRequestMethod("GET");
            // Only the connect step has a 10-second limit; reads have none set here.
            conn.setConnectTimeout(10 * 1000);
            conn.connect();
            System.out.println("responseCode:" + conn.getResponseCode());
            // 得到输入流
            InputStream is = conn.getInputStream();
            // getContentLength gives -1 when the server sends no length.
            maxSize = conn.getContentLength();
            File dir = new File(
                    Environment.getExternalStorageDirectory() + "/Project");
            file = dir;
            if (!file.exists()) {
                file.mkdirs();
            }
            File target = new File(dir, fileName);
            // Names such as "../x" resolve outside the folder and are rejected; the IOException
            // goes to the catch below.
            if (!target.getCanonicalPath().startsWith(
                    dir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            file = target;
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];

            // Shows the notification before the first byte arrives.
            nManager.notify(0, notf);
            int count = -1;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
                // For example, after three full 1024-byte chunks this reads 3072.
                currentSize = file.length();
            }
            fos.close();
            is.close();
            // With an unknown length, setting maxSize to the saved size makes the next tick
            // compute 100%.
            if (maxSize < 0) {
                maxSize = currentSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Stops further ticks, so no finish message is sent after a failure.
            timer.cancel();
            timer = null;

            nManager.cancel(0);// 拿掉通知
            // This worker thread has no looper, and a Toast needs one; loop() then blocks the
            // thread from here on.
            Looper.prepare();
            Toast.makeText(AppUpdateService.this,
                    getString(R.string.service_no_action), Toast.LENGTH_SHORT)
                    .show();
            Looper.loop();
        }
    }

}
