/*
 * Drives the live-stream screens under Robolectric against a StubServer that each test starts in
 * startServer and stops in stopServer, then checks both what the activities show and what the
 * server's tables hold afterwards. Tests reach a screen through helpers that build on each other:
 * openLiveIndex launches the app and logs in, watch opens a room from that index, and openOwnRoom
 * seeds a room for the user before asking to broadcast. Private state of activities and streaming
 * objects is read by reflection through field, and views are found by walking the decor view with
 * first. Reads that must not race the server go through count, which locks server.state; two tests
 * also hold that lock so the server cannot answer while a room is torn down.
 */
package com.solvara.diaoyu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.live.LiveCloseActivity;
import com.solvara.diaoyu.activity.live.LiveGiftActivity;
import com.solvara.diaoyu.activity.live.LiveGiftLandscapeActivity;
import com.solvara.diaoyu.activity.live.LiveIndexActivity;
import com.solvara.diaoyu.activity.live.LiveListActivity;
import com.solvara.diaoyu.activity.live.LivePastPlayActivity;
import com.solvara.diaoyu.activity.live.LivePlayActivity;
import com.solvara.diaoyu.activity.live.LivePushStreamActivity;
import com.solvara.diaoyu.activity.live.LiveRankActivity;
import com.solvara.diaoyu.activity.live.LiveRechargeActivity;
import com.solvara.diaoyu.activity.live.LiveStartActivity;
import com.solvara.diaoyu.view.fragment.live.LiveHotFragment;
import com.solvara.diaoyu.view.fragment.live.LivePastFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import stubserver.StubServer;

