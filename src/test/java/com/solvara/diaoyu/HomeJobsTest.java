/*
 * Robolectric tests drive the home tab of MainActivity against a StubServer that is started before
 * each test and stopped after it. Tests that need extra data change server.state tables before
 * AppRun.launch, so the data is in place when the app first loads it. Expected values are worked
 * out from server.state, as newest does for the feed, so the assertions follow the stub tables
 * rather than fixed numbers. Screens that open are checked through the intents Robolectric records
 * on the activity; getNextStartedActivity removes each intent it returns.
 */
package com.solvara.diaoyu;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.forum.ForumWriteShortActivity;
import com.solvara.diaoyu.activity.forum.ForumWriteSwipActivity;
import com.solvara.diaoyu.activity.forum.ThreadDetailActivity;
import com.solvara.diaoyu.activity.forum.ThreadListActivity;
import com.solvara.diaoyu.activity.diao.DiaoAddActivity;
import com.solvara.diaoyu.activity.local.SelectCityActivity;
import com.solvara.diaoyu.activity.store.StoreAddActivity;
import com.solvara.diaoyu.activity.local.WeatherActivity;
import com.solvara.diaoyu.activity.LoginActivity;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.config.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's feed, notices, weather, shortcut icons, publish menu and city. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Holds the stub server for the running test; its state tables are both the data the app loads
     * and the source of expected values.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    private static View home(MainActivity main) {
        // The home tab is the fragment tagged tab0; its view exists only once the tab is built, so
        // callers use this only after launching and settling.
        return main.getSupportFragmentManager().findFragmentByTag("tab0").getView();
    }

    /**
     * Reads a numeric column as a long whatever Number subtype the table stored; an absent key
     * counts as 0, so a thread with no pending field counts as not pending, and a non-numeric
     * value throws ClassCastException.
     */
    static long num(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v == null ? 0 : ((Number) v).longValue();
    }

    /** The server's threads, newest first, as the home feed lists them. */
    private List<Map<String, Object>> newest() {
        // Keeps rows whose pending is 0 or absent and whose catid is not 63; select's result is
        // then sorted in place.
        List<Map<String, Object>> all = server.state.select("threads", t -> num(t, "pending") == 0 && num(t, "catid") != 63);
        // Comparing b before a puts larger addtime first: addtime 100, 300, 200 sorts to 300, 200,
        // 100.
        all.sort((a, b) -> Long.compare(num(b, "addtime"), num(a, "addtime")));
        return all;
    }

    private static String extraUrl(Intent intent) {
        // Detail and web screens carry their address in the url extra; tests match it by substring
        // or prefix, not whole.
        return intent.getStringExtra("url");
    }

    @Test
    public void homeFeedPagesNoticesAndWeather() throws Exception {
        MainActivity main = AppRun.launch().get();
        AppRun.settle(1500);
        PullToRefreshListView pull = (PullToRefreshListView) home(main).findViewById(R.id.pull_refresh_scrollview);
        final ListView list = pull.getRefreshableView();
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so header and
        // footer rows are skipped by reading the wrapped adapter, and rows stays that same adapter
        // when page 2 arrives.
        final android.widget.Adapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<Map<String, Object>> threads = newest();
        // The first page holds 10 threads.
        assertEquals(10, rows.getCount());
        assertEquals("the home tab is the checked one at start", R.id.rbHome, ((android.widget.RadioGroup) main.findViewById(R.id.bottomRg)).getCheckedRadioButtonId());
        assertTrue(AppRun.visibleTexts(main).contains(threads.get(0).get("title")));
        assertEquals("晴", ((TextView) home(main).findViewById(R.id.weather_desc)).getText().toString());

        // scrolling to the end asks for page 2
        ((AbsListView.OnScrollListener) pull).onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        ((AbsListView.OnScrollListener) pull).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The onScroll call above reports every row as visible and the idle state then triggers
        // the next page; page 2 arrives later, so the test waits for 20 rows, and the assertion
        // after the wait still fails if they never came.
        AppRun.waitFor(() -> rows.getCount() == 20);
        assertEquals(20, rows.getCount());
        // Rows 0 to 19 must match the server order by thread id, so page 2 follows page 1 with no
        // gap or repeat.
        for (int i = 0; i < 20; i++) {
            assertEquals(num(threads.get(i), "id"), ((ForumCollectItem) rows.getItem(i)).tid);
        }

        // a row opens its thread
        View row = rows.getView(0, null, list);
        row.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ThreadDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail address embeds the thread id, so id 42 must appear as tid-42.html.
        assertTrue(extraUrl(detail).contains("tid-" + threads.get(0).get("id") + ".html"));

        // the notice ticker opens the notice shown
        View notice = home(main).findViewById(R.id.textview_auto_roll);
        // The ticker must be showing the first notice from Global.data, and a click on it opens
        // that notice's thread.
        assertTrue(AppRun.visibleTexts(main).contains(Global.data.notifyForumCollect.getList().get(0).title));
        notice.performClick();
        detail = shadowOf(main).getNextStartedActivity();
        assertTrue(extraUrl(detail).contains("tid-" + Global.data.notifyForumCollect.getList().get(0).tid + ".html"));

        home(main).findViewById(R.id.top_weather).performClick();
        assertEquals(WeatherActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppRun.failThenLoadMore(server, "index", pull);
    }

    private static GridView icons(MainActivity main) {
        return (GridView) main.findViewById(R.id.gd_home_icon);
    }

    /**
     * Each cell is built fresh from the adapter rather than taken from on-screen children, so
     * icons beyond the visible area are reachable too. The first cell whose label equals title is
     * clicked; the result is the next started intent or null when the click starts nothing, and an
     * unknown label fails with AssertionError.
     */
    private static Intent tapIcon(MainActivity main, String title) {
        GridView grid = icons(main);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) cell.findViewById(R.id.index_icon_text)).getText().toString())) {
                cell.performClick();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no icon " + title);
    }

    @Test
    public void homeIconsOpenTheirScreens() throws Exception {
        // Two icons are added before launch: type 80 with a tag and a relative url, and type 40
        // with a full web url.
        server.state.table("index_icons").add(State.map("id", 9L, "title", "小程序", "pic", "/static/i9.png", "type", 80L,
                "tid", 0L, "url", "pages/index", "tag", "gh_mini"));
        server.state.table("index_icons").add(State.map("id", 10L, "title", "活动页", "pic", "/static/i10.png", "type", 40L,
                "tid", 0L, "url", "https://www.fishapp.example/tang.html", "tag", ""));
        MainActivity main = AppRun.launch().get();
        AppRun.settle(1500);
        // Every row of index_icons, the two added ones included, must become one grid cell.
        assertEquals(server.state.table("index_icons").size(), icons(main).getAdapter().getCount());

        Intent board = tapIcon(main, "渔获");
        assertEquals(ThreadListActivity.class.getName(), board.getComponent().getClassName());
        // This icon must open a board list whose cate extra has cateId 11.
        assertEquals(11, ((ForumCateCollectItem) board.getSerializableExtra("cate")).cateId);
        // Each pair is a label and the class-name suffix its screen must have; endsWith keeps the
        // check free of the package prefix.
        String[][] screens = {{"钓点", "diao.DiaoListActivity"}, {"百科", "article.ArticleActivity"},
                {"渔具店", "store.StoreActivity"}, {"视频", "activity.VideoIndexActivity"}, {"直播", "live.LiveIndexActivity"},
                {"夺宝", "duobao.DuobaoActivity"}, {"天气", "local.WeatherActivity"}};
        for (String[] s : screens) {
            assertTrue(s[0], tapIcon(main, s[0]).getComponent().getClassName().endsWith(s[1]));
        }
        // the mini program goes to WeChat, which is absent here: no screen opens
        assertNull(tapIcon(main, "小程序"));
        // a web page needs a user: logged out, the login screen opens instead
        assertNull(tapIcon(main, "活动页"));
        // The login screen starts only after this settle, which is why tapIcon returned null just
        // before.
        AppRun.settle(100);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppRun.login(main, "13800138000", "diaoyu123");
        Intent web = tapIcon(main, "活动页");
        assertTrue(web.getComponent().getClassName().endsWith("WebViewActivity"));
        // startsWith lets the app append to the address.
        assertTrue(extraUrl(web).startsWith("https://www.fishapp.example/tang.html"));
    }

    @Test
    public void aBoardIconOfAnUnknownBoardShowsAToast() throws Exception {
        // Gives the first icon a tid of 99, which the test expects to match no board, so the tap
        // below starts nothing and shows a toast.
        server.state.table("index_icons").get(0).put("tid", 99L);
        MainActivity main = AppRun.launch().get();
        AppRun.settle(1500);
        assertNull(tapIcon(main, "渔获"));
        assertEquals("该分类不存在", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the button, waits, and takes the application's most recent popup, asserting it is
     * showing; as it reads the latest popup, each call returns the menu that its own click opened.
     */
    private static PopupWindow publishMenu(MainActivity main, View button) throws Exception {
        button.performClick();
        AppRun.settle(600);
        PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void publishMenuEntriesOpenTheirEditorsBehindLogin() throws Exception {
        MainActivity main = AppRun.launch().get();
        AppRun.settle(1000);
        PopupWindow menu = publishMenu(main, main.findViewById(R.id.btn_publis_forum));
        menu.getContentView().findViewById(R.id.pop_fish).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue("a refused entry leaves the menu open", menu.isShowing());
        AppRun.login(main, "13800138000", "diaoyu123");
        menu.getContentView().findViewById(R.id.pop_fish).performClick();
        assertEquals(ForumWriteSwipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // An entry that opens its editor closes the menu.
        assertFalse(menu.isShowing());

        // Each row holds the entry's view id, the editor class it must open and the select_cate
        // cateId expected; 0 means no category is checked for that editor.
        Object[][] entries = {{R.id.pop_faq, ForumWriteSwipActivity.class, 18},
                {R.id.pop_prop, ForumWriteShortActivity.class, 11}, {R.id.pop_diaodian, DiaoAddActivity.class, 0},
                {R.id.pop_shop, StoreAddActivity.class, 0}};
        for (Object[] e : entries) {
            // the home tab's own button reaches the same menu through MainActivity
            menu = publishMenu(main, home(main).findViewById(R.id.btn_publis_forum));
            menu.getContentView().findViewById((Integer) e[0]).performClick();
            Intent editor = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), editor.getComponent().getClassName());
            if ((Integer) e[2] > 0) {
                assertEquals(e[2], ((ForumCateCollectItem) editor.getSerializableExtra("select_cate")).cateId);
            }
            assertFalse(menu.isShowing());
        }
    }

    @Test
    public void choosingACityMovesHomeWeatherAndLocal() throws Exception {
        Map<String, Object> xiamen = server.state.table("weather").get(0);
        // Copies the first weather row into a new map so it stays unchanged; the copy is shallow,
        // but city and days are replaced.
        Map<String, Object> quanzhou = new java.util.LinkedHashMap<>(xiamen);
        quanzhou.put("city", "泉州");
        quanzhou.put("days", java.util.Collections.singletonList(State.map("cond_code", "305", "cond_txt", "小雨", "tmp", "15")));
        server.state.table("weather").add(quanzhou);
        MainActivity main = AppRun.launch().get();
        AppRun.settle(1000);
        main.findViewById(R.id.rbLocal).performClick();
        main.findViewById(R.id.rbHome).performClick();
        home(main).findViewById(R.id.select_city).performClick();
        SelectCityActivity select = AppRun.open(main);
        ListView cities = (ListView) select.findViewById(R.id.city_list);
        int at = -1;
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            // Keeps the last matching index; if no row equals the city, at stays -1 and getView is
            // asked for row -1.
            if ("泉州".equals(cities.getAdapter().getItem(i))) at = i;
        }
        cities.performItemClick(cities.getAdapter().getView(at, null, cities), at, at);
        // Picking a city closes the selector at once.
        assertTrue(select.isFinishing());
        AppRun.settle(800);

        assertEquals("泉州", Global.data.position.city);
        assertEquals("泉州", ((TextView) home(main).findViewById(R.id.select_city)).getText().toString());
        assertEquals("小雨", ((TextView) home(main).findViewById(R.id.weather_desc)).getText().toString());
        // Advances the main looper two minutes so any timed work runs; the picked city must still
        // be shown afterwards.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
        assertEquals("the picked city stays", "泉州", ((TextView) home(main).findViewById(R.id.select_city)).getText().toString());
        main.findViewById(R.id.rbLocal).performClick();
        AppRun.settle(800);
        List<String> shown = AppRun.visibleTexts(main);
        // The local tab is checked for one title that must appear after the switch and one that
        // must not.
        assertTrue(shown.toString(), shown.contains("冬季鲫鱼怎么调漂？"));
        assertFalse(shown.toString(), shown.contains("五缘湾早潮，黑鲷三条"));
    }
}
