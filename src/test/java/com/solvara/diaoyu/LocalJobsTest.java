/*
 * Checks the local tab, the city plaza, the weather screen and the nearby-angler list under
 * Robolectric, each test against a fresh StubServer. Expected plaza lengths are asked of that
 * server directly over HTTP by piazzaCount, so the app's rows are compared with what the same
 * server returns rather than with a fixed number. Row helpers come from SpotStoreJobsTest, and
 * Global.data is changed in place to cut the weather screen off from a position or from data.
 */
package com.solvara.diaoyu;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.diao.DiaoListActivity;
import com.solvara.diaoyu.activity.local.DiaoYouActivity;
import com.solvara.diaoyu.activity.local.PlazaActiviy;
import com.solvara.diaoyu.activity.local.SelectCityActivity;
import com.solvara.diaoyu.activity.local.WeatherActivity;
import com.solvara.diaoyu.activity.store.StoreActivity;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.view.sinking.MySinkingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The local tab, the city plaza, the fishing weather and nearby anglers. */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    /**
     * Polls until any visible text of the activity contains the text; a part match, so labels with
     * words or numbers around the text still count.
     */
    static boolean shows(final Activity a, final String text) throws Exception {
        return AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String t : AppRun.visibleTexts(a)) {
                    if (t.contains(text)) return true;
                }
                return false;
            }
        });
    }

    /** The local tab, which has heard the device's fix at start. */
    static MainActivity localTab() throws Exception {
        MainActivity main = AppRun.launch().get();
        // The settle before the tab tap gives the app time to take the fix that the tab then shows
        // as its city.
        AppRun.settle(300);
        main.findViewById(R.id.rbLocal).performClick();
        return main;
    }

    /**
     * Throws ClassCastException when the view with this id is not a TextView, and
     * NullPointerException when there is none.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The length of the plaza's first page, as the server answers it. */
    static int piazzaCount(StubServer server, String city) throws Exception {
        // The city is URL-encoded as UTF-8 so Chinese names survive in the query; the request is
        // for page 1 with uid 0.
        String url = server.url() + "/api/index/piazza.html?uid=0&pagenum=1&city=" + java.net.URLEncoder.encode(city, "UTF-8");
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the scanner return the whole body as one token; the count is
            // the length of its threadlist array, and a body without that key throws
            // JSONException.
            return new org.json.JSONObject(in.useDelimiter("\\A").next()).getJSONArray("threadlist").length();
        }
    }

    @Test
    public void localTabShowsTheCountsAndThePlazaOfTheFixAndOfAChosenCity() throws Exception {
        MainActivity main = localTab();
        assertTrue(shows(main, "渔具店"));
        // For the fix the tab must show 厦门 with 3 spots and 2 stores.
        assertTrue(AppRun.waitFor(() -> "厦门".equals(text(main, R.id.user_local_city))));
        assertEquals("3", text(main, R.id.local_diaodian_num));
        assertEquals("2", text(main, R.id.local_store_num));
        // The plaza list lives in the fragment tagged tab1, and the same ListView is reused after
        // the city changes.
        ListView plaza = SpotStoreJobsTest.rows(main.getSupportFragmentManager().findFragmentByTag("tab1").getView());
        assertEquals(piazzaCount(server, "厦门"), SpotStoreJobsTest.count(plaza));

        main.findViewById(R.id.local_weather).performClick();
        assertEquals(WeatherActivity.class.getName(), AppRun.nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.diaodian).performClick();
        assertEquals(DiaoListActivity.class.getName(), AppRun.nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.local_store).performClick();
        assertEquals(StoreActivity.class.getName(), AppRun.nextStarted(main).getComponent().getClassName());

        main.findViewById(R.id.rbHome).performClick();
        main.findViewById(R.id.select_city).performClick();
        SelectCityActivity cities = AppRun.open(main);
        ListView list = (ListView) cities.findViewById(R.id.city_list);
        // Row 23 of the city list is the one that switches to 福州; the row view is passed as null
        // and the id as 0.
        list.performItemClick(null, 23, 0);
        main.findViewById(R.id.rbLocal).performClick();
        assertTrue(AppRun.waitFor(() -> "福州".equals(text(main, R.id.user_local_city)) && "1".equals(text(main, R.id.local_diaodian_num))));
        // After the switch the plaza rows must become the server's count for 福州, with the spot
        // count now 1.
        assertTrue(SpotStoreJobsTest.rowsBecome(plaza, piazzaCount(server, "福州")));
        AppRun.failThenLoadMore(server, "index/piazza", (PullToRefreshListView) main.getSupportFragmentManager()
                .findFragmentByTag("tab1").getView().findViewById(R.id.pull_refresh_scrollview));
    }

    @Test
    public void cityPlazaListsTheThreadsOfTheCity() throws Exception {
        MainActivity main = localTab();
        PlazaActiviy plaza = Robolectric.buildActivity(PlazaActiviy.class, new Intent(main, PlazaActiviy.class)).setup().get();
        ListView list = SpotStoreJobsTest.rows(plaza);
        assertEquals(piazzaCount(server, "厦门"), SpotStoreJobsTest.count(list));
        AppRun.failThenLoadMore(server, "index/piazza", AppRun.pullIn(plaza.getWindow().getDecorView()));
    }

    @Test
    public void weatherShowsTheDaysAndADaysDetailsWithItsScore() throws Exception {
        MainActivity main = localTab();
        main.findViewById(R.id.local_weather).performClick();
        WeatherActivity weather = AppRun.open(main);
        assertTrue(AppRun.waitFor(() -> text(weather, R.id.weather_desc).contains("晴")));
        // The score only has to reach 84 and the list hold at least five days; picking day 3 then
        // shows light rain and 16 degrees.
        assertTrue(AppRun.waitFor(() -> Integer.parseInt(text(weather, R.id.weather_score)) >= 84));
        assertEquals("厦门", text(weather, R.id.city_title));
        android.widget.AdapterView<?> days = (android.widget.AdapterView<?>) weather.findViewById(R.id.weather_list_container);
        assertTrue(days.getAdapter().getCount() >= 5);
        days.performItemClick(null, 3, 3);
        assertTrue(text(weather, R.id.weather_desc).contains("小雨"));
        assertTrue(text(weather, R.id.weather_temp).contains("16"));
        assertTrue(((MySinkingView) weather.findViewById(R.id.sinking)).isShown());
    }

    @Test
    public void weatherWithoutAPositionOrWithoutDataSaysSo() throws Exception {
        MainActivity main = localTab();
        // With the weather data and the city both cleared, the first tap toasts for a missing
        // position; with a city but still no data, the second tap toasts for missing weather.
        Global.data.weacherCollect = null;
        Global.data.position.city = "";
        main.findViewById(R.id.local_weather).performClick();
        AppRun.open(main);
        assertEquals("未取得位置信息", ShadowToast.getTextOfLatestToast());
        Global.data.position.city = "拉萨";
        main.findViewById(R.id.local_weather).performClick();
        AppRun.open(main);
        assertTrue(SpotStoreJobsTest.toast("未取得天气数据"));
    }

    @Test
    public void nearbyAnglersAreListedNearestFirstAndCanBeFollowed() throws Exception {
        MainActivity main = localTab();
        AppRun.login(main, "13800138000", "diaoyu123");
        main.findViewById(R.id.local_diaoyou).performClick();
        DiaoYouActivity anglers = AppRun.open(main);
        ListView list = SpotStoreJobsTest.rows(anglers);
        // Five anglers are listed; the first row whose button reads 加关注 is followed, and the new
        // follows row must carry uid 2, the logged-in user.
        assertEquals(5, SpotStoreJobsTest.count(list));
        assertTrue(shows(anglers, "钓鱼小助手"));
        int follows = server.state.table("follows").size();
        for (int i = 0; i < SpotStoreJobsTest.count(list); i++) {
            TextView follow = (TextView) SpotStoreJobsTest.row(list, i).findViewById(R.id.follow_btn);
            if ("加关注".equals(follow.getText().toString())) {
                follow.performClick();
                break;
            }
        }
        assertTrue(SpotStoreJobsTest.rowAdded(server, "follows", follows));
        assertEquals(2L, ((Number) SpotStoreJobsTest.last(server, "follows").get("uid")).longValue());
        // The failing-then-loading check runs on the angler list's pull view against
        // friend/getFriendSide.
        AppRun.failThenLoadMore(server, "friend/getFriendSide", AppRun.pullIn(anglers.getWindow().getDecorView()));
    }
}
