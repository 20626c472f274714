/*
 * Shows a download notification when the service gets an intent with a "url" and a "versionName".
 * It builds a PendingIntent that reopens MainActivity, then hands it to NotifyUtil's
 * notify_progress along with the URL and an apk file name.
 */
package com.solvolia.welcome.untils;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.solvolia.welcome.MainActivity;
import com.solvolia.welcome.R;

public class UpdateService extends Service {
    /**
     * Set once per service instance from the uptime clock; the cast to int keeps only the low 32
     * bits of the long.
     */
    private int requestCode = (int) SystemClock.uptimeMillis();
    private float progressint = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may restart a service with a null intent, and then no notification is made.
        if (intent != null) {
            notify_progress(intent.getStringExtra("url"), intent.getStringExtra("versionName"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void notify_progress(String url,String apkName) {
        int android_ticker = R.mipmap.ic_launcher;
        int android_status_bar_icon = R.drawable.ic_action_name;


        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_UPDATE_CURRENT makes a later call with the same request code update the existing
        // PendingIntent's extras rather than create a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(UpdateService.this, requestCode,
                i, PendingIntent.FLAG_UPDATE_CURRENT);
        String ticker = getResources().getString(R.string.app_name)+apkName+" 下载";
        NotifyUtil notify = new NotifyUtil(this, 7);
        // The file name is versionName plus ".apk", so "1.2" gives "1.2.apk".
        notify.notify_progress(contentIntent, android_status_bar_icon, android_ticker,
                ticker, getResources().getString(R.string.app_name)+apkName+" 下载",
                "正在下载中", false, false, false, url,apkName+".apk");
        currentNotify = notify;
    }
    private NotifyUtil currentNotify;



    @Override
    public void onDestroy() {
        super.onDestroy();
    }
 }
