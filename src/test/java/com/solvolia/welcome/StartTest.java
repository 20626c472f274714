package com.solvolia.welcome;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easemob.chat.EMChatManager;
import com.solvolia.welcome.app.AppContext;
import com.solvolia.welcome.untils.UpdateManager;
import com.solvolia.welcome.untils.UpdateService;
import com.solvolia.welcome.untils.Urls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    private SplashActivity startWithSaved(String user) {
        // Logs the chat side in as the same card number first, so it already holds that user's
        // groups and messages when the activity starts.
        EMChatManager.getInstance().login("20260001");
        // The saved value is the card number and password joined by a comma, the same form
        // logInChecksFieldsAndLogsIn expects a successful login to store.
        AppContext.saveStringPreference(RuntimeEnvironment.getApplication(), "samonlog", "user", user);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // whatever those callbacks start is already under way when the test begins to wait.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void splashLogsInAgainShowsThePictureAndGoes() throws Exception {
        final SplashActivity splash = startWithSaved("20260001,123456");
        // All three must hold together: the go button shown, a logged-in user and the welcome
        // picture saved, since each arrives separately.
        until(() -> splash.findViewById(R.id.splash_gobtn).getVisibility() == View.VISIBLE && app().getCurrentUser() != null
                && AppContext.getStringPreference(splash, "welcome", "png") != null);
        assertEquals("张三", app().getCurrentUser().getUser_name());
        // The stored picture is a full address, Urls.IMAGE_URL followed by the served path, not
        // the bare path.
        assertEquals(Urls.IMAGE_URL + "/upload/kjdh/0/1.jpg", AppContext.getStringPreference(splash, "welcome", "png"));
        splash.findViewById(R.id.splash_gobtn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void splashSendsARefusedUserToLogIn() throws Exception {
        startWithSaved("20260001,wrong");
        // Any toast is taken as the sign that the refusal has been handled; its text is not
        // checked here.
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(app().getCurrentUser());
    }

    @Test
    public void logInChecksFieldsAndLogsIn() throws Exception {
        // An empty password must leave an error on the password field, which is checked straight
        // away without waiting.
        LoginActivity empty = login("20260001", "");
        assertNotNull(((EditText) empty.findViewById(R.id.login_pwd)).getError());
        login("20260001", "bad");
        // The exact toast text is compared, so a changed message string in the app breaks this
        // wait.
        until(() -> "登陆失败   用户名密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app().getCurrentUser());

        login("20260001", "123456");
        until(() -> app().getCurrentUser() != null);
        assertEquals("20260001,123456", AppContext.getStringPreference(app(), "samonlog", "user"));
        // A successful login also logs the chat side in under the card number alone.
        assertEquals("20260001", EMChatManager.getInstance().getCurrentUser());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void updateIsOfferedOnlyWhenNewer() throws Exception {
        // An activity is used as context because the update check may show a dialog, and a dialog
        // needs an activity.
        Context context = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdateManager.getUpdateManager().checkAppUpdate(context, false);
        until(() -> ShadowDialog.getLatestDialog() != null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Pressing the positive button is expected to start UpdateService carrying the offered
        // version name, here "1.1".
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("1.1", service.getStringExtra("versionName"));

        // Raising the installed version code to 2 makes the same served version no longer count as
        // newer.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
        // With true, an up-to-date result is reported by a toast, which the test waits for.
        UpdateManager.getUpdateManager().checkAppUpdate(context, true);
        until(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updateServiceDownloadsWithProgressAndOffersTheInstall() throws Exception {
        Intent intent = new Intent().putExtra("url", Urls.IMAGE_URL + "/upload/welcome.apk").putExtra("versionName", "1.1");
        // A second start arrives with a null intent and start id 2 while the first download runs,
        // and the first download must still finish.
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get().onStartCommand(null, 0, 2);
        final NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 7 is the one whose text turns to the finished message once the download
        // completes.
        until(() -> "下载完成，点击安装".equals(shadowOf(manager).getNotification(7).extras.getString(Notification.EXTRA_TEXT)));
        // The file is named after the version name, and 22 is the length the served welcome.apk is
        // expected to have.
        assertEquals(22, new File(app().getFilesDir(), "1.1.apk").length());
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }
}
