/*
 * Shows a paged vertical list of message items under a header banner of ads that advances on a
 * timer. initView wires the XRecyclerView, the header ViewPager and the loading listener, then
 * starts the first page request and the ad request side by side. initData posts the shared PAGE
 * and PAGESIZE; onRefresh resets PAGE to 1 and onLoadMore increments it before calling initData,
 * and the callbacks either replace or append listData and end the matching spinner. initAdData
 * fills adBeans, which MyViewPagerAdapter renders, and starts a scheduled ScrollTask whose index
 * changes reach the pager through handler. Both lists fall back to objects cached through
 * AppContext when a request fails.
 */
package com.solvolia.welcome.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.solvolia.welcome.R;
import com.solvolia.welcome.WebActivity;
import com.solvolia.welcome.adapter.BDXZAdapter;
import com.solvolia.welcome.app.AppContext;
import com.solvolia.welcome.bean.ADBean;
import com.solvolia.welcome.bean.Bean;
import com.solvolia.welcome.untils.Urls;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.relex.circleindicator.CircleIndicator;

import okhttp3.Call;

public class BDXZFragment extends Fragment {
    private XRecyclerView mRecyclerView;
    private BDXZAdapter mAdapter;
    /**
     * One-based page number shared by the listener and the callbacks; onRefresh sets it to 1,
     * onLoadMore adds 1, and a failed later page takes the 1 back off.
     */
    private int PAGE = 1;
    /**
     * Fixed page size sent as "pagesize" on every list request.
     */
    private int PAGESIZE = 10;

    /**
     * The same list instance is handed to BDXZAdapter, so the screen changes only by mutating this
     * list and calling notifyDataSetChanged; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<com.solvolia.welcome.bean.Message> listData = new ArrayList<>();
    /**
     * Backs both the pager's page count and the wrap-around in ScrollTask, so it is filled in
     * place rather than reassigned.
     */
    private List<ADBean> adBeans = new ArrayList<>();

    private ViewPager viewPager;
    private CircleIndicator indicator;
    private MyViewPagerAdapter viewPagerAdapter;

    /**
     * Written by ScrollTask on the executor thread and read by handler when it moves the pager.
     */
    private int currentItem = 0;
    /**
     * Stays null until the first non-empty ad load calls startAd, so onDestroy checks it before
     * shutting it down.
     */
    private ScheduledExecutorService scheduledExecutorService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bdxz, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        // Runs from onViewCreated, so getView() already returns the inflated layout; before
        // onCreateView has returned it would be null.
        mRecyclerView = (XRecyclerView) getView().findViewById(R.id.bdxz_listview);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(7);

        // The content view is passed only so the header gets layout params; with attachToRoot
        // false it joins the list solely through addHeaderView below.
        final View header = LayoutInflater.from(getActivity()).inflate(R.layout.ad_header, (ViewGroup) getActivity().findViewById(android.R.id.content),
                false);

