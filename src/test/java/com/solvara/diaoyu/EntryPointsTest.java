/*
 * Checks how the app reacts to events from outside its screens: a tapped push notification, a
 * location fix given through system properties, the unread count, a cart change, a login redirect
 * broadcast and a URL handed to the Lua bridge. Each test launches MainActivity against a stub
 * server started for it, then checks which activity starts, or what the screen or the server's
 * state becomes.
 */
package com.solvara.diaoyu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.solvara.diaoyu.activity.LoginActivity;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.SplashActivity;
import com.solvara.diaoyu.activity.VideoIndexActivity;
import com.solvara.diaoyu.activity.WebViewActivity;
import com.solvara.diaoyu.activity.forum.ThreadDetailActivity;
import com.solvara.diaoyu.activity.mall.CartActivity;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.util.lua.LuaBridge;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

import static com.solvara.diaoyu.ContentJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's background entry points: push taps, the location fix, the message count, cart changes, login redirects, the Lua bridge. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
        // The location test sets these properties, and they would otherwise stay set for later
        // tests in the same JVM.
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
    }

    static void tapNotification(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Builds a push message with a single extra, such as "tid" mapped to "3", and hands it to
        // the push agent as a tapped notification.
        UMessage msg = new UMessage();
        msg.extra = new HashMap<String, String>();
        msg.extra.put(key, value);
        PushAgent.getInstance(app).notificationClicked(app, msg);
    }

    static BadgeView badge(View view) {
        // Searches depth first and returns the first BadgeView in child order, or null when there
        // is none.
        if (view instanceof BadgeView) return (BadgeView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BadgeView found = badge(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aTappedPushOpensTheThreadOrPageItNamesOnceTheAppHasStarted() throws Exception {
        // With flag at -1, the tap starts SplashActivity first; the named thread opens only after
        // MainActivity has launched.
        FishApplication.flag = -1;
        tapNotification("tid", "3");
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        MainActivity main = AppRun.launch().get();
        ThreadDetailActivity thread = AppRun.open(main);
        assertTrue(ContentJobsTest.lastPage(thread), ContentJobsTest.lastPage(thread).contains("/forum-htm-tid-3.html"));

        // A "url" extra starts WebViewActivity with that URL as its extra.
        tapNotification("url", server.url() + "/tang.html");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/tang.html", page.getStringExtra("url"));
    }

    @Test
    public void theLocationFixSetsThePositionWeatherAndTheUsersPlaceAndTheMessageCountShowsABadge() throws Exception {
        MainActivity main = AppRun.launch().get();
        AppRun.login(main, "13800138000", "diaoyu123");
        // The coordinates are set before a second launch, and the checks below depend on that
        // launch.
        System.setProperty("location.latitude", "24.6");
        System.setProperty("location.longitude", "118.1");
        main = AppRun.launch().get();
        // The wait ends when the weather arrives; the city and description are checked after it.
        AppRun.waitFor(() -> "18".equals(Global.data.weather.temperature));
        assertEquals("厦门", Global.data.position.city);
        assertEquals("晴", Global.data.weather.desc);
        // The fix is also written to user 2 on the server, with the coordinates stored as strings.
        AppRun.waitFor(() -> "24.6".equals(server.state.user(2).get("lat")));
        Map<String, Object> me = server.state.user(2);
        assertEquals("118.1", me.get("longt"));
        assertEquals("厦门", me.get("pos_city"));
        assertEquals("思明区", me.get("pos_district"));

        final BadgeView badge = badge(main.getWindow().getDecorView());
        assertTrue("unread messages", AppRun.waitFor(() -> badge.getVisibility() == View.VISIBLE));
        // Marks every message and notice as read, then sends the login-success broadcast so the
        // count is fetched again and the badge hides.
        for (Map<String, Object> m : server.state.table("messages")) m.put("read", 1);
        for (Map<String, Object> n : server.state.table("notices")) n.put("read", 1);
        main.sendBroadcast(new Intent("com.diaoyu365.user.login").putExtra("action", "com.diaoyu365.user.login.success"));
        assertTrue("all read", AppRun.waitFor(() -> badge.getVisibility() != View.VISIBLE));
    }

    /** A quantity change in the open cart sends the cart change that its ChangeReceiver turns into a new total. */
    @Test
    public void aCartChangeBroadcastRefreshesTheOpenCartsTotal() throws Exception {
        MainActivity main = AppRun.launch().get();
        AppRun.login(main, "13800138000", "diaoyu123");
        main.findViewById(R.id.icon_mall).performClick();
        MallJobsTest.waitShown(main, "领券");
        main.findViewById(R.id.cart).performClick();
        CartActivity cart = AppRun.open(main);
        MallJobsTest.waitShown(cart, "路亚竿 直柄M调");
        View rod = MallJobsTest.row(cart, "路亚竿 直柄M调");
        // Ticking the rod's row puts its price, 149.0, into the total.
        rod.findViewById(R.id.check_ll).performClick();
        final TextView total = (TextView) cart.findViewById(R.id.total_cash);
        assertTrue(AppRun.waitFor(() -> "¥ 149.0".equals(total.getText().toString())));
        // One more rod doubles the total to 298.0, that is 2 × 149.0.
        rod.findViewById(R.id.inc_btn).performClick();
        assertTrue(total.getText().toString(), AppRun.waitFor(() -> "¥ 298.0".equals(total.getText().toString())));
    }

    @Test
    public void aLoginRedirectMakesTheOpenScreenAskForLogin() throws Exception {
        MainActivity main = AppRun.launch().get();
        tap(main, "视频");
        VideoIndexActivity videos = AppRun.open(main);
        // The redirect is sent while the video screen is open, and that screen must start
        // LoginActivity.
        videos.sendBroadcast(new Intent("com.diaoyu365.com.login.redirect"));
        Intent login = AppRun.nextStarted(videos);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void theLuaBridgeOpensTheThreadPageItIsGiven() throws Exception {
        MainActivity main = AppRun.launch().get();
        String url = server.url() + "/forum-htm-tid-2.html?appMode=1";
        // The bridge is given the main screen and a thread URL, then told to navigate; the thread
        // screen must load a URL that starts with it.
        LuaBridge.getInstance().setActivity(main).setData(url);
        LuaBridge.getInstance().navigationToWeb();
        ThreadDetailActivity thread = AppRun.open(main);
        assertTrue(ContentJobsTest.lastPage(thread), ContentJobsTest.lastPage(thread).startsWith(url));
    }
}
