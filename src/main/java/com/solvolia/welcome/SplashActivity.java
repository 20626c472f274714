/*
 * Runs the launch screen: it starts an update check, preloads chat data, tries an automatic login
 * and then reveals the welcome image. With a network connection, a background thread loads groups
 * and conversations for a logged-in chat user and refreshes each conversation's group from the
 * server. It then signals the main thread, which posts autoLoginRun after one second; offline,
 * that post happens directly. autoLoginRun either calls login or goes to getADV, and login ends in
 * getADV or in LoginActivity. getADV reveals the image and then shows the button that leads to
 * MainActivity.
 */
package com.solvolia.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.squareup.picasso.Picasso;
import com.solvolia.welcome.app.AppContext;
import com.solvolia.welcome.app.AppHelper;
import com.solvolia.welcome.bean.Bean;
import com.solvolia.welcome.bean.User;
import com.solvolia.welcome.bean.Welcome;
import com.solvolia.welcome.untils.UpdateManager;
import com.solvolia.welcome.untils.Urls;
import com.solvolia.welcome.untils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

public class SplashActivity extends AppCompatActivity {
    ImageView imageView;
    Button gobutton;
    /**
     * Posts autoLoginRun on the main thread; onDestroy removes it from this same handler, so both
     * must keep using this instance.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // 检查版本更新
        UpdateManager.getUpdateManager().checkAppUpdate(SplashActivity.this, false);
        imageView = (ImageView) findViewById(R.id.splash_img);
        gobutton = (Button) findViewById(R.id.splash_gobtn);
        gobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click for which Utils.isFastClick() returns true is ignored; otherwise
                // MainActivity opens and the splash finishes, leaving the back stack.
                if (Utils.isFastClick()) {
                } else {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }
            }
        });

        // 这里写线程用于读取用户数据和群组信息
        final Handler launchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // launchHandler is built in onCreate with no Looper, so it binds to the main
                // looper and this runs on the UI thread even though the message comes from the
                // worker. The isFinishing check skips the delayed auto-login once the activity is
                // finishing, for example after the go button was tapped.
                if (!isFinishing()) {
                    SplashActivity.this.handler.postDelayed(autoLoginRun, 1000);
                }
            }
        };
        if (AppContext.getInstance().isNetworkConnected()) {
            // Both branches end by sending one empty message, so the UI side continues whether or
            // not a chat user is logged in.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // 判断是否已登录
                    if (AppHelper.getInstance().isLoggedIn()) {
                        // 提前加载群聊数据
                        EMGroupManager.getInstance().loadAllGroups();
                        // 开始加载聊天数据
                        EMChatManager.getInstance().loadAllConversations();
                        final Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
                        final List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
                        // Hashtable synchronizes on itself, so holding its monitor keeps other
                        // threads' updates out while the values iterator is walked.
                        synchronized (conversations) {
                            Iterator<EMConversation> iterator = conversations.values().iterator();
                            while (iterator.hasNext()) {
                                final EMConversation conversation = iterator.next();
                                // Only conversations with at least one message are kept, each
                                // paired with its last message's timestamp.
                                if (conversation.getAllMessages().size() != 0) {
                                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                                }
                            }
                        }
                        final List<EMConversation> list = new ArrayList<EMConversation>();
                        for (Pair<Long, EMConversation> sortItem : sortList) {
                            list.add(sortItem.second);
                        }
                        for (final EMConversation conversation : list) {
                            try {
                                // The conversation's user name is passed as the group id, and the
                                // fetched group overwrites the local copy.
                                EMGroup group = EMGroupManager.getInstance().getGroupFromServer(conversation.getUserName());
                                EMGroupManager.getInstance().createOrUpdateLocalGroup(group);//更新本地数据
                            } catch (EaseMobException es) {
                                es.printStackTrace();
                            }
                        }
                        Message message = new Message();
                        launchHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        launchHandler.sendMessage(message);
                    }
                }
            }).start();
        } else {
            handler.postDelayed(autoLoginRun, 1000);
        }

    }

    @Override
    protected void onDestroy() {
        // Drops a pending autoLoginRun so it cannot run on a destroyed activity; a queued
        // launchHandler message is stopped by its isFinishing check instead.
        handler.removeCallbacks(autoLoginRun);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Boolean.valueOf yields true only for the text "true", ignoring case, so a missing (null) or
     * "false" preference lets auto-login go on. Credentials are stored as name,password: "u1,p1"
     * splits into ["u1","p1"], while a value with no comma gives one field and falls through to
     * getADV.
     */
    private Runnable autoLoginRun = new Runnable() {
        @Override
        public void run() {
            if (!Boolean.valueOf(AppContext.getStringPreference(SplashActivity.this.getApplication(), "samonloginstate", "islogout"))) {
                String logInfo = AppContext.getStringPreference(SplashActivity.this.getApplication(), "samonlog", "user");
                if (logInfo != null) {
                    if (logInfo.split(",").length > 1) {
                        String userName = logInfo.split(",")[0];
                        String pwd = logInfo.split(",")[1];
                        // A server login happens only when the chat SDK reports a logged-in user
                        // and the network is up; offline, the image is shown without touching the
                        // app user.
                        if (AppHelper.getInstance().isLoggedIn()) {
                            if (AppContext.getInstance().isNetworkConnected()) {
                                SplashActivity.this.login(userName, pwd);
                            } else {
                                SplashActivity.this.getADV();
                            }
                        } else {
                            ((AppContext) SplashActivity.this.getApplication()).setUser(null);
                            // The app-level user was just cleared because the chat SDK has no
                            // logged-in session.
                            SplashActivity.this.getADV();
                        }
                    } else {
                        SplashActivity.this.getADV();
                    }
                } else {
                    SplashActivity.this.getADV();
                }
            } else {
                SplashActivity.this.getADV();
            }
        }
    };