        viewPager = (ViewPager) header.findViewById(R.id.ad_header_viewpager);
        indicator = (CircleIndicator) header.findViewById(R.id.ad_header_circleimageview);
        viewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        mRecyclerView.addHeaderView(header);

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 before the request makes onResponse clear the list instead
                // of appending to it.
                PAGE = 1;
                initData();
                // Clears an earlier end-of-data mark so load-more works again after a refresh.
                mRecyclerView.setIsnomore(false);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request so the response is read as a later page; onError
                // subtracts it again if the request fails.
                PAGE = PAGE + 1;
                initData();
            }
        });
        mAdapter = new BDXZAdapter(getActivity(), listData);
        mRecyclerView.setAdapter(mAdapter);
        // Shows the refresh spinner for the first load; the page-1 branch of onResponse, or
        // onError, ends it.
        mRecyclerView.setRefreshing(true);
        mRecyclerView.setIsnomore(false);

        initData();
        initAdData();
    }

        /*
        1.参数名：page   必须  int   描述：页数
        2.参数名：pagesize   必须  int  描述：一页显示数据
        */

    private void initData() {
        // PAGE and PAGESIZE go out as strings, e.g. the second load-more sends page "3" and
        // pagesize "10".
        OkHttpUtils
                .post()
                .url(Urls.BDXZ)
                .addParams("page", "" + PAGE)
                .addParams("pagesize", "" + PAGESIZE)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed load-more keeps the list and asks for the same page next time.
                        if (PAGE > 1) {
                            PAGE = PAGE - 1;
                            mRecyclerView.loadMoreComplete();
                            return;
                        }
                        // A failed first page shows the last cached page, if any, in place of the
                        // list. That cache holds only the most recent non-empty page.
                        if (AppContext.getInstance().readObject("BDXZMessage") != null) {
                            listData.clear();
                            listData.addAll((List<com.solvolia.welcome.bean.Message>) AppContext.getInstance().readObject("BDXZMessage"));
                            mAdapter.notifyDataSetChanged();
                        }
                        mRecyclerView.refreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A null or empty result leaves listData and the cache unchanged, but the
                        // spinner is still ended below.
                        final List<com.solvolia.welcome.bean.Message> messageList = Bean.Json2ListBean(response,
                                com.solvolia.welcome.bean.Message.class);
                        if (messageList != null && messageList.size() > 0) {
                            //缓存数据
                            AppContext.getInstance().saveObject((Serializable) messageList, "BDXZMessage");
                            // Page 1 replaces the list and later pages append; for example a
                            // refresh gives 10 items and the next load-more of 10 makes 20.
                            if (PAGE == 1) {
                                listData.clear();
                            }
                            listData.addAll(messageList);
                            mAdapter.notifyDataSetChanged();
                        }
                        // Ends the refresh or load-more spinner 2000 ms later, for the page that
                        // this response answers.
                        final int page = PAGE;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Page 1 ends the refresh spinner; a later page ends load-more if
                                // it brought items, or marks the end of data if it came back
                                // empty, e.g. page 4 returning an empty list sets the no-more
                                // state.
                                switch (page) {
                                    case 1:
                                        mRecyclerView.refreshComplete();
                                        break;
                                    default:
                                        if (messageList != null) {
                                            if (messageList.size() > 0) {
                                                mRecyclerView.loadMoreComplete();
                                            } else {
                                                mRecyclerView.setIsnomore(true);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        break;
                                }
                            }
                        }, 2000);
                    }
                });

    }

    /**
     * Always asks for the first 10 ads, independent of the list's PAGE.
     */
    private void initAdData() {
        OkHttpUtils
                .post()
                .url(Urls.GGGL)
                .addParams("page", "1")
                .addParams("pagesize", "10")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // This fallback refills the banner from cache but does not attach the
                        // indicator or start the auto-advance, which only onResponse does.
                        if (AppContext.getInstance().readObject("AD") != null) {
                            adBeans.clear();
                            adBeans.addAll((List<ADBean>) AppContext.getInstance().readObject("AD"));
                            viewPagerAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        List<ADBean> adBeanList = Bean.Json2ListBean(response,ADBean.class);
                        if (adBeanList != null && adBeanList.size() > 0) {
                            //缓存数据
                            AppContext.getInstance().saveObject((Serializable) adBeanList, "AD");

                            // Clears before adding, so repeated loads replace the banner.
                            adBeans.clear();
                            adBeans.addAll(adBeanList);
                            viewPagerAdapter.notifyDataSetChanged();
                            // Attached after the data is in, so the indicator draws one dot per
                            // ad.
                            indicator.setViewPager(viewPager);
                            // Restarts the auto-advance after every successful ad load.
                            startAd();
                        }
                    }
                });
    }

    /**
     * Each call shuts down the previous executor and makes a new one, which onDestroy shuts down.
     * The first advance comes after 1 s, then one every 5 s.
     */
    private void startAd() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
    }

    //切换图片任务
    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            // The lock on viewPager is taken only here in this class.
            synchronized (viewPager) {
                // Runs on the executor thread and wraps around. For example, with 3 ads the index
                // goes 0→1→2→0. adBeans must be non-empty here, because a size of 0 makes the
                // modulo throw.
                currentItem = (currentItem + 1) % adBeans.size();
                // The message carries no data; handleMessage reads currentItem directly.
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    //更新viewPager任务
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentItem);
        }
    };

    //viewPager适配器
    private class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Maps each position to its view so destroyItem can find the view by position;
         * instantiating the same position again overwrites its entry.
         */
        private final SparseArray<SimpleDraweeView> mHolderArray = new SparseArray<>();

        @Override
        public int getCount() {
            // Zero before ads arrive, so the banner stays empty until adBeans is filled.
            return adBeans.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object for each page is the view itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(container.getContext());
            // Auto-play makes animated images start on their own once loaded.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(adBeans.get(position).getJdyxgg_img()))
                    .setAutoPlayAnimations(true)
                    .build();
            simpleDraweeView.setController(controller);
            container.addView(simpleDraweeView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            mHolderArray.put(position, simpleDraweeView);

            simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured per view, so a tap opens WebActivity with that ad's
                    // link, and does nothing when the link is empty.
                    if (!TextUtils.isEmpty(adBeans.get(position).getJdyxgg_url())) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", "推广");
                        intent.putExtra("url", adBeans.get(position).getJdyxgg_url());
                        getActivity().startActivity(intent);
                    }
                }
            });

            return simpleDraweeView;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Removes the view stored for this position rather than the object argument.
            view.removeView(mHolderArray.get(position));
        }
    }

}
