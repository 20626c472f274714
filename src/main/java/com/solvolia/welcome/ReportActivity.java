/*
 * Shows the signed-in user's profile in a list, titles the screen with the user's name and report
 * state, and for users whose type is not 2 offers a floating button that displays a QR code of
 * getUser_zch(). onCreate builds the views first, then initData fills the list from AppContext's
 * current user and, for a user not yet reported, asks Urls.GETXSXX for the student record to
 * refresh the title. Closing the QR dialog logs in again with the credentials stored in
 * preferences and replaces the app's current user. Type-2 users get a menu leading to
 * SetPwdActivity instead.
 */
package com.solvolia.welcome;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.solvolia.welcome.adapter.UserInfoAdapter;
import com.solvolia.welcome.app.AppContext;
import com.solvolia.welcome.bean.Bean;
import com.solvolia.welcome.bean.NewStudent;
import com.solvolia.welcome.bean.User;
import com.solvolia.welcome.untils.Urls;
import com.solvolia.welcome.view.MyListview;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ReportActivity extends AppCompatActivity {

    private UserInfoAdapter adapter;
    /**
     * Filled by a UserInfoAdapter in initData.
     */
    private MyListview listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initView();
        initData();


    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        listView = (MyListview) findViewById(R.id.activity_userinfo_listview);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Type-2 users never see the QR button; its listener is still attached but cannot be
        // clicked while hidden.
        if (((AppContext) getApplication()).getCurrentUser().getUser_type() == 2)
            fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MaterialDialog dialog = new MaterialDialog.Builder(ReportActivity.this)
                        .title(((AppContext) getApplication()).getCurrentUser().getUser_name())
                        .customView(R.layout.dialog_twocode, true)
                        .theme(Theme.LIGHT)
                        .build();
                // Log in again with the saved credentials to refresh the user once the QR code dialog closes
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Boolean.valueOf treats anything other than "true" (ignoring case),
                        // including null, as false, so the re-login runs unless the logged-out
                        // flag saved by SetPwdActivity is present.
                        String logoutinfo = AppContext.getStringPreference(getApplication(), "samonloginstate", "islogout");
                        if (!Boolean.valueOf(logoutinfo)) {
                            String userLoginInfo = AppContext.getStringPreference(getApplication(), "samonlog", "user");
                            if (userLoginInfo != null) {
                                // The saved entry is split on commas; field 0 is the name and
                                // field 1 the password, and an entry with fewer than two fields is
                                // skipped.
                                String[] userLoginFields = userLoginInfo.split(",");
                                if (userLoginFields != null && userLoginFields.length > 1) {
                                    String userName = userLoginFields[0];
                                    String pwd = userLoginFields[1];
                                    login(userName, pwd);
                                }
                            }
                        }

                    }
                });
                // The launcher icon is passed to Bean.createCode along with getUser_zch() as a
                // string.
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                try {
                    Bitmap bt = Bean.createCode(ReportActivity.this, ((AppContext) getApplication()).getCurrentUser().getUser_zch() + "", logo, BarcodeFormat.QR_CODE);
                    ImageView imageView = (ImageView) dialog.getCustomView().findViewById(R.id.dialog_twocode_img);
                    imageView.setImageBitmap(bt);
                    // The dialog is shown only after its image is set; if encoding throws
                    // WriterException it is never shown, so its dismiss listener never runs.
                    dialog.show();
                } catch (WriterException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    private void login(String card, String pwd) {
        // Failures are ignored and leave the current user unchanged.
        OkHttpUtils.post().url(Urls.LOGIN).addParams("card", card).addParams("pwd", pwd).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                final User user = Bean.Json2bean(response, User.class);
                // When Json2bean returns null, neither the title nor the current user changes.
                if (user != null) {

                    // Only the reported case updates the title; a user who is still unreported
                    // keeps the existing title.
                    if (user.getIsReport() == 1)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTitle(user.getUser_name() + "(已报到)");
                            }
                        });
                    ((AppContext) getApplication()).setUser(user);


                }

            }
        });
    }

    private void initData() {
        User user = ((AppContext) getApplication()).getCurrentUser();
        if (user != null) {
            adapter = new UserInfoAdapter(this, user);
            listView.setAdapter(adapter);
            // A reported user needs no server lookup; an unreported one shows the not-reported
            // title until getData's reply replaces it.
            if (user.getIsReport() == 1)
                setTitle(user.getUser_name() + "(已报到)");
            else {
                setTitle(user.getUser_name() + "(未报到)");
                getData(user.getUser_id(), user.getUser_zch(), user.getUser_type());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (((AppContext) getApplication()).getCurrentUser().getUser_type() == 2)
            getMenuInflater().inflate(R.menu.userinfo_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_setpwd:
                startActivity(new Intent(this, SetPwdActivity.class));
                // This screen closes after opening SetPwdActivity, so going back from there does
                // not return here.
                finish();
                break;
        }
        return true;
    }

    /**
     * Sends the user's id as uid and getUser_zch() as id; a reply other than the literal "error"
     * is parsed as a NewStudent, whose isReport of 0 or 1 picks the title suffix, while any other
     * value leaves the title alone.
     */
    private void getData(int uid, String id, int usertype) {
        OkHttpUtils
                .post()
                .url(Urls.GETXSXX)
                .addParams("pwd", "YOUR_API_PASSWORD")
                .addParams("uid", "" + uid)
                .addParams("id", "" + id)
                .addParams("usertype", "" + usertype).build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!response.equals("error")) {
                            NewStudent student = Bean.Json2bean(response, NewStudent.class);
                            if (student != null)
                                switch (student.getIsReport()) {
                                    case 0:
                                        setTitle(student.getXm() + "(未报到)");
                                        break;
                                    case 1:
                                        setTitle(student.getXm() + "(已报到)");
                                        break;
                                }
                        }
                    }
                });
    }
}
