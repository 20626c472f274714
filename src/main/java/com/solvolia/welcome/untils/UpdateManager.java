/*
 * Checks a remote update endpoint and offers a newer build of the app. `checkAppUpdate` posts to
 * the update URL and reads the JSON reply's `versionCode`. If that number is higher than the
 * installed one, it shows a dialog. Its confirm button hands the download URL and version name to
 * `UpdateService`. The `isShowMsg` flag decides whether the user sees toasts when the check fails
 * or finds nothing new, so a background check can run silently.
 */
package com.solvolia.welcome.untils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * Asks the server for the newest version and offers it when it is newer than the installed one.
 */
public class UpdateManager {
    /**
     * Built eagerly when the class loads; the class has no fields, so sharing one instance carries
     * no state between calls.
     */
    private static final UpdateManager updateManager = new UpdateManager();

    public static UpdateManager getUpdateManager() {
        return updateManager;
    }

    /**
     * With `isShowMsg` false, the only visible result is the update dialog; both outcome toasts
     * are suppressed.
     */
    public void checkAppUpdate(final Context context, final boolean isShowMsg) {
        OkHttpUtils.post().url(Urls.UPDATE_URL).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (isShowMsg)
                    Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject update = new JSONObject(response);
                    // The flag value 0 asks for no extra package details, since only `versionCode`
                    // is needed; a missing package lands in the catch below.
                    int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // The comparison is strict, so an equal code counts as up to date. For
                    // example, installed 5 and server 6 shows the dialog, while server 5 only
                    // toasts. `getInt` and `getString` throw when a key is missing, but
                    // `optString` gives an empty log instead.
                    if (update.getInt("versionCode") > current)
                        showUpdateDialog(context, update.getString("versionName"), update.getString("url"), update.optString("log"));
                    else if (isShowMsg)
                        Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    // A bad reply or a failed package lookup goes through the same path as a
                    // network error, so it toasts only when `isShowMsg` is set.
                    onError(null, e, id);
                }
            }
        });
    }

    private void showUpdateDialog(final Context context, final String versionName, final String url, String log) {
        new MaterialDialog.Builder(context)
                .title("发现新版本 " + versionName)
                .content(log)
                .positiveText("立即更新")
                .negativeText("以后再说")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The download URL and version name travel to the service as intent extras
                        // under these keys.
                        Intent intent = new Intent(context, UpdateService.class);
                        intent.putExtra("url", url);
                        intent.putExtra("versionName", versionName);
                        context.startService(intent);
                    }
                })
                .show();
    }
}
