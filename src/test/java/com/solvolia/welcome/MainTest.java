/*
 * Drives the tabs of `MainActivity` against the test server that `TestAppContext` controls. The
 * `list` helper opens a tab and waits for its list. `scrollToEnd`, `loadMore` and `pullDown`
 * imitate scrolling to the bottom and pulling down to refresh. Stopping and restarting the server
 * on its port makes loads fail, so tests can check paging and cache fallback. Other tests cover
 * the ad banner, the two-column channel grid, the statistics web page buttons, `WebActivity`, and
 * `Bean`'s time and JSON helpers.
 */
package com.solvolia.welcome;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.solvolia.welcome.app.TestAppContext;
import com.solvolia.welcome.bean.Bean;
import com.solvolia.welcome.untils.Urls;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.solvolia.welcome.fragment.BDXZFragment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {
    private MainActivity main;

    /**
     * Builds a new `MainActivity` each call and stores it in `main` for `visibleList` and the
     * tests. It waits until the visible list has more than one item.
     */
    private XRecyclerView list(int tab) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        idle(100);
        until(() -> visibleList().getAdapter().getItemCount() > 1);
        return visibleList();
    }

    /**
     * The first fragment that is not hidden and owns a view with the list id is taken; the channel
     * grid uses the same id. Returns null when no shown fragment has one.
     */
    private XRecyclerView visibleList() {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (!f.isHidden() && f.getView().findViewById(R.id.bdxz_listview) != null)
                return (XRecyclerView) f.getView().findViewById(R.id.bdxz_listview);
        return null;
    }

    private static void scrollToEnd(XRecyclerView list) throws Exception {
        // Scrolls to the last adapter position, then idles so the scroll is laid out.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(100);
        // The idle scroll state is delivered by hand because no real fling happens. XRecyclerView
        // checks for load-more when scrolling settles.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    private static void loadMore(final XRecyclerView list, final int count) throws Exception {
        scrollToEnd(list);
        until(() -> list.getAdapter().getItemCount() == count);
        // After the expected count arrives, 2 s of main-loop time passes before the next step.
        idle(2000);
    }

    private static void pullDown(XRecyclerView list) {
        list.scrollToPosition(0);
        idle(100);
        long t = SystemClock.uptimeMillis();
        // Starting at the top, a down at y=10 and an up at y=700 300 ms later is used as the
        // pull-to-refresh gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    @Test
    public void notesPageToTheEndRefreshAndFallBackOnTheCache() throws Exception {
        final XRecyclerView list = list(R.id.main_tab_bdxz);
        assertTrue(main.findViewById(R.id.main_tab_bdxz).isSelected());
        // The first page yields 11 adapter items, and a load-more brings the count to 13.
        assertEquals(11, list.getAdapter().getItemCount());
        // Position 1 is the first note; tapping it opens `WebActivity` with the note's title and a
        // URL built on `Urls.IMAGE_URL`.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent web = nextStarted();
        assertEquals("报到时间安排", web.getStringExtra("title"));
        assertEquals(Urls.IMAGE_URL + "/bdtj/xytj.html", web.getStringExtra("url"));

        idle(2000);
        loadMore(list, 13);
        pullDown(list);
        // A refresh drops back to the first page's 11 items.
        until(() -> list.getAdapter().getItemCount() == 11);
        idle(2000);
        loadMore(list, 13);
        // The fragment's private `PAGE` field is read by reflection. The fragment at index 0 is
        // taken to be the notes fragment.
        final Field page = BDXZFragment.class.getDeclaredField("PAGE");
        page.setAccessible(true);
        final Object notes = main.getSupportFragmentManager().getFragments().get(0);
        TestAppContext.server.stop();
        scrollToEnd(list);
        // With the server down, the load-more attempt still moves `PAGE` to 2, and the list keeps
        // its 13 items.
        until(() -> page.get(notes).equals(2));
        assertEquals(13, list.getAdapter().getItemCount());
        // The server restarts on its old port so the app's fixed URLs reach it again.
        TestAppContext.startServer(TestAppContext.server.getPort());
        scrollToEnd(list);
        Thread.sleep(300);
        // 300 ms of real time lets the request run, and 2.1 s of looper time lets pending
        // main-thread work settle. A second scroll to the end then follows.
        idle(2100);
        scrollToEnd(list);
        // After the restart, the expected state is `PAGE` at 3 with the count unchanged at 13.
        assertEquals(3, page.get(notes));
        assertEquals(13, list.getAdapter().getItemCount());

        TestAppContext.server.stop();
        pullDown(list);
        // Refreshing with the server down leaves 3 items, which the test name attributes to the
        // cache.
        until(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void adBannerMovesOnAndOpensOnlyAdsWithALink() throws Exception {
        list(R.id.main_tab_bdxz);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.ad_header_viewpager);
        // The pager must have both its adapter count and its laid-out pages at 2 before children
        // can be tapped.
        until(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);
        pager.getChildAt(1).performClick();
        // Tapping the ad without a link starts nothing.
        assertNull(nextStarted());
        pager.getChildAt(0).performClick();
        Intent web = nextStarted();
        assertEquals("推广", web.getStringExtra("title"));
        assertEquals(Urls.IMAGE_URL + "/bdtj/gstj.html", web.getStringExtra("url"));
        // The banner advances by itself to the second page as main-loop time passes.
        until(() -> pager.getCurrentItem() == 1);

        android.support.v4.app.Fragment notes = main.getSupportFragmentManager().getFragments().get(0);
        // Detaching and re-attaching the fragment recreates its view. The rebuilt banner is looked
        // up again and must still hold exactly 2 ads.
        main.getSupportFragmentManager().beginTransaction().detach(notes).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(notes).commitNow();
        Thread.sleep(1000);
        idle(100);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.ad_header_viewpager)).getAdapter().getCount());
    }

    @Test
    public void channelsShowInTwoColumnsAndOpen() throws Exception {
        // The channels tab first opens with the server stopped, so its initial load fails. The
        // refresh after restarting must then fill the grid.
        TestAppContext.server.stop();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_wdjd).performClick();
        Thread.sleep(500);
        idle(2100);
        TestAppContext.startServer(TestAppContext.server.getPort());
        final XRecyclerView grid = visibleList();
        pullDown(grid);
        until(() -> grid.getAdapter().getItemCount() > 1);
        assertTrue(main.findViewById(R.id.main_tab_wdjd).isSelected());
        assertFalse(main.findViewById(R.id.main_tab_bdxz).isSelected());
        // The grid lays out 2 columns and shows 5 adapter items, and the item at position 2 opens
        // a page with its title.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(5, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("校园导览", nextStarted().getStringExtra("title"));
    }

    @Test
    public void statisticsButtonsChooseThePage() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_xssj).performClick();
        idle(100);
        WebView web = (WebView) main.findViewById(R.id.fragment_xssj_webview);
        // The statistics tab first loads the xytj page under `Urls.PORTAL`.
        assertEquals(Urls.PORTAL + "/bdtj/xytj.html", shadowOf(web).getLastLoadedUrl());
        main.findViewById(R.id.fragment_xssj_btn3).performClick();
        assertTrue(main.findViewById(R.id.fragment_xssj_btn3).isSelected());
        assertFalse(main.findViewById(R.id.fragment_xssj_btn1).isSelected());
        // The last loaded URL is reset so the assertion below proves that re-showing the tab loads
        // the page chosen by button 3.
        web.loadUrl("about:blank");
        main.findViewById(R.id.main_tab_bdxz).performClick();
        main.findViewById(R.id.main_tab_xssj).performClick();
        idle(100);
        assertEquals(Urls.PORTAL + "/bdtj/sydtj.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void webActivityShowsTheTitleAndUrl() {
        Intent intent = new Intent(app(), WebActivity.class).putExtra("title", "推广").putExtra("url", Urls.PORTAL + "/bdtj/gstj.html");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_webview);
        assertEquals("推广", activity.getSupportActionBar().getTitle());
        assertEquals(Urls.PORTAL + "/bdtj/gstj.html", shadowOf(web).getLastLoadedUrl());
        // The web page is shown with JavaScript enabled.
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void friendlyTimeRanges() {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // The yesterday and earlier cases use noon timestamps, so subtracting whole days cannot
        // cross a date boundary because of the hour.
        SimpleDateFormat noon = new SimpleDateFormat("yyyy-MM-dd 12:00:00", Locale.CHINA);
        long now = System.currentTimeMillis(), day = 86400000L;
        assertEquals("刚刚", Bean.getFriendlyTime(time.format(new Date(now))));
        // 5 minutes and 1 second ago counts as 5 minutes ago.
        assertEquals("5分钟前", Bean.getFriendlyTime(time.format(new Date(now - 5 * 60000 - 1000))));
        assertEquals("昨天", Bean.getFriendlyTime(noon.format(new Date(now - day))));
        assertEquals("前天", Bean.getFriendlyTime(noon.format(new Date(now - 2 * day))));
        assertEquals("5天前", Bean.getFriendlyTime(noon.format(new Date(now - 5 * day))));
        // 30 days back, the result is the plain date, the first 10 characters of yyyy-MM-dd.
        assertEquals(noon.format(new Date(now - 30 * day)).substring(0, 10), Bean.getFriendlyTime(noon.format(new Date(now - 30 * day))));
        // An unparseable time string comes back unchanged.
        assertEquals("not a time", Bean.getFriendlyTime("not a time"));
        // A JSON object with code 500 gives no list, and a JSON array passed where an object is
        // expected gives no bean.
        assertNull(Bean.Json2ListBean("{\"code\":500}", Bean.class));
        assertNull(Bean.Json2bean("[1]", Bean.class));
    }
}
