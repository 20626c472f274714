/*
 * Shows a notification that tracks a file download, then offers the file for installation. The
 * constructor creates the notification channel. notify_progress posts the first notification at 0%
 * and downloads on a new thread into the app's files directory. It updates the same notification
 * id with the percent, then swaps in a tap-to-install intent and also starts the install screen;
 * an IOException turns the notification into a failure note.
 */
package com.solvolia.welcome.untils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A notification with the progress of a download; once done it opens the file for installing.
 */
public class NotifyUtil {
    private static final String CHANNEL = "download";
    private final Context context;
    private final int id;
    private final NotificationManager manager;

    public NotifyUtil(Context context, int id) {
        this.context = context;
        this.id = id;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on. Creating the same channel again on a
        // later construction is harmless.
        if (Build.VERSION.SDK_INT >= 26)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
    }

    /**
     * The sound, vibrate and lights flags are combined into one defaults mask, and any flag set to
     * false adds nothing.
     */
    public void notify_progress(PendingIntent pendingIntent, int smallIcon, int largeIcon, String ticker, String title,
                                String content, boolean sound, boolean vibrate, boolean lights, final String url, final String fileName) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setContentIntent(pendingIntent).setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setTicker(ticker).setContentTitle(title).setContentText(content).setOngoing(true)
                .setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0)
                        | (lights ? Notification.DEFAULT_LIGHTS : 0));
        manager.notify(id, builder.setProgress(100, 0, false).build());
        // OkHttp's execute blocks, so the download runs off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file keeps the given name in the private files directory, and an earlier
                // file with that name is overwritten.
                File file = new File(context.getFilesDir(), fileName);
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    // A non-2xx answer is turned into an IOException so it reaches the same
                    // failure notification.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    // contentLength is -1 when the server gives no length, and the percent then
                    // stays at 0 with an indeterminate bar.
                    long total = response.body().contentLength(), done = 0;
                    int n, last = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // For example, 500,000 of 2,000,000 bytes gives 25. The multiply comes
                            // before the divide so small counts are not lost to integer division.
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            // The notification is reposted only when the whole percent changes,
                            // which limits updates to about 101 instead of one per 8 KB chunk.
                            if (progress != last)
                                manager.notify(id, builder.setProgress(100, last = progress, total <= 0).build());
                        }
                    }
                    // The file is exposed through a FileProvider whose authority is the package
                    // name plus ".fileprovider", and reading it is granted to the installer.
                    // NEW_TASK is needed because the context may not be an Activity.
                    Intent install = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                                    "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The notification is no longer ongoing, so the user can dismiss it. Its
                    // progress bar is removed, and tapping it reopens the installer.
                    manager.notify(id, builder.setOngoing(false).setProgress(0, 0, false).setContentText("下载完成，点击安装")
                            .setContentIntent(PendingIntent.getActivity(context, id, install, PendingIntent.FLAG_UPDATE_CURRENT)).build());
                    context.startActivity(install);
                } catch (IOException e) {
                    // Failure also ends the ongoing state and removes the bar, so the notification
                    // does not stay stuck at a partial percent.
                    manager.notify(id, builder.setOngoing(false).setProgress(0, 0, false).setContentText("下载失败").build());
                }
            }
        }).start();
    }
}
