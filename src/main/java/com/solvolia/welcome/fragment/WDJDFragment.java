/*
 * Shows a two-column grid of Channel items fetched from Urls.YXPD, under a header banner of ads
 * that advance on a timer. initView sets the grid, the spacing decoration, the header ViewPager
 * and the loading listener, then starts the channel and ad requests. initData posts without paging
 * parameters and replaces listData on success, or loads the "WDJDMessage" cache on failure;
 * load-more only ends its own spinner. initAdData fills adBeans for MyViewPagerAdapter and starts
 * a ScrollTask on a scheduled executor, which posts index changes to handler so the pager moves on
 * the handler's thread.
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
import android.support.v7.widget.GridLayoutManager;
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
import com.solvolia.welcome.adapter.WDJDAdapter;
import com.solvolia.welcome.app.AppContext;
import com.solvolia.welcome.bean.ADBean;
import com.solvolia.welcome.bean.Bean;
import com.solvolia.welcome.bean.Channel;
import com.solvolia.welcome.itemdecoration.WdjdItemDecoration;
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

public class WDJDFragment extends Fragment {
    private XRecyclerView mRecyclerView;

    private WDJDAdapter mAdapter;
    /**
     * Only ever set to 1, so onResponse always clears before adding and each successful load
     * replaces the whole grid.
     */
    private int PAGE = 1;
    private int PAGESIZE = 10;

    /**
     * Shared with WDJDAdapter, so updates happen by mutating this list and calling
     * notifyDataSetChanged.
     */
    private List<Channel> listData = new ArrayList<>();
    private List<ADBean> adBeans = new ArrayList<>();

    private ViewPager viewPager;
    private CircleIndicator indicator;
    private MyViewPagerAdapter viewPagerAdapter;

    /**
     * Written on the executor thread by ScrollTask and read by handler.
     */
    private int currentItem = 0;
    private ScheduledExecutorService scheduledExecutorService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the fragment_bdxz layout, which is why the recycler is found by R.id.bdxz_listview
        // below.
        return inflater.inflate(R.layout.fragment_bdxz, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        mRecyclerView = (XRecyclerView) getView().findViewById(R.id.bdxz_listview);

        //设置布局管理器
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),2);
        // Two spans per row, so for example 5 channels fill three rows with the last one half
        // full.
        mRecyclerView.setLayoutManager(gridLayoutManager);
        //设置分割线间距
        int space = 8;
        // The spacing value 8 is handed to WdjdItemDecoration, which decides how it is applied.
        mRecyclerView.addItemDecoration(new WdjdItemDecoration(space));

        mRecyclerView.setRefreshProgressStyle(22);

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
                // Re-requests the full channel list; PAGE is reset but never sent.
                PAGE = 1;
                initData();
                mRecyclerView.setIsnomore(false);
            }

            @Override
            public void onLoadMore() {
                // With no paging, a load-more request ends at once without fetching anything.
                mRecyclerView.loadMoreComplete();
            }
        });
        mAdapter = new WDJDAdapter(getActivity(), listData);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setRefreshing(true);
        // Makes sure the footer is not left in its loading state at start.
        mRecyclerView.loadMoreComplete();

        initData();
        initAdData();
    }
        /*
        1.地址： Urls.YXPD
        */

    private void initData() {
        // No page parameters are added, so the whole channel list comes back in one response.
        OkHttpUtils
                .post()
                .url(Urls.YXPD)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the cached channel list, if any, replaces the current data,
                        // and the spinner is stopped either way.
                        if (AppContext.getInstance().readObject("WDJDMessage") != null) {
                            listData.clear();
                            listData.addAll((List<Channel>) AppContext.getInstance().readObject("WDJDMessage"));
                            mAdapter.notifyDataSetChanged();
                        }
                        mRecyclerView.refreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A null or empty result keeps the current grid and the cache as they are.
                        List<Channel> channelList = Bean.Json2ListBean(response,Channel.class);
                        if (channelList != null && channelList.size() > 0) {
                            //缓存数据
                            AppContext.getInstance().saveObject((Serializable) channelList, "WDJDMessage");
                            if (PAGE == 1) {
                                listData.clear();
                            }
                            listData.addAll(channelList);
                            mAdapter.notifyDataSetChanged();
                        }
                        // The refresh spinner ends 2000 ms after any response, whether or not the
                        // data changed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerView.refreshComplete();
                            }
                        }, 2000);
                    }
                });

    }

    /**
     * Always asks for the first 10 ads, the same request the banner in the list screen makes.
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
                        // Refills the banner from cache but, unlike onResponse, neither attaches
                        // the indicator nor starts the auto-advance.
                        if (AppContext.getInstance().readObject("AD") != null) {
                            adBeans.clear();
                            adBeans.addAll((List<ADBean>) AppContext.getInstance().readObject("AD"));
                            viewPagerAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        List<ADBean> adBeanList = Bean.Json2ListBean(response, ADBean.class);
                        if (adBeanList != null && adBeanList.size() > 0) {
                            //缓存数据
                            AppContext.getInstance().saveObject((Serializable) adBeanList, "AD");

                            adBeans.clear();
                            adBeans.addAll(adBeanList);
                            viewPagerAdapter.notifyDataSetChanged();
                            // Attached after the data is in so the indicator shows one dot per ad.
                            indicator.setViewPager(viewPager);
                            // Each successful load shuts down any earlier schedule and starts a
                            // new one.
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
            synchronized (viewPager) {
                // Wraps the index, e.g. with 2 ads it goes 0→1→0; startAd runs only after adBeans
                // holds a non-empty list, so the modulo has a non-zero divisor.
                currentItem = (currentItem + 1) % adBeans.size();
                // The message carries nothing; handleMessage reads currentItem itself.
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
         * Keeps each page's view by position so destroyItem can remove it later.
         */
        private final SparseArray<SimpleDraweeView> mHolderArray = new SparseArray<>();

        @Override
        public int getCount() {
            // Zero until ads load, so the banner starts empty.
            return adBeans.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(container.getContext());
            // Auto-play is not enabled here, so animated images do not start on their own.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(adBeans.get(position).getJdyxgg_img()))
                    .build();
            simpleDraweeView.setController(controller);
            container.addView(simpleDraweeView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            mHolderArray.put(position, simpleDraweeView);

            simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position picks the ad; an empty link makes the tap do nothing.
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
            // Removes the view stored for this position, not the object argument.
            view.removeView(mHolderArray.get(position));
        }
    }
}
