/*
 * Shows one of three web pages under Urls.PORTAL in a WebView, picked with three buttons. webnum
 * holds the chosen index; onClick sets it, marks that one button selected and loads the page,
 * while onResume and onHiddenChanged reload the page for the current index whenever the fragment
 * comes back into view.
 */
package com.solvolia.welcome.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.solvolia.welcome.R;
import com.solvolia.welcome.untils.Urls;

import java.util.ArrayList;
import java.util.List;

public class XSSJFragment extends Fragment implements View.OnClickListener{
    private WebView webView;
    private List<Button> buttons = new ArrayList<>();

    /**
     * Index 0 to 2 into url, starting at 0 to match the first button that initView marks selected.
     */
    private int webnum = 0;
    /**
     * The order matches btn1, btn2 and btn3, so webnum picks the page for the pressed button.
     */
    private String[] url = {Urls.PORTAL + "/bdtj/xytj.html",Urls.PORTAL + "/bdtj/gstj.html",Urls.PORTAL + "/bdtj/sydtj.html"};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_xssj,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView(){
        webView = (WebView)getView().findViewById(R.id.fragment_xssj_webview);
        //buttons集合共有3个button
        buttons.add((Button) getView().findViewById(R.id.fragment_xssj_btn1));
        buttons.add((Button) getView().findViewById(R.id.fragment_xssj_btn2));
        buttons.add((Button) getView().findViewById(R.id.fragment_xssj_btn3));

        //WebView设置
        webView.getSettings().setJavaScriptEnabled (true);  //设置支持js
        webView.getSettings().setSupportZoom(true);         //设置可以支持缩放
        webView.getSettings().setBuiltInZoomControls(true); //设置出现缩放工具
        webView.getSettings().setDisplayZoomControls(false);  //是否展示默认的屏幕缩放控件
        webView.getSettings().setUseWideViewPort(true);  //自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);  //自适应屏幕

        //初始化第一个button被选中

        buttons.get(0).setSelected(true);
        // One listener serves all three buttons, and onClick tells them apart by view id.
        for (Button btn:buttons) {
           btn.setOnClickListener(this);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment is shown again, not when it is hidden.
        if(!hidden){
            switch (webnum){
                case 0:webView.loadUrl(url[0]);break;
                case 1:webView.loadUrl(url[1]);break;
                case 2:webView.loadUrl(url[2]);break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initView loads no page itself, so this is where the first page appears and where it
        // refreshes on each resume.
        switch (webnum){
            case 0:webView.loadUrl(url[0]);break;
            case 1:webView.loadUrl(url[1]);break;
            case 2:webView.loadUrl(url[2]);break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clears every button first so only the pressed one stays selected.
        for (Button btn:buttons) {
            btn.setSelected(false);
        }
        switch (v.getId()){
            case R.id.fragment_xssj_btn1:webnum = 0;
                                         buttons.get(0).setSelected(true); break;
            case R.id.fragment_xssj_btn2:webnum = 1;
                                         buttons.get(1).setSelected(true); break;
            case R.id.fragment_xssj_btn3:webnum = 2;
                                         buttons.get(2).setSelected(true); break;
        }
        // Loads even when the already selected button is pressed again, which reloads the same
        // page.
        switch (webnum){
            case 0:webView.loadUrl(url[0]);break;
            case 1:webView.loadUrl(url[1]);break;
            case 2:webView.loadUrl(url[2]);break;
        }
    }


}
