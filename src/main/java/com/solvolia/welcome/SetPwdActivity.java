/*
 * Changes the signed-in user's password: attemptSetPwd checks the three fields in a fixed order,
 * shows a progress dialog and schedules setPwd one second later through a Handler. setPwd posts
 * the confirmation field to Urls.XGMM and reads a Bean whose code 200 means success. On success
 * the app-wide user is cleared, the logged-out flag is saved in preferences and LoginActivity
 * replaces this screen. Any other code leaves the user on the form with a failure toast.
 */
package com.solvolia.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.solvolia.welcome.app.AppContext;
import com.solvolia.welcome.bean.Bean;
import com.solvolia.welcome.untils.Urls;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class SetPwdActivity extends AppCompatActivity {

    private EditText ypwd,//原密码
            xpwd,//要改之后的密码
            qpwd;//再次填写要改之后的密码
    private Button button;
    private MaterialDialog dialog;
    /**
     * Created while the activity is constructed on the main thread, so setPwdRun runs on the UI
     * thread.
     */
    private Handler handler = new Handler();
    private Runnable setPwdRun = new Runnable() {
        @Override
        public void run() {
            setPwd();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpwd);
        initView();
    }

    private void initView() {
        ypwd = (EditText) findViewById(R.id.setpwd_ypassword);
        xpwd = (EditText) findViewById(R.id.setpwd_xpassword);
        qpwd = (EditText) findViewById(R.id.setpwd_qpassword);
        button = (Button) findViewById(R.id.setpwd_btn);

        Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSetPwd();
            }
        });
    }

    private void attemptSetPwd() {
        // Reset errors.
        ypwd.setError(null);
        xpwd.setError(null);
        qpwd.setError(null);
        // The checks stop at the first failing field, which gets the error text and the focus; no
        // request is sent until all of them pass.
        if (TextUtils.isEmpty(ypwd.getText().toString())) {
            ypwd.setError(getString(R.string.error_pwd_required));
            ypwd.requestFocus();
        } else {
            // The old password is compared on the device with the second comma-separated field
            // saved at login; when nothing is stored, this check is skipped and any non-empty old
            // password passes.
            String userLoginInfo = AppContext.getStringPreference(getBaseContext(), "samonlog", "user");
            if (userLoginInfo != null) {
                String userPwd = userLoginInfo.split(",")[1];
                if (!ypwd.getText().toString().equals(userPwd)) {
                    ypwd.setError(getString(R.string.error_pwd_no));
                    ypwd.requestFocus();
                    return;
                }
            }
            if (TextUtils.isEmpty(xpwd.getText().toString())) {
                xpwd.setError(getString(R.string.error_pwd_required));
                xpwd.requestFocus();
            } else if (TextUtils.isEmpty(qpwd.getText().toString())) {
                qpwd.setError(getString(R.string.error_pwd_required));
                qpwd.requestFocus();
            } else if (ypwd.getText().toString().equals(xpwd.getText().toString())) {
                xpwd.setError(getString(R.string.error_pwd_butong));
                xpwd.requestFocus();
            } else if (!xpwd.getText().toString().equals(qpwd.getText().toString())) {
                xpwd.setError(getString(R.string.error_pwd_xiangtong));
                xpwd.requestFocus();
            } else {
                // Kept in a field so the callbacks in setPwd can dismiss it.
                dialog = new MaterialDialog.Builder(this)
                        .content("正在修改，请稍后")
                        .theme(Theme.LIGHT)
                        .progress(true, 0)
                        .show();
                // The request starts one second after the progress dialog appears.
                handler.postDelayed(setPwdRun, 1000);
            }
        }
    }

    private void setPwd() {
        OkHttpUtils.post().url(Urls.XGMM)
                .addParams("pwd", qpwd.getText().toString()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean bean = Bean.Json2bean(response, Bean.class);
                // Dismissed before the reply is inspected, so a body that gives no Bean closes the
                // dialog without any message.
                dialog.dismiss();
                if (bean != null) {
                    if (bean.getCode() == 200) {
                        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        ((AppContext) getApplicationContext()).setUser(null);//设置全局的user为空即算登出
                        // With this flag set to "true", the re-login in ReportActivity's QR dialog
                        // dismiss handler is skipped.
                        AppContext.saveStringPreference(getApplicationContext(), "samonloginstate", "islogout", "true");
                        startActivity(new Intent(SetPwdActivity.this, LoginActivity.class));
                        // Finishing after starting LoginActivity means going back does not return
                        // to the form.
                        SetPwdActivity.this.finish();
                    } else {
                        ypwd.setError(null);
                        xpwd.setError(null);
                        qpwd.setError(null);
                        Toast.makeText(getApplicationContext(), "修改密码失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so items other than home are also reported as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
