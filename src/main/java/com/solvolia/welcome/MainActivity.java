/*
 * Hosts four tab fragments and switches between them by hiding and showing them in one container.
 * It also offers a menu that needs a logged-in user. One menu item opens the user's report screen.
 * The other asks for a new student's number, queries the server and opens that student's details.
 */
package com.solvolia.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.solvolia.welcome.app.AppContext;
import com.solvolia.welcome.bean.Bean;
import com.solvolia.welcome.bean.NewStudent;
import com.solvolia.welcome.bean.User;
import com.solvolia.welcome.fragment.BDXZFragment;
import com.solvolia.welcome.fragment.WDJDFragment;
import com.solvolia.welcome.fragment.WDXXFragment;
import com.solvolia.welcome.fragment.XSSJFragment;
import com.solvolia.welcome.untils.Urls;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * The four tabs, shown and hidden with fragment transactions, and the menu to my registration
 * and to confirming a new student's registration.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The entries of fragments and tabs pair up by index, so index 0 is both the first fragment
     * and the first tab view. All four fragments are created with the activity and reused for its
     * life.
     */
    private final Fragment[] fragments = {new BDXZFragment(), new WDJDFragment(), new XSSJFragment(), new WDXXFragment()};
    private final int[] tabs = {R.id.main_tab_bdxz, R.id.main_tab_wdjd, R.id.main_tab_xssj, R.id.main_tab_wdxx};
    /**
     * A value of -1 means no tab has been shown yet, which tells showTab there is nothing to hide
     * on the first call.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        for (int i = 0; i < tabs.length; i++) {
            // The loop counter is copied into a final local so each listener keeps its own index.
            final int tab = i;
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
        }
        showTab(0);
    }

    /**
     * Repeating the current tab returns early. Otherwise the old fragment is hidden rather than
     * removed, so its views and state survive and return on the next show.
     */
    private void showTab(int tab) {
        if (tab == current) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            findViewById(tabs[current]).setSelected(false);
        }
        // A fragment is added only the first time it is shown. Adding it again would put a second
        // copy into the container.
        if (fragments[tab].isAdded()) transaction.show(fragments[tab]);
        else transaction.add(R.id.main_content, fragments[tab]);
        transaction.commit();
        findViewById(tabs[tab]).setSelected(true);
        current = tab;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Every item needs a user, so with nobody logged in, any item opens the login screen instead.
     * The method returns true for all items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        User user = ((AppContext) getApplication()).getCurrentUser();
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (item.getItemId() == R.id.action_report) {
            startActivity(new Intent(this, ReportActivity.class));
        } else if (item.getItemId() == R.id.action_newstudent) {
            // 扫描新生二维码需要摄像头，这里输入二维码中的学号
            new MaterialDialog.Builder(this)
                    .title("新生报到")
                    .input("新生二维码中的学号", null, true, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            // The dialog allows empty input and does not auto-dismiss, so blank or
                            // whitespace-only input stays in the open dialog with an error instead
                            // of closing it.
                            if (TextUtils.isEmpty(input.toString().trim())) {
                                dialog.getInputEditText().setError(getString(R.string.error_card_required));
                            } else {
                                dialog.dismiss();
                                getNewStudent(input.toString().trim());
                            }
                        }
                    })
                    .positiveText("查询")
                    .autoDismiss(false)
                    .theme(Theme.LIGHT)
                    .show();
        }
        return true;
    }

    /**
     * Reads the current user again and assumes one is set, as onOptionsItemSelected checked before
     * opening the dialog.
     */
    private void getNewStudent(String id) {
        User user = ((AppContext) getApplication()).getCurrentUser();
        // The request carries a fixed pwd parameter along with the user's id, the user's type and
        // the entered student number.
        OkHttpUtils.post().url(Urls.GETXSXX)
                .addParams("pwd", "YOUR_API_PASSWORD")
                .addParams("uid", "" + user.getUser_id())
                .addParams("id", id)
                .addParams("usertype", "" + user.getUser_type()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A literal "error" body and a body that is not a JSON object both end as
                        // null and show the not-found toast.
                        NewStudent student = response.equals("error") ? null : Bean.Json2bean(response, NewStudent.class);
                        if (student == null) {
                            Toast.makeText(getApplicationContext(), "查无此学生", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(MainActivity.this, NewStudentInfo.class);
                            intent.putExtra("newstudent", student);
                            // The student travels as a Serializable extra, and the screen is
                            // started for a result with request code 1.
                            startActivityForResult(intent, 1);
                        }
                    }
                });
    }
}
