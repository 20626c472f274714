/*
 * Checks the card number and password fields, posts them to the login URL, and on success stores
 * the login in preferences. It then logs into chat, sets the chat nick and replaces itself with
 * MainActivity. Field checks run before any network call, and only a parsed answer whose code is
 * not 500 counts as success.
 */
package com.solvolia.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.solvolia.welcome.app.AppContext;
import com.solvolia.welcome.app.AppHelper;
import com.solvolia.welcome.bean.Bean;
import com.solvolia.welcome.bean.User;
import com.solvolia.welcome.untils.Urls;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class LoginActivity extends AppCompatActivity {
    private EditText card, pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        card = (EditText) findViewById(R.id.login_card);
        pwd = (EditText) findViewById(R.id.login_pwd);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    /**
     * Old errors are cleared first so a fixed field stops showing its message. Only the first
     * empty field, card before password, gets an error and focus.
     */
    private void attemptLogin() {
        card.setError(null);
        pwd.setError(null);
        if (TextUtils.isEmpty(card.getText().toString())) {
            card.setError(getString(R.string.error_card_required));
            card.requestFocus();
        } else if (TextUtils.isEmpty(pwd.getText().toString())) {
            pwd.setError(getString(R.string.error_pwd_required));
            pwd.requestFocus();
        } else {
            login(card.getText().toString(), pwd.getText().toString());
        }
    }

    /**
     * Both values are final because the asynchronous callback reads them after this method
     * returns.
     */
    private void login(final String username, final String userpwd) {
        OkHttpUtils.post().url(Urls.LOGIN).addParams("card", username).addParams("pwd", userpwd).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Json2bean yields null for a body that is not a JSON object, and that
                        // case is treated as a failure. Any code other than 500, including 0 when
                        // the field is absent, counts as success.
                        User user = Bean.Json2bean(response, User.class);
                        if (user != null && user.getCode() != 500) {
                            // The card number and password are stored as one string joined by a
                            // comma, for example "2017001,abc", in the "samonlog" preferences
                            // file.
                            AppContext.saveStringPreference(getBaseContext(), "samonlog", "user", username + "," + userpwd);
                            AppContext.saveStringPreference(getBaseContext(), "samonloginstate", "islogout", "false");
                            ((AppContext) getApplication()).setUser(user);
                            // The card number doubles as the chat account name.
                            EMChatManager.getInstance().login(username);
                            // This call comes after the chat login because setCurrentUserNick
                            // names the nick by the current chat user.
                            AppHelper.getInstance().getUserProfileManager().setCurrentUserNick(user.getUser_name());
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            // finish removes the login screen, so Back from MainActivity does not
                            // return here.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "登陆失败   用户名密码错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
