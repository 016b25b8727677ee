/*
 * Robolectric tests of users' pages, following, fans, the anglers' circle, messages and chat, each
 * against a new StubServer. It also holds the static helpers that ProfileJobsTest imports.
 * loggedIn starts and logs in; views, text, withId and row find shown views; tap and openDrawn act
 * the way a user does. until, num and get poll, read numbers from state rows and call the server
 * directly. Most checks pair what a screen shows with a row in server.state, read under the
 * state's lock where the test owns the loop.
 */
package com.solvara.diaoyu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.forum.ForumWriteShortActivity;
import com.solvara.diaoyu.activity.forum.ReplyActivity;
import com.solvara.diaoyu.activity.forum.ThreadDetailActivity;
import com.solvara.diaoyu.activity.forum.ThreadMessageActivity;
import com.solvara.diaoyu.activity.user.ChatActivity;
import com.solvara.diaoyu.activity.user.MessageActivity;
import com.solvara.diaoyu.activity.user.StarUserActivity;
import com.solvara.diaoyu.activity.user.UserFansActivity;
import com.solvara.diaoyu.activity.user.UserFriendActivity;
import com.solvara.diaoyu.activity.user.UserHomeActivity;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.util.js.JSForumOperate;
import com.solvara.diaoyu.view.fragment.message.MessageFragment;
import com.solvara.diaoyu.view.fragment.message.MessageLikeFragment;
import com.solvara.diaoyu.view.fragment.message.MessageReplyFragment;
import com.solvara.diaoyu.view.item.fans.FollowButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Users' pages, following, fans, star anglers, the anglers' circle, messages and chat. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    /**
     * Uid of the logged-in seed user; follows(ME, x) tests whether this user follows x.
     */
    private static final long ME = 2;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    /** The app started and logged in as the seed user 13800138000 (uid 2), on the given tab. */
    static MainActivity loggedIn(int tab) throws Exception {
        // Launches, logs in through AppRun, taps the given bottom tab and gives the main looper
        // 300 ms to load it.
        MainActivity main = AppRun.launch().get();
        AppRun.login(main, "13800138000", "diaoyu123");
        main.findViewById(tab).performClick();
        AppRun.settle(300);
        return main;
    }

    /** The shown views of a type under root, in drawing order. */
    static <T extends View> List<T> views(View root, Class<T> type, List<T> into) {
        // Depth-first, parent before children; a hidden view is skipped with all its descendants,
        // since isShown is false below it.
        if (root.isShown() && type.isInstance(root)) into.add(type.cast(root));
        if (root instanceof ViewGroup && root.isShown()) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, into);
        }
        return into;
    }

    /** The screen's web view, shown or still hidden while its page loads. */
    static WebView webView(View root) {
        // Unlike views, this search ignores visibility and returns the first WebView found
        // depth-first, or null.
        if (root instanceof WebView) return (WebView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static View last(List<View> views) {
        // Throws on an empty list; callers take the last match, which is the one drawn latest in
        // the view tree.
        return views.get(views.size() - 1);
    }

    static List<View> withId(Activity a, int id) {
        List<View> out = new ArrayList<View>();
        // Only shown views count, so a matching id inside a hidden branch is not returned.
        for (View v : views(a.getWindow().getDecorView(), View.class, new ArrayList<View>())) if (v.getId() == id) out.add(v);
        return out;
    }

    /** The first shown text view reading text, once it shows. */
    static TextView text(final Activity a, final String text) throws Exception {
        final TextView[] found = new TextView[1];
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The text is compared after trimming, so padded labels still match; the first
                // match in drawing order wins.
                for (TextView v : views(a.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
                    if (text.equals(v.getText().toString().trim())) {
                        found[0] = v;
                        return true;
                    }
                }
                return false;
            }
        });
        // If the poll ends without a match, the failure message lists every visible text on the
        // screen.
        assertNotNull("shown: " + text + " in " + AppRun.visibleTexts(a), found[0]);
        return found[0];
    }

    /** Taps a view as a finger does: the view, or the nearest clickable view around it. */
    static void tap(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        // The climb stops at the first clickable view or when the parent is no View; in that case
        // the topmost view is clicked even if not clickable.
        v.performClick();
    }

    /** Opens the screen an activity started, as {@link AppRun#open} does, the server answering only after its first frame. */
    static <T extends Activity> T openDrawn(StubServer server, Activity from) throws Exception {
        return show(server, AppRun.nextStarted(from));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T show(StubServer server, Intent intent) throws Exception {
        // The screen class comes from the intent's component, so only explicit intents can be
        // shown.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        synchronized (server.state) {
            // The server's state stays locked while the screen is built and the main looper idles
            // 100 ms; server work that needs the lock waits until both are done.
            T shown = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown;
        }
    }

    static boolean until(Callable<Boolean> c) throws Exception {
        // Same poll as AppRun.waitFor, under the name the tests read as a condition.
        return AppRun.waitFor(c);
    }

    boolean follows(long uid, long fuid) {
        // Scans follows under the state lock; uid is the follower and fuid the one followed.
        synchronized (server.state) {
            for (Map<String, Object> f : server.state.table("follows")) {
                if (((Number) f.get("uid")).longValue() == uid && ((Number) f.get("fuid")).longValue() == fuid) return true;
            }
        }
        return false;
    }

    static long num(Map<String, Object> row, String key) {
        // Throws NullPointerException on a missing key and ClassCastException on a value that is
        // not a Number.
        return ((Number) row.get(key)).longValue();
    }

    String nick(long uid) {
        // A missing nickname gives the text "null", which no screen shows, so text() would fail on
        // it.
        return String.valueOf(server.state.user(uid).get("nickname"));
    }

    /** The row of a list around a view, the nearest view holding the given child. */
    static View row(View v, int child) {
        while (v.findViewById(child) == null) v = (View) v.getParent();
        // The climb has no stop at the root: if no ancestor holds the child, the cast or the null
        // parent throws.
        return v;
    }

    /** A star angler's row opens the user's page: profile and threads; follow toggles, 私信 opens the chat. */
    @Test
    public void aUsersPageShowsTheProfileAndThreadsAndFollowsAndMessages() throws Exception {
        MainActivity main = loggedIn(R.id.rbDiscover);
        main.findViewById(R.id.dis_star_friend).performClick();
        StarUserActivity stars = openDrawn(server, main);
        // Uid 4 is followed by ME in the seed data, as the assert further down requires.
        final long uid = 4;
        tap(text(stars, nick(uid)));
        final UserHomeActivity page = openDrawn(server, stars);
        text(page, nick(uid));
        text(page, "LV. " + server.state.user(uid).get("level"));
        // The page must list this user's thread with the largest addtime.
        Map<String, Object> newest = null;
        for (Map<String, Object> t : server.state.table("threads")) {
            if (((Number) t.get("uid")).longValue() == uid && (newest == null || num(t, "addtime") > num(newest, "addtime"))) newest = t;
        }
        text(page, (String) newest.get("title"));

        // the page's own bar, below the list whose header repeats its buttons
        final TextView label = (TextView) last(withId(page, R.id.follow_txt));
        View follow = last(withId(page, R.id.user_message_follow));
        assertTrue(follows(ME, uid));
        assertEquals("已关注", label.getText().toString());
        follow.performClick();
        // Unfollowing must change both the follows table and the label.
        assertTrue(until(() -> !follows(ME, uid) && label.getText().toString().equals("加关注")));
        // a follow that fails on the way leaves the button working
        server.failing.add("follow/add");
        // While follow/add fails, the click changes nothing on the server; the next click after
        // the failure is lifted must still follow.
        follow.performClick();
        AppRun.settle(300);
        server.failing.remove("follow/add");
        follow.performClick();
        assertTrue(until(() -> follows(ME, uid) && label.getText().toString().equals("已关注")));

        last(withId(page, R.id.user_message)).performClick();
        // The 私信 button starts ChatActivity with the page's user as the friend extra.
        Intent chat = AppRun.nextStarted(page);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(uid, ((User) chat.getSerializableExtra("friend")).uid);
        AppRun.failThenLoadMore(server, "feed/userfeed", AppRun.pullIn(page.getWindow().getDecorView()));
    }

    /** The Discover tile opens the star anglers; each tab lists its kind. */
    @Test
    public void starAnglersAreListedByKind() throws Exception {
        MainActivity main = loggedIn(R.id.rbDiscover);
        main.findViewById(R.id.dis_star_friend).performClick();
        StarUserActivity stars = openDrawn(server, main);
        // tab 明星 holds kind 4, 达人 kind 2, 能手 kind 3
        text(stars, nick(1));
        text(stars, nick(4));
        text(stars, nick(7));
        // Visible order must follow the tabs: nick(1) before nick(7), nick(7) before nick(4).
        List<String> shown = AppRun.visibleTexts(stars);
        assertTrue(shown.indexOf(nick(1)) < shown.indexOf(nick(7)) && shown.indexOf(nick(7)) < shown.indexOf(nick(4)));
    }

    /** The follow button in a list of anglers follows and unfollows on the server; so does a thread page's script. */
    @Test
    public void theFollowButtonFollowsAndUnfollows() throws Exception {
        MainActivity main = loggedIn(R.id.rbDiscover);
        main.findViewById(R.id.dis_star_friend).performClick();
        StarUserActivity stars = openDrawn(server, main);
        text(stars, nick(7));
        final FollowButton button = (FollowButton) row(text(stars, nick(7)), R.id.follow_btn).findViewById(R.id.follow_btn);
        // Uid 7 starts unfollowed; two clicks must follow and then unfollow, with the server and
        // the button text agreeing each time.
        assertFalse(follows(ME, 7));
        assertEquals("加关注", button.getText().toString());
        button.performClick();
        assertTrue(until(() -> follows(ME, 7) && "已关注".equals(button.getText().toString())));
        button.performClick();
        assertTrue(until(() -> !follows(ME, 7) && "加关注".equals(button.getText().toString())));
        // Uid 4 starts followed, so one click on its button unfollows.
        final FollowButton mutual = (FollowButton) row(text(stars, nick(4)), R.id.follow_btn).findViewById(R.id.follow_btn);
        mutual.performClick();
        assertTrue(until(() -> !follows(ME, 4) && "加关注".equals(mutual.getText().toString())));

        // a thread page's script follows through the app's bridge, which refuses following oneself
        main.findViewById(R.id.dis_friend_circle).performClick();
        UserFriendActivity circle = openDrawn(server, main);
        tap(text(circle, nick(4)));
        ThreadDetailActivity thread = openDrawn(server, circle);
        final WebView page = webView(thread.getWindow().getDecorView());
        // The page's script bridge is registered on the web view as forumListener; the test calls
        // it as the page's script would.
        JSForumOperate bridge = (JSForumOperate) shadowOf(page).getJavascriptInterface("forumListener");
        bridge.userAddFollow("2");
        // Following uid 2, oneself, is refused with a toast before any request is sent.
        assertEquals(thread.getString(R.string.deny_follow_self), ShadowToast.getTextOfLatestToast());
        bridge.userAddFollow("7");
        // Following 7 through the bridge must reach the server and then call setFollowStatus(1) in
        // the page.
        assertTrue(until(() -> follows(ME, 7) && "javascript:setFollowStatus(1);".equals(shadowOf(page).getLastLoadedUrl())));
        assertFalse(follows(ME, ME));
    }

    /** The profile's fans count opens the fans and followed lists; one's own new-fans badge clears. */
    @Test
    public void fansAndFollowedAnglersAreListedAndTheFansBadgeClears() throws Exception {
        // Two new fans set before login must reach Global.data.notice after login.
        server.state.user(ME).put("new_fans", 2);
        MainActivity main = loggedIn(R.id.rbProfile);
        assertTrue(until(() -> Global.data.notice != null && Global.data.notice.fansNum == 2));
        main.findViewById(R.id.login_user_fans_btn).performClick();
        UserFansActivity fans = openDrawn(server, main);
        // One screen shows fans and followed users, so both sets of names must appear.
        text(fans, nick(4));   // fans: 4 and 6
        text(fans, nick(6));
        text(fans, nick(1));   // followed: 1 and 4
        // Opening the list resets new_fans on the server and the app's local count.
        assertEquals(0L, ((Number) server.state.user(ME).get("new_fans")).longValue());
        assertEquals(0, Global.data.notice.fansNum);
        // The list's pull view is handed to AppRun.failThenLoadMore with the follow/getFriendList
        // endpoint.
        AppRun.failThenLoadMore(server, "follow/getFriendList", AppRun.pullIn(fans.getWindow().getDecorView()));
    }

    /** The circle lists cate-12 posts; like, follow and reply from a row; 写 opens the short form for cate 12. */
    @Test
    public void theAnglersCircleListsPostsAndActsOnThem() throws Exception {
        MainActivity main = loggedIn(R.id.rbDiscover);
        main.findViewById(R.id.dis_friend_circle).performClick();
        UserFriendActivity circle = openDrawn(server, main);
        assertTrue(until(() -> !withId(circle, R.id.forum_like_num).isEmpty()));
        View row = null;
        // Takes the first row by someone other than ME; if every row were mine, the last one
        // visited would be used.
        for (View r : withId(circle, R.id.follow_btn)) {
            row = row(r, R.id.forum_like_num);
            if (!((TextView) row.findViewById(R.id.nickname)).getText().toString().equals(nick(ME))) break;
        }
        String who = ((TextView) row.findViewById(R.id.nickname)).getText().toString();
        long uid = 0;
        // Nickname to uid: the last user with a matching name wins, and 0 stays if none matches.
        for (Map<String, Object> u : server.state.table("users")) if (who.equals(u.get("nickname"))) uid = ((Number) u.get("uid")).longValue();
        final long author = uid;
        final int likes = server.state.table("likes").size();
        // A like must add exactly one row to likes.
        row.findViewById(R.id.forum_like_num).performClick();
        assertTrue(until(() -> server.state.table("likes").size() == likes + 1));
        final boolean before = follows(ME, author);
        // The follow button toggles, so only a change from the earlier state is checked.
        row.findViewById(R.id.follow_btn).performClick();
        assertTrue(until(() -> follows(ME, author) != before));
        // The reply count starts ReplyActivity.
        row.findViewById(R.id.forum_post_num).performClick();
        assertEquals(ReplyActivity.class.getName(), AppRun.nextStarted(circle).getComponent().getClassName());
        AppRun.failThenLoadMore(server, "feed/friendIndex", AppRun.pullIn(circle.getWindow().getDecorView()));

        circle.findViewById(R.id.write).performClick();
        Intent write = AppRun.nextStarted(circle);
        assertEquals(ForumWriteShortActivity.class.getName(), write.getComponent().getClassName());
        // 写 starts the short post form with cate 12 preselected.
        assertEquals(12, ((ForumCateCollectItem) write.getSerializableExtra("select_cate")).cateId);
    }

    /** 我的消息 lists conversations and notices; reading the replies tab clears its count on the server. */
    @Test
    public void myMessagesListConversationsAndReadingClearsTheCounts() throws Exception {
        MainActivity main = loggedIn(R.id.rbProfile);
        main.findViewById(R.id.user_my_message).performClick();
        MessageActivity messages = openDrawn(server, main);
        text(messages, "周末一起去五缘湾？");
        text(messages, "漂亮！用的什么饵？");
        // The seed holds one unread reply; opening the replies tab clears it in the app and on the
        // server.
        assertEquals(1, Global.data.notice.replyNum);
        messages.findViewById(R.id.id_tab_reply_ll).performClick();
        assertTrue(until(() -> Global.data.notice.replyNum == 0));
        assertEquals(0, ((Number) server.state.noticeCounts(ME).get("replay_num")).intValue());
        // A reply notice opens ThreadMessageActivity, while a conversation opens ChatActivity with
        // the partner, uid 4.
        tap(text(messages, "漂亮！用的什么饵？"));
        assertEquals(ThreadMessageActivity.class.getName(), AppRun.nextStarted(messages).getComponent().getClassName());

        tap(text(messages, "周末一起去五缘湾？"));
        Intent chat = AppRun.nextStarted(messages);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(4, ((User) chat.getSerializableExtra("friend")).uid);
        // Each of the three tabs' pull lists goes through AppRun.failThenLoadMore with the
        // user/messageList endpoint.
        AppRun.failThenLoadMore(server, "user/messageList", AppRun.pullOf(messages, MessageFragment.class));
        AppRun.failThenLoadMore(server, "user/messageList", AppRun.pullOf(messages, MessageReplyFragment.class));
        AppRun.failThenLoadMore(server, "user/messageList", AppRun.pullOf(messages, MessageLikeFragment.class));
    }

    /** The chat shows the history, sends at once, and the 10 s refresh brings the partner's new lines. */
    @Test
    public void aPrivateChatSendsAndReceives() throws Exception {
        MainActivity main = loggedIn(R.id.rbProfile);
        main.findViewById(R.id.user_my_message).performClick();
        MessageActivity messages = openDrawn(server, main);
        tap(text(messages, "周末一起去五缘湾？"));
        final ChatActivity chat = openDrawn(server, messages);
        text(chat, "周末一起去五缘湾？");
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("好的，早上六点见");
        chat.findViewById(R.id.btn_send).performClick();
        // The sent line must show on the chat screen.
        text(chat, "好的，早上六点见");
        // The server's newest message must be the text just sent, addressed to uid 4.
        assertTrue(until(() -> {
            Map<String, Object> m = server.state.table("messages").get(server.state.table("messages").size() - 1);
            return "好的，早上六点见".equals(m.get("content")) && ((Number) m.get("to_uid")).longValue() == 4;
        }));
        // The partner's unread count and message list must both show the new message.
        assertEquals(1, ((Number) server.state.noticeCounts(4).get("message_num")).intValue());
        assertTrue(get(server, "/api/user/messageList.html?uid=4&perpage=10&pagenum=1").contains("好的，早上六点见"));

        // A reply from uid 4 is inserted directly into the server's messages table.
        server.state.insert("messages", "id", stubserver.State.map("from_uid", 4L, "to_uid", ME, "content", "收到",
                "addtime", server.state.now(), "read", 0));
        // Ten seconds of main-looper time must bring that reply onto the open chat screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        text(chat, "收到");
    }

    static String get(StubServer server, String path) throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(server.url() + path).openStream(), "UTF-8")) {
            // With the \A delimiter the whole response body is one token; an empty body makes
            // next() throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Following oneself is refused by the circle's row and by the server; a second follow is refused too. */
    @Test
    public void followingOneselfOrTwiceIsRefused() throws Exception {
        // Giving thread 8 the current time makes it the newest circle post, so ME's own row is on
        // screen.
        server.state.find("threads", "id", 8).put("addtime", server.state.now());   // my own circle post, newest
        MainActivity main = loggedIn(R.id.rbDiscover);
        main.findViewById(R.id.dis_friend_circle).performClick();
        UserFriendActivity circle = openDrawn(server, main);
        // The follow button on one's own row shows the refusal toast, and no follows row is added.
        row(text(circle, nick(ME)), R.id.follow_btn).findViewById(R.id.follow_btn).performClick();
        assertEquals(circle.getString(R.string.deny_follow_self), ShadowToast.getTextOfLatestToast());
        AppRun.settle(200);
        assertFalse(follows(ME, ME));

        // The server returns retisok 0 for following oneself, following uid 4 again, and
        // unfollowing uid 7, who is not followed.
        assertTrue(get(server, "/api/follow/add.html?uid=2&fuid=2").contains("\"retisok\":0"));
        assertTrue(get(server, "/api/follow/add.html?uid=2&fuid=4").contains("\"retisok\":0"));
        assertTrue(get(server, "/api/follow/del.html?uid=2&fuid=7").contains("\"retisok\":0"));
        assertFalse(follows(ME, ME));
    }

    /** The chat refuses an empty message; 意见反馈 talks to uid 3; system messages are read-only, here and on the server. */
    @Test
    public void theChatRefusesEmptyMessagesAndSystemMessagesAreReadOnly() throws Exception {
        MainActivity main = loggedIn(R.id.rbProfile);
        main.findViewById(R.id.app_callback).performClick();
        ChatActivity feedback = openDrawn(server, main);
        text(feedback, "意见反馈");
        // The count of messages before sending tells whether anything was stored.
        final int sent = server.state.table("messages").size();
        // An empty send shows "不允许为空" and stores nothing.
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals("不允许为空", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_sendmessage)).setText("希望增加夜钓专区");
        feedback.findViewById(R.id.btn_send).performClick();
        assertTrue(until(() -> server.state.table("messages").size() == sent + 1));
        // The feedback chat addresses its messages to uid 3.
        assertEquals(3L, num(server.state.table("messages").get(sent), "to_uid"));

        main.findViewById(R.id.user_my_message).performClick();
        MessageActivity messages = openDrawn(server, main);
        tap(text(messages, "系统消息"));
        ChatActivity system = openDrawn(server, messages);
        text(system, "欢迎来到钓鱼社区，签到和完成任务可以赚金币。");
        // The system message chat hides its input bar rl_bottom.
        assertFalse(system.findViewById(R.id.rl_bottom).isShown());
        // A message to uid -4 sent straight to the server returns retisok 0, and the message count
        // stays where it was.
        assertTrue(get(server, "/api/message/add.html?from_user_id=2&to_user_id=-4&contents=hi").contains("\"retisok\":0"));
        assertEquals(sent + 1, server.state.table("messages").size());
    }
}