    /**
     * Posts the card number and password to Urls.LOGIN. A network error shows a toast and still
     * goes to the welcome image. A parsed User with any code other than 500 counts as success: the
     * nick goes to the chat profile manager, the credentials are saved as "name,password" and the
     * logged-out flag is set to "false" for the next autoLoginRun. A code of 500 or an unparsable
     * response clears the user and replaces this screen with LoginActivity.
     */
    private void login(final String username, final String userpwd) {
        OkHttpUtils.post().url(Urls.LOGIN).addParams("card", username).addParams("pwd", userpwd).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                        getADV();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        User user = Bean.Json2bean(response, User.class);
                        if (user != null) {
                            if (user.getCode() != 500) {
                                // 设置到EaseUI模块去
                                AppHelper.getInstance().getUserProfileManager().setCurrentUserNick(user.getUser_name());
                                AppContext.saveStringPreference(getBaseContext(), "samonlog", "user", username + "," + userpwd);
                                AppContext.saveStringPreference(getBaseContext(), "samonloginstate", "islogout", "false");
                                ((AppContext) getApplication()).setUser(user);
                                getADV();
                            } else {
                                Toast.makeText(getApplicationContext(), "登陆失败   用户名密码错误", Toast.LENGTH_SHORT).show();
                                ((AppContext) getApplication()).setUser(null);
                                SplashActivity.this.startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                SplashActivity.this.finish();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "登陆失败   用户名密码错误", Toast.LENGTH_SHORT).show();
                            ((AppContext) getApplication()).setUser(null);
                            SplashActivity.this.startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            SplashActivity.this.finish();
                        }

                    }
                });
    }

    // 请求json获取开机欢迎广告页
    private void getADV() {
        // 开机图
        String cache = AppContext.getStringPreference(getApplication(), "welcome", "png");
        // The URL cached by a previous launch is shown at once so the reveal has an image while
        // the new request runs; a missing or empty value skips this.
        if (cache != null && cache.length() > 0) {
            Picasso.with(SplashActivity.this).load(AppContext.getStringPreference(getApplication(), "welcome", "png")).into(imageView);
        }
        // Errors are ignored, leaving the cached image or none. On success the URL is built from
        // the image host, a fixed path and the cartoon id, so id 7 gives IMAGE_URL +
        // "/upload/kjdh/0/7.jpg"; it is stored for the next launch and loaded now.
        OkHttpUtils.post().url(Urls.WELCOME).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Welcome welcome = Bean.Json2bean(response, Welcome.class);
                if (welcome != null) {
                    AppContext.saveStringPreference(getBaseContext(), "welcome", "png", Urls.IMAGE_URL + "/upload/kjdh/0/" + welcome.getCartoon_id() + ".jpg");
                    String img = Urls.IMAGE_URL + "/upload/kjdh/0/" + welcome.getCartoon_id() + ".jpg";
                    Picasso.with(SplashActivity.this).load(img).into(imageView);
                }

            }
        });

        // The circle grows from the view's top-left corner (0, 0), from radius 0 to the display
        // height, over 1000 ms with accelerating speed.
        SupportAnimator animator = ViewAnimationUtils.createCircularReveal(imageView, 0, 0, 0, getWindowManager().getDefaultDisplay().getHeight());
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(1000);
        animator.start();
        animator.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                // The go button appears only once the reveal has finished.
                gobutton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel() {

            }

            @Override
            public void onAnimationRepeat() {

            }
        });
    }

}