import static com.solvara.diaoyu.ContentJobsTest.shownText;
import static com.solvara.diaoyu.DuobaoJobsTest.shows;
import static com.solvara.diaoyu.DuobaoJobsTest.tap;
import static com.solvara.diaoyu.DuobaoJobsTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live streams: browse, watch, gifts, live coins, replays, set up and broadcast. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    /**
     * The user whose row me() reads, and the uid the tests expect on rows the app writes for chat,
     * follows, watching and created rooms.
     */
    private static final long UID = 2;
    private StubServer server;

    /**
     * A fresh server for each test, so rows a test inserts or removes do not carry over to the
     * next one.
     */
    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    /**
     * Walks from the runtime class up through its superclasses and returns the first declared
     * field with this name, bypassing access checks. A subclass field therefore hides a superclass
     * field of the same name, and when no class declares it the loop ends at Object's null
     * superclass and NoSuchFieldException is thrown.
     */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Pre-order, depth-first search: the view itself is tested before its children, and children
     * are tried in index order, so the match nearest the top and then the left of the tree wins. A
     * subtree holding nothing of the type gives null.
     */
    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The latest alert dialog, when it is showing this message. */
    static AlertDialog alert(String message) {
        // A dismissed dialog or one with any other message gives null, which lets waitFor poll
        // until the expected alert is up.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
    }

    /**
     * Passes as soon as any visible text contains the given text as a part, so a chat line that
     * wraps the message with a sender name still counts.
     */
    static boolean showsPart(final Activity a, final String text) throws Exception {
        return AppRun.waitFor(() -> AppRun.visibleTexts(a).stream().anyMatch(t -> t.contains(text)));
    }

    /** Rows of a server table that match, read while the server is not changing it. */
    int count(String table, java.util.function.Predicate<Map<String, Object>> match) {
        // The lock is held only for the count, so a waitFor that polls count lets the server run
        // between polls.
        synchronized (server.state) {
            return server.state.count(table, match);
        }
    }

    /**
     * Row of the lives table with this id; its title is the text tests tap on the index to enter a
     * room.
     */
    Map<String, Object> live(long id) {
        return server.state.find("lives", "id", id);
    }

    /**
     * The seed user's row, read for the live_coin balance and changed in place to set
     * verify_status before the index opens.
     */
    Map<String, Object> me() {
        return server.state.user(UID);
    }

    /** From the app's start, logged in as the seed user, to the live index through the home icon. */
    LiveIndexActivity openLiveIndex() throws Exception {
        MainActivity main = AppRun.launch().get();
        AppRun.login(main, "13800138000", "diaoyu123");
        tap(root(main), "直播");
        // Room 1's title showing is the sign that the index list has loaded, and every test that
        // starts here relies on it before tapping rows.
        LiveIndexActivity index = AppRun.open(main);
        assertTrue(shows(index, String.valueOf(live(1).get("title"))));
        return index;
    }

    /**
     * Opens the room whose title is tapped and waits until its chatAdapter field is set, which the
     * tests take as the room being ready for chat and gift taps.
     */
    LivePlayActivity watch(LiveIndexActivity index, long id) throws Exception {
        tap(root(index), String.valueOf(live(id).get("title")));
        final LivePlayActivity play = AppRun.open(index);
        assertTrue(AppRun.waitFor(() -> field(play, "chatAdapter") != null));
        return play;
    }

    /** A gift panel: picks the gift at position and taps send. */
    static void sendGift(final Activity panel, int position) throws Exception {
        // More than three children must be laid out so that positions 0 to 3, the highest any test
        // picks, each have a view to hand to performItemClick.
        assertTrue(AppRun.waitFor(() -> first(root(panel), GridView.class) != null
                && first(root(panel), GridView.class).getChildCount() > 3));
        GridView grid = first(root(panel), GridView.class);
        // The position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // A short settle lets the pick reach the panel before send is tapped.
        AppRun.settle(50);
        panel.findViewById(R.id.send_gift).performClick();
    }

    @Test
    public void browseLiveStreamsAndOpenEachByItsStatus() throws Exception {
        LiveIndexActivity index = openLiveIndex();
        // Room 3 is listed on the index as a past stream, and tapping it starts
        // LivePastPlayActivity rather than the live room.
        assertTrue(shows(index, String.valueOf(live(3).get("title"))));

        tap(root(index), String.valueOf(live(3).get("title")));
        assertEquals(LivePastPlayActivity.class.getName(), AppRun.nextStarted(index).getComponent().getClassName());

        // With room 2's status set to 2 before the tap, the app opens LiveCloseActivity, which
        // must show user 4's nickname.
        live(2).put("status", 2);
        tap(root(index), String.valueOf(live(2).get("title")));
        LiveCloseActivity closed = AppRun.open(index);
        assertTrue(shows(closed, String.valueOf(server.state.user(4).get("nickname"))));

        tap(root(index), String.valueOf(live(1).get("title")));
        assertEquals(LivePlayActivity.class.getName(), AppRun.nextStarted(index).getComponent().getClassName());

        // load_more is looked up under the parent of the past-streams header so the button of that
        // section is the one tapped.
        View pastSection = shownText(root(index), "往期直播");
        ((View) pastSection.getParent()).findViewById(R.id.load_more).performClick();
        final LiveListActivity list = AppRun.open(index);
        // Entered from the past section, the list opens on its third page, index 2.
        assertEquals(2, ((android.support.v4.view.ViewPager) field(list, "viewPager")).getCurrentItem());
        assertTrue(shows(list, String.valueOf(live(3).get("title"))));
        // The same failing-then-loading check runs on the pull list of the hot fragment and then
        // of the past fragment, both against the index/liveList endpoint.
        AppRun.failThenLoadMore(server, "index/liveList", AppRun.pullOf(list, LiveHotFragment.class));
        AppRun.failThenLoadMore(server, "index/liveList", AppRun.pullOf(list, LivePastFragment.class));
    }

    @Test
    public void leavingARoomBeforeTheServerAnswersDrawsNothingInIt() throws Exception {
        LiveIndexActivity index = openLiveIndex();
        tap(root(index), String.valueOf(live(1).get("title")));
        // Only the intent is taken here, so the room can be built by hand inside the lock below.
        Intent room = AppRun.nextStarted(index);
        // Holding the lock while the room is set up, finished and destroyed keeps the server from
        // answering the room's first requests until it is gone; the settle afterwards lets those
        // late answers arrive, and the test passes as long as nothing throws when they do.
        synchronized (server.state) {
            ActivityController<LivePlayActivity> play = Robolectric.buildActivity(LivePlayActivity.class, room).setup();
            play.get().finish();
            play.pause().stop().destroy();
        }
        AppRun.settle(500);
    }

    @Test
    public void watchAStreamChatFollowTheHostAndLeave() throws Exception {
        // Clears any follow of host 1 by the user, so the first follow tap adds exactly one row
        // and the second removes it.
        server.state.table("follows").removeIf(f -> ((Number) f.get("uid")).longValue() == UID && ((Number) f.get("fuid")).longValue() == 1);
        final LivePlayActivity play = watch(openLiveIndex(), 1);
        final PLVideoTextureView video = (PLVideoTextureView) play.findViewById(R.id.PLVideoView);
        // playing and path are private fields of the player view; the stream path must be the
        // server's base URL with /live/1.m3u8.
        assertTrue(AppRun.waitFor(() -> Boolean.TRUE.equals(field(video, "playing"))));
        assertEquals(server.url() + "/live/1.m3u8", field(video, "path"));
        assertEquals(36L, ((Number) live(1).get("click_num")).longValue());

        play.findViewById(R.id.btn_chat).performClick();
        ((EditText) play.findViewById(R.id.et_sendmessage)).setText("今天鱼口不错");
        play.findViewById(R.id.btn_send).performClick();
        assertTrue(showsPart(play, "今天鱼口不错"));
        // Exactly one row with this message, the user's uid and type 1 may be written; a double
        // send would make the count 2.
        assertTrue(AppRun.waitFor(() -> count("live_chat", c -> "今天鱼口不错".equals(c.get("msg"))
                && ((Number) c.get("uid")).longValue() == UID && ((Number) c.get("type")).intValue() == 1) == 1));

        // A row inserted under the lock as if user 4 had spoken must turn up in the room with no
        // tap, so the room has to fetch new lines on its own.
        synchronized (server.state) {
            server.state.insert("live_chat", "id", stubserver.State.map("live_id", 1L, "uid", 4L, "type", 1, "msg", "来了来了",
                    "addtime", server.state.now()));
        }
        assertTrue(showsPart(play, "来了来了"));

        play.findViewById(R.id.follow_btn).performClick();
        assertTrue(AppRun.waitFor(() -> count("follows", f -> ((Number) f.get("uid")).longValue() == UID
                && ((Number) f.get("fuid")).longValue() == 1) == 1));
        assertTrue(toasted(play.getString(R.string.follow_add_success)));
        play.findViewById(R.id.follow_btn).performClick();
        assertTrue(AppRun.waitFor(() -> count("follows", f -> ((Number) f.get("uid")).longValue() == UID
                && ((Number) f.get("fuid")).longValue() == 1) == 0));

        // The avatar opens a dialog naming host 1; it is kept so the share check below can tell a
        // new dialog apart from it.
        play.findViewById(R.id.avatar).performClick();
        final Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.waitFor(() -> info.isShowing()
                && shownText(info.getWindow().getDecorView(), String.valueOf(server.state.user(1).get("nickname"))) != null));
        info.dismiss();

        play.findViewById(R.id.btn_share).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != info && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().dismiss();

        play.findViewById(R.id.live_tip).performClick();
        assertEquals(LiveRankActivity.class.getName(), AppRun.nextStarted(play).getComponent().getClassName());

        // After closing, no live_watch row of the user may still have left set to 0.
        play.findViewById(R.id.btn_close).performClick();
        assertTrue(AppRun.waitFor(play::isFinishing));
        assertTrue(AppRun.waitFor(() -> count("live_watch", w -> ((Number) w.get("uid")).longValue() == UID
                && ((Number) w.get("left")).intValue() == 0) == 0));
    }

    @Test
    public void backInARoomAsksBeforeLeaving() throws Exception {
        final LivePlayActivity play = watch(openLiveIndex(), 1);
        AppRun.settle(300);
        // Both the down and the up event of back are sent; after them the confirm alert must be up
        // and the room still open, so back alone does not finish it.
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = alert("确认退出当前直播？");
        assertNotNull(confirm);
        assertFalse(play.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(play::isFinishing));
        assertTrue(AppRun.waitFor(() -> count("live_watch", w -> ((Number) w.get("uid")).longValue() == UID
                && ((Number) w.get("left")).intValue() == 0) == 0));
    }

    @Test
    public void sendAGiftToThePortraitAndTheLandscapeHost() throws Exception {
        // With 50 coins, sending gift 1 leaves 40 and gives host 1 an income_coin_total of 10, so
        // that gift costs 10 coins.
        server.state.setLiveCoin(UID, 50);
        LiveIndexActivity index = openLiveIndex();
        final LivePlayActivity play = watch(index, 1);
        play.findViewById(R.id.btn_gift).performClick();
        final LiveGiftActivity panel = AppRun.open(play);
        sendGift(panel, 1);
        assertTrue(AppRun.waitFor(panel::isFinishing));
        assertEquals(3001, shadowOf(panel).getResultCode());
        assertEquals(40L, ((Number) me().get("live_coin")).longValue());
        assertEquals(10L, ((Number) server.state.user(1).get("income_coin_total")).longValue());

        // Room 2 is the landscape room, so its gift button opens LiveGiftLandscapeActivity instead
        // of the portrait panel.
        LivePlayActivity landscape = watch(index, 2);
        landscape.findViewById(R.id.btn_gift).performClick();
        LiveGiftLandscapeActivity wide = AppRun.open(landscape);
        // Gift 3 cannot be paid from the 40 coins left, so an alert offers a top-up, its positive
        // button starts LiveRechargeActivity, and the balance stays at 40.
        sendGift(wide, 3);
        assertTrue(AppRun.waitFor(() -> alert("金额不足，不否现在充值") != null));
        AlertDialog offer = alert("金额不足，不否现在充值");
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LiveRechargeActivity.class.getName(), AppRun.nextStarted(wide).getComponent().getClassName());
        assertEquals(40L, ((Number) me().get("live_coin")).longValue());
    }

    @Test
    public void rechargeLiveCoinsThroughAnUnpaidPaymentKeepsTheCoins() throws Exception {
        final LivePlayActivity play = watch(openLiveIndex(), 1);
        play.findViewById(R.id.btn_gift).performClick();
        LiveGiftActivity panel = AppRun.open(play);
        panel.findViewById(R.id.btn_buy).performClick();
        LiveRechargeActivity recharge = AppRun.open(panel);
        // The pay type is picked before the amount is tapped.
        recharge.findViewById(R.id.paytype_alipay).performClick();
        // The amount tap starts a payment that ends in a cancel toast, and the user still has no
        // coins, read as 0 when the row lacks live_coin.
        tap(root(recharge), "¥1.0");
        assertTrue(toasted("取消支付"));
        assertEquals(0L, ((Number) me().getOrDefault("live_coin", 0L)).longValue());
        // The first payments row is the pending one; once server.paid settles its trade number the
        // balance is 10, so the coins arrive through the server settling the trade.
        Map<String, Object> pending = server.state.table("payments").get(0);
        assertEquals("alipay", pending.get("type"));
        assertTrue(server.paid(String.valueOf(pending.get("trade_no"))));
        assertEquals(10L, ((Number) me().get("live_coin")).longValue());
    }

    @Test
    public void watchAPastStream() throws Exception {
        LiveIndexActivity index = openLiveIndex();
        tap(root(index), String.valueOf(live(3).get("title")));
        final LivePastPlayActivity past = AppRun.open(index);
        // Waits until the player's video URI is set, then checks it is the server's /live/3.mp4.
        assertTrue(AppRun.waitFor(() -> shadowOf(first(root(past), VideoView.class)).getVideoURIString() != null));
        assertEquals(server.url() + "/live/3.mp4", shadowOf(first(root(past), VideoView.class)).getVideoURIString());
    }

    @Test
    public void setUpAndStartALandscapeStream() throws Exception {
        // Puts a small file named cover.png in the public pictures directory so the photo picker
        // has a row to pick.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "cover.png"))) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        LiveIndexActivity index = openLiveIndex();
        index.findViewById(R.id.live_create).performClick();
        LiveStartActivity start = AppRun.open(index);
        AppRun.settle(300);
        // Start is tapped three times: with no cover it asks for one, with a cover but no title it
        // asks for a title, and with both it starts the push screen.
        start.findViewById(R.id.btn_start).performClick();
        assertTrue(toasted("请选择相应封面图片"));

        start.findViewById(R.id.btn_upload).performClick();
        Activity picker = AppRun.open(start);
        ListView photos = first(root(picker), ListView.class);
        AppRun.settle(100);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        tap(root(picker), "完成");
        start.findViewById(R.id.btn_start).performClick();
        assertTrue(toasted("标题禁止为空"));

        ((EditText) start.findViewById(R.id.title)).setText("夜钓直播");
        // The landscape switch makes the created lives row carry screen_type 1.
        start.findViewById(R.id.live_switch_lan).performClick();
        start.findViewById(R.id.btn_start).performClick();
        Intent push = AppRun.nextStarted(start);
        assertEquals(LivePushStreamActivity.class.getName(), push.getComponent().getClassName());
        // The last lives row is the one the app just created, and its pic path starting with
        // /upload/ shows the cover was uploaded.
        Map<String, Object> created = server.state.table("lives").get(server.state.table("lives").size() - 1);
        assertEquals("夜钓直播", created.get("title"));
        assertEquals(UID, ((Number) created.get("uid")).longValue());
        assertEquals(1, ((Number) created.get("screen_type")).intValue());
        assertTrue(String.valueOf(created.get("pic")).startsWith("/upload/"));
    }

    @Test
    public void aUserNotAllowedToStreamGetsTheVerifyDialog() throws Exception {
        // verify_status 0 makes the create tap show the verification alert and start no activity.
        me().put("verify_status", 0);
        LiveIndexActivity index = openLiveIndex();
        index.findViewById(R.id.live_create).performClick();
        assertTrue(AppRun.waitFor(() -> alert("开启直播需认证，请与QQ 12345678 联系") != null));
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    /** The live index with the user's own room open on the server, after a tap on 开播: the host's screen starts. */
    LiveIndexActivity openOwnRoom() throws Exception {
        // The seeded room has status 0 and belongs to the user, and it is inserted before the
        // index opens.
        server.state.insert("lives", "id", stubserver.State.map("uid", UID, "title", "海钓直播", "pic", "/static/live1.png",
                "screen_type", 0, "status", 0, "click_num", 0, "addtime", server.state.now(), "key", "k"));
        LiveIndexActivity index = openLiveIndex();
        index.findViewById(R.id.live_create).performClick();
        return index;
    }

    @Test
    public void broadcastChatSwitchTheCameraAndClose() throws Exception {
        LiveIndexActivity index = openOwnRoom();
        final LivePushStreamActivity push = AppRun.open(index);
        // streamingManager is read by reflection, then its streaming flag and the publishUrl of
        // its profile, which must start with an rtmp live path.
        final Object streaming = field(push, "streamingManager");
        assertTrue(AppRun.waitFor(() -> Boolean.TRUE.equals(field(streaming, "streaming"))));
        assertTrue(String.valueOf(field(field(streaming, "profile"), "publishUrl")).startsWith("rtmp://127.0.0.1/live/"));

        // One switch tap leaves isBackCamera false, so the room starts on the back camera.
        push.findViewById(R.id.btn_switch).performClick();
        assertFalse((Boolean) field(push, "isBackCamera"));

        push.findViewById(R.id.btn_chat).performClick();
        ((EditText) push.findViewById(R.id.et_sendmessage)).setText("欢迎大家");
        push.findViewById(R.id.btn_send).performClick();
        // A host's chat line is stored with type 6, where a viewer's line in
        // watchAStreamChatFollowTheHostAndLeave is type 1.
        assertTrue(AppRun.waitFor(() -> count("live_chat", c -> "欢迎大家".equals(c.get("msg"))
                && ((Number) c.get("type")).intValue() == 6) == 1));

        push.findViewById(R.id.btn_close).performClick();
        AlertDialog confirm = alert("确认退出当前直播？");
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(push::isFinishing));
        // After the confirm, the user's room is the last lives row and has status 2.
        Map<String, Object> mine = server.state.table("lives").get(server.state.table("lives").size() - 1);
        assertEquals(2, ((Number) mine.get("status")).intValue());
    }

    @Test
    public void theHostGoesAwayAndBackThenClosesWhileATickIsOut() throws Exception {
        LiveIndexActivity index = openOwnRoom();
        final ActivityController<LivePushStreamActivity> room = Robolectric.buildActivity(LivePushStreamActivity.class, AppRun.nextStarted(index)).setup();
        final Object streaming = field(room.get(), "streamingManager");
        // Both the manager's streaming flag and the room's isStart must be set before pausing, or
        // the picture-streaming checks would run against a room not yet live.
        assertTrue(AppRun.waitFor(() -> Boolean.TRUE.equals(field(streaming, "streaming")) && Boolean.TRUE.equals(field(room.get(), "isStart"))));
        // away, the viewers see the still picture; back, the camera again
        room.pause();
        assertEquals(true, field(streaming, "pictureStreaming"));
        room.resume();
        // The settle gives the resume time to turn picture streaming off before it is checked.
        AppRun.settle(100);
        assertEquals(false, field(streaming, "pictureStreaming"));

        // closed while the server has yet to answer a tick: the late answer finds no room to draw in
        synchronized (server.state) {
            // Advancing the main looper four seconds under the lock lets the room send its
            // periodic request while the server cannot answer; the answer comes only after
            // destroy, during the settle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            room.get().finish();
            room.pause().stop().destroy();
        }
        AppRun.settle(500);
    }

    @Test
    public void emptyChatAndAnUnpickedGiftSendNothingAndTheHostCannotGiftHimself() throws Exception {
        server.state.setLiveCoin(UID, 50);
        LiveIndexActivity index = openLiveIndex();
        final LivePlayActivity play = watch(index, 1);
        // Table size before the empty send; it must not grow.
        int lines = server.state.table("live_chat").size();
        play.findViewById(R.id.btn_chat).performClick();
        play.findViewById(R.id.btn_send).performClick();
        AppRun.settle(300);
        assertEquals(lines, server.state.table("live_chat").size());

        play.findViewById(R.id.btn_gift).performClick();
        LiveGiftActivity panel = AppRun.open(play);
        AppRun.settle(300);
        // Send with no gift picked leaves the panel open.
        panel.findViewById(R.id.send_gift).performClick();
        AppRun.settle(300);
        assertFalse(panel.isFinishing());

        // The user's own room is seeded here, after the index was opened, so the create tap below
        // goes to the push screen.
        server.state.insert("lives", "id", stubserver.State.map("uid", UID, "title", "海钓直播", "pic", "/static/live1.png",
                "screen_type", 0, "status", 0, "click_num", 0, "addtime", server.state.now(), "key", "k"));
        index.findViewById(R.id.live_create).performClick();
        LivePushStreamActivity push = AppRun.open(index);
        push.findViewById(R.id.btn_gift).performClick();
        LiveGiftActivity own = AppRun.open(push);
        // Gift 0 in the host's own room brings a refusal toast, and the balance stays at 50.
        sendGift(own, 0);
        assertTrue(toasted("不能给自己送礼物"));
        assertEquals(50L, ((Number) me().get("live_coin")).longValue());
    }
}
