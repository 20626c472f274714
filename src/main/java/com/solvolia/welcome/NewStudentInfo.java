/*
 * Shows one student record passed in the launching Intent under "newstudent" and lets the current
 * user mark that student as reported. onCreate reads the record and the current User from
 * AppContext, then initView binds every view, fills it from the record and wires the button to
 * updateReport. updateReport posts the user's id, type and user_yx plus the student's getXh and
 * getTzsbh values to Urls.UPDATEREPORT and reacts to an integer reply code. On code 1 it returns
 * RESULT_OK to the caller and closes; the toolbar's up arrow also closes the screen.
 */
package com.solvolia.welcome;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.solvolia.welcome.app.AppContext;
import com.solvolia.welcome.bean.NewStudent;
import com.solvolia.welcome.bean.User;
import com.solvolia.welcome.untils.Urls;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class NewStudentInfo extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageView newstudent_userimg;
    private Button report;

    private TextView newstudents_bdzt;
    private TextView newstudents_sfzh;
    private TextView newstudents_sex;
    private TextView newstudent_name;


    private TextView xsqs_text;
    private TextView xszy_text;
    private TextView xsxy_text;
    private TextView xsxh_text;
    private TextView tzsbh_text;

    /**
     * Deserialized from the Intent and dereferenced in initView without a check, so the launching
     * screen must put a NewStudent under "newstudent".
     */
    private NewStudent newStudent;
    private AppContext appContext;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newstudentinfo);
        newStudent = (NewStudent) getIntent().getSerializableExtra("newstudent");
        appContext = (AppContext) getApplicationContext();
        // Read once here, and the click listener uses this snapshot, so a later change to the
        // app's current user is not seen by this screen.
        user=appContext.getCurrentUser();
        initView();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow whose android.R.id.home click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        newstudent_userimg = (ImageView) findViewById(R.id.newstudent_userimg);
        report = (Button) findViewById(R.id.newstudent_enterreport);


        xsqs_text = (TextView) findViewById(R.id.xsqs_text);
        xszy_text = (TextView) findViewById(R.id.xszy_text);
        xsxy_text = (TextView) findViewById(R.id.xsxy_text);
        xsxh_text = (TextView) findViewById(R.id.xsxh_text);
        tzsbh_text = (TextView) findViewById(R.id.tzsbh_text);

        newstudents_bdzt = (TextView) findViewById(R.id.newstudents_bdzt);
        newstudents_sfzh = (TextView) findViewById(R.id.newstudents_sfzh);
        newstudents_sex = (TextView) findViewById(R.id.newstudents_sex);
        newstudent_name = (TextView) findViewById(R.id.newstudent_name);


        newstudent_name.setText(newStudent.getXm());
        newstudents_sex.setText(newStudent.getXb());
        newstudents_sfzh.setText(newStudent.getSfzh());
        // The value is turned into text so that only 1 counts as reported; every other value gets
        // the not-reported label.
        newstudents_bdzt.setText("1".equals(newStudent.getIsReport() + "") ? "已报到" : "未报到");

        // An already-reported student gets no report button, so from this screen updateReport can
        // only be triggered for unreported records.
        if ("1".equals(newStudent.getIsReport() + ""))
            report.setVisibility(View.GONE);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int W = mDisplayMetrics.widthPixels;
        int H = mDisplayMetrics.heightPixels;
        // Picks the button text size in sp from the screen size: 1080x1920 gives 17, 600x1024
        // gives 16, 360x640 gives 15, while 600 wide by 1280 high matches no branch and keeps the
        // size from the layout.
        if (H >= 1280 && W >= 720)
            report.setTextSize(17);
        else if (H >= 800 && W >= 400 && H < 1280 && W < 720)
            report.setTextSize(16);
        else if (H < 800 && W < 400)
            report.setTextSize(15);
        // Picasso loads the photo from getZp() in the background and sets it into the image view
        // when it arrives.
        Picasso.with(NewStudentInfo.this).load(newStudent.getZp()).into(newstudent_userimg);

        tzsbh_text.setText(newStudent.getTzsbh());
        xsxh_text.setText(newStudent.getXh());
        xsxy_text.setText(newStudent.getYx());
        xszy_text.setText(newStudent.getZy());
        xsqs_text.setText(newStudent.getQs());

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at click time from the record and the user captured in onCreate.
                updateReport(user.getUser_id(),newStudent.getXh(),newStudent.getTzsbh(),user.getUser_type(),user.getUser_yx());
            }
        });
    }

    /**
     * Every value is sent as a string form field; the "" + prefixes turn ints into text, and a
     * null String becomes "null".
     */
    private void updateReport(int uid, String id, String tzsbh, int usertype, String user_yx) {
        OkHttpUtils
                .post()
                .url(Urls.UPDATEREPORT)
                .addParams("pwd", "YOUR_API_PASSWORD")
                .addParams("uid", "" + uid)
                .addParams("id", "" + id)
                .addParams("tzsbh", "" + tzsbh)
                .addParams("usertype", "" + usertype)
                .addParams("user_yx", "" + user_yx).build()
                .execute(new StringCallback() {

                    // A failed request shows the same server-error toast as reply code -1 and
                    // leaves the screen open.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(appContext, "报到失败 服务器发生错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The reply body is parsed as a bare integer: -1 server error, 0 already
                        // reported, 1 success, 2 student outside the user's department, each with
                        // its own toast; any other number is ignored.
                        int rescode = Integer.parseInt(response);
                        switch (rescode) {
                            case -1:
                                Toast.makeText(appContext, "报到失败 服务器发生错误", Toast.LENGTH_SHORT).show();
                                break;
                            case 0:
                                Toast.makeText(appContext, "报到失败 该学生已经报到", Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                Toast.makeText(appContext, "报到成功 ", Toast.LENGTH_SHORT).show();
                                // RESULT_OK lets a caller that used startActivityForResult know
                                // the record changed before this screen closes.
                                setResult(RESULT_OK);
                                finish();
                                break;
                            case 2:
                                Toast.makeText(appContext, "非本院系学生", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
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
