/*
 * Robolectric tests launch MainActivity through AppRun against a StubServer and check what the
 * start-up loads into Global.data and shows on screen. One compares Global.data with the server's
 * own JSON fetched over HTTP; one launches a second time with the server stopped and no active
 * network and expects the first launch's ads and notices back; one launches with the server
 * already stopped and expects only the tab bar.
 */
package com.solvara.diaoyu;

import android.content.Context;
import android.net.ConnectivityManager;

import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.config.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launching the app, online from stubs/server and offline from what the last start cached. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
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
     * Reads the whole response body as one string: the \A delimiter matches only at input start,
     * so next returns everything, and an empty body makes next throw NoSuchElementException.
     */
    private String get(String path) throws Exception {
        try (Scanner in = new Scanner(new URL(server.url() + path).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void theAppStartsFromTheServersDataAndShowsTheHomeFeed() throws Exception {
        MainActivity main = AppRun.launch().get();
        AppRun.settle(1500);

        // The ad list is fetched straight from the server, so the count and first title are
        // compared with what the endpoint really returns.
        JSONArray ads = new JSONObject(get("/api/ad.html")).getJSONArray("adlist");
        assertEquals(ads.length(), Global.data.adCollect.getList().size());
        assertEquals(ads.getJSONObject(0).getString("title"), Global.data.adCollect.getList().get(0).title);
        assertTrue(Global.data.forumCateCollect.getList().size() > 0);
        assertTrue(Global.data.notifyForumCollect.getList().size() > 0);

        List<String> shown = AppRun.visibleTexts(main);
        Map<String, Object> newest = server.state.table("threads").get(0);
        boolean feedShown = false;
        // Passes if any title in the threads table is on screen, so it does not depend on which
        // rows the feed put first.
        for (Map<String, Object> thread : server.state.table("threads")) {
            feedShown |= shown.contains(String.valueOf(thread.get("title")));
        }
        assertTrue("a thread of the server's home feed on screen: " + shown + " / " + newest, feedShown);
    }

    @Test
    public void withoutNetworkTheAppStartsFromTheCachedData() throws Exception {
        AppRun.launch();
        AppRun.settle(1500);
        // Records the online ad count, then empties ads and notices so the checks below pass only
        // if the offline launch refills them.
        int ads = Global.data.adCollect.getList().size();
        Global.data.adCollect = new com.solvara.diaoyu.collect.ad.AdCollect();
        Global.data.notifyForumCollect = new com.solvara.diaoyu.collect.forum.ForumCollect();
        server.stop();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = AppRun.launch().get();

        assertEquals(ads, Global.data.adCollect.getList().size());
        assertTrue("notices", Global.data.notifyForumCollect.getList().size() > 0);
        assertTrue("tabs", main.findViewById(R.id.bottomRg).isShown());
    }

    @Test
    public void whenTheServerFailsTheStartStillOpensTheMainScreen() throws Exception {
        // The server is stopped before any launch in this test, so only the tab bar is checked,
        // not any loaded data.
        server.stop();
        MainActivity main = AppRun.launch().get();
        assertTrue("tabs", main.findViewById(R.id.bottomRg).isShown());
    }
}
