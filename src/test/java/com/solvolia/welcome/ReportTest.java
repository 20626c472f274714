/*
 * Covers the registration and account screens for student and staff users. Users switch by logging
 * in through `LoginActivity` and waiting on `AppContext`'s current user and type, which persist
 * between steps. A student sees their status and a QR code of their card number. Staff confirm a
 * student's registration through `NewStudentInfo`, look students up from the main menu and change
 * their password in `SetPwdActivity`. Toast text and field errors serve as the observable results.
 */
package com.solvolia.welcome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solvolia.welcome.bean.Bean;
import com.solvolia.welcome.bean.NewStudent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ReportTest extends AppTest {
    private static void loggedIn(String card, String pwd) throws Exception {
        login(card, pwd);
        until(() -> app().getCurrentUser() != null);
        // The intent started by a successful login is consumed, so later `nextStarted()` calls
        // only see intents the test itself causes.
        nextStarted();
    }

    @Test
    public void myRegistrationShowsDetailsAndTheQrCode() throws Exception {
        loggedIn("20260001", "123456");
        final ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // The title is the user's name followed by their status in brackets, here not yet
        // registered.
        assertEquals("张三(未报到)", report.getTitle().toString());
        assertEquals(4, ((ListView) report.findViewById(R.id.activity_userinfo_listview)).getAdapter().getCount());
        // Students get no set-password menu item.
        assertNull(((android.support.v7.widget.Toolbar) report.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_setpwd));
        report.findViewById(R.id.fab).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        Bitmap code = ((BitmapDrawable) ((ImageView) dialog.getCustomView().findViewById(R.id.dialog_twocode_img)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied row by row into one array of width times height
        // entries for ZXing. ZXing binarizes them and decodes the QR code, which must read back
        // the card number.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals("20260001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

        Intent intent = new Intent().putExtra("newstudent", Bean.Json2bean(
                "{\"xh\":\"20260001\",\"tzsbh\":\"T0001\",\"isReport\":0}", NewStudent.class));
        login("t001", "654321");
        // Waiting on user type 2 confirms the staff login has replaced the student.
        until(() -> app().getCurrentUser().getUser_type() == 2);
        Robolectric.buildActivity(NewStudentInfo.class, intent).setup().get().findViewById(R.id.newstudent_enterreport).performClick();
        // The expected success toast ends with a space.
        until(() -> "报到成功 ".equals(ShadowToast.getTextOfLatestToast()));
        login("20260001", "123456");
        // The student logs back in (user type 1) before the dialog closes.
        until(() -> app().getCurrentUser().getUser_type() == 1);
        dialog.dismiss();
        // After the dialog is dismissed, the title must change to the registered status.
        until(() -> "张三(已报到)".equals(report.getTitle().toString()));
    }

    @Test
    public void staffGetTheSetPasswordMenuAndNoQrCode() throws Exception {
        loggedIn("t001", "654321");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // For staff, the QR-code button is gone and the set-password item opens `SetPwdActivity`.
        assertEquals(View.GONE, report.findViewById(R.id.fab).getVisibility());
        report.onOptionsItemSelected(((android.support.v7.widget.Toolbar) report.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_setpwd));
        assertEquals(SetPwdActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static String attempt(SetPwdActivity activity, String old, String pwd, String again) {
        // The fields are old password, new password and confirmation, filled in that order.
        int[] ids = {R.id.setpwd_ypassword, R.id.setpwd_xpassword, R.id.setpwd_qpassword};
        String[] values = {old, pwd, again};
        for (int i = 0; i < 3; i++) ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        activity.findViewById(R.id.setpwd_btn).performClick();
        // Fields are checked in the same order, so only the first field carrying an error is
        // reported, as id, colon, error. Null means no field has an error.
        for (int id : ids) {
            CharSequence error = ((EditText) activity.findViewById(id)).getError();
            if (error != null) return id + ":" + error;
        }
        return null;
    }

    @Test
    public void changePasswordChecksEachFieldThenChangesIt() throws Exception {
        loggedIn("t001", "654321");
        SetPwdActivity activity = Robolectric.buildActivity(SetPwdActivity.class).setup().get();
        // Each case breaks one rule: empty old password, wrong old password, empty new, empty
        // confirmation, new equal to old, and the two new entries differing. Errors land on the
        // field named in each expectation.
        assertEquals(R.id.setpwd_ypassword + ":密码不能为空", attempt(activity, "", "a", "a"));
        assertEquals(R.id.setpwd_ypassword + ":原密码错误", attempt(activity, "x", "a", "a"));
        assertEquals(R.id.setpwd_xpassword + ":密码不能为空", attempt(activity, "654321", "", "a"));
        assertEquals(R.id.setpwd_qpassword + ":密码不能为空", attempt(activity, "654321", "a", ""));
        assertEquals(R.id.setpwd_xpassword + ":新密码须与原密码不同", attempt(activity, "654321", "654321", "654321"));
        assertEquals(R.id.setpwd_xpassword + ":两次输入的新密码不一致", attempt(activity, "654321", "a", "b"));
        assertNull(attempt(activity, "654321", "abc", "abc"));
        // A successful change logs the user out, shows a toast and returns to the login screen.
        until(() -> app().getCurrentUser() == null);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login("t001", "654321");
        // The old password is now refused, and the new one logs in.
        until(() -> "登陆失败   用户名密码错误".equals(ShadowToast.getTextOfLatestToast()));
        login("t001", "abc");
        until(() -> app().getCurrentUser() != null);
    }

    @Test
    public void staffLookUpAStudentAndConfirmTheRegistration() throws Exception {
        loggedIn("t001", "654321");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_newstudent));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming an empty lookup only sets an error on the input field.
        assertNotNull(dialog.getInputEditText().getError());
        dialog.getInputEditText().setText("nobody");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> "查无此学生".equals(ShadowToast.getTextOfLatestToast()));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_newstudent));
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("20260002");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        final Intent[] started = new Intent[1];
        // A one-element array holds the intent because the lambda can only capture effectively
        // final variables.
        until(() -> (started[0] = nextStarted()) != null);
        Intent intent = started[0];
        NewStudentInfo info = Robolectric.buildActivity(NewStudentInfo.class, intent).setup().get();
        assertEquals("王芳", ((android.widget.TextView) info.findViewById(R.id.newstudent_name)).getText().toString());
        info.findViewById(R.id.newstudent_enterreport).performClick();
        // This staff user may not confirm a student from another department.
        until(() -> "非本院系学生".equals(ShadowToast.getTextOfLatestToast()));

        // Each pair is a student number and the toast expected when confirming it: already
        // registered, or a server error for an unknown number.
        String[][] answers = {{"20260003", "报到失败 该学生已经报到"}, {"nobody", "报到失败 服务器发生错误"}};
        for (String[] answer : answers) {
            // The same intent is reused with its `newstudent` extra replaced, so each round builds
            // a new screen for a different student.
            intent.putExtra("newstudent", Bean.Json2bean("{\"xh\":\"" + answer[0] + "\",\"isReport\":0}", NewStudent.class));
            Robolectric.buildActivity(NewStudentInfo.class, intent).setup().get().findViewById(R.id.newstudent_enterreport).performClick();
            until(() -> answer[1].equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
