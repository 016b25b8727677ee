/*
 * Robolectric tests that drive the app's forum reading screens against a local server, whose
 * in-memory tables the tests both read and change directly. Each test starts the server and
 * launches MainActivity before it runs. Tests move through the app by clicking views, wait for
 * answers with AppRun.settle or AppRun.waitFor, and then check the UI and the server.state rows.
 * openBoard and openThread return a screen only after its list or like count has loaded, so later
 * checks don't race the network. share and boardEntries drive the share dialog by its labels, and
 * bridge fetches a WebView's JavaScript interface so a test can call it the way page script would.
 */
package com.solvara.diaoyu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.activity.ImagePreviewActivity;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.forum.ForumWriteSwipActivity;
import com.solvara.diaoyu.activity.forum.ThreadDetailActivity;
import com.solvara.diaoyu.activity.forum.ThreadListActivity;
import com.solvara.diaoyu.activity.forum.ThreadMessageActivity;
import com.solvara.diaoyu.activity.user.MessageActivity;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.util.js.JSForumMessage;
import com.solvara.diaoyu.util.js.JSForumOperate;
import com.solvara.diaoyu.util.js.JSImagePreview;
import com.solvara.diaoyu.view.dialog.ForumEliteDialog;
import com.solvara.diaoyu.view.dialog.ForumMoveDialog;
import com.solvara.diaoyu.view.dialog.ForumRewardDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Boards, a board's threads, a thread, its actions and a reply notice. */
@RunWith(RobolectricTestRunner.class)
public class ForumReadJobsTest {
    /**
     * A fresh server for each test, made in startServer and stopped in stopServer; its state field
     * holds the tables that assertions read.
     */
    private StubServer server;
    private MainActivity main;

    /**
     * The server starts before the launch so that the app's first requests reach it. The 1000 ms
     * settle lets the home screen's first loads finish before any test clicks.
     */
    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
        main = AppRun.launch().get();
        AppRun.settle(1000);
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    /**
     * Reads a numeric column as a long. A missing key counts as 0, so a row without a "spe" entry
     * passes the spe == 0 filter. A value that isn't a Number throws ClassCastException.
     */
    private static long num(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v == null ? 0 : ((Number) v).longValue();
    }

    /**
     * Returns the server's own row map. The tests change it with put (is_cream on thread 19), and
     * the server's next answer reflects that change.
     */
    private Map<String, Object> thread(long id) {
        return server.state.find("threads", "id", id);
    }

    /**
     * Only explicit intents have a component; for an implicit intent getComponent returns null and
     * this throws.
     */
    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Discover tab, then the board row with this title. */
    private ThreadListActivity openBoard(String title) throws Exception {
        // Switching to the Discover tab is what fills forum_list_container; the settle gives it
        // time to be laid out.
        main.findViewById(R.id.rbDiscover).performClick();
        AppRun.settle(200);
        ViewGroup boards = (ViewGroup) main.findViewById(R.id.forum_list_container);
        // Compares each row's forum_cate_title text exactly and clicks the first row that matches.
        for (int i = 0; i < boards.getChildCount(); i++) {
            View row = boards.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.forum_cate_title)).getText().toString())) {
                row.performClick();
                final ThreadListActivity list = AppRun.open(main);
                // Returns only once the board's wrapped adapter holds at least one row, so callers
                // see the first page rather than an empty list. The null check covers the time
                // before an adapter is set.
                AppRun.waitFor(() -> rows(list) != null && rows(list).getCount() > 0);
                return list;
            }
        }
        // Reached only when no row's title equals the one asked for.
        throw new AssertionError("no board " + title);
    }

    /**
     * PullToRefreshListView gives its ListView a HeaderViewListAdapter when header or footer views
     * are present. Unwrapping it makes getCount and getItem cover data items only, so counts such
     * as 10 and 13 match the server's rows. The method can return null before any adapter is set.
     */
    private static Adapter rows(ThreadListActivity list) {
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
        return view.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter() : view.getAdapter();
    }

    /**
     * Lists tids in adapter order. The cast assumes every item is a ForumCollectItem.
     */
    private static List<Long> tids(Adapter rows) {
        List<Long> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) out.add((long) ((ForumCollectItem) rows.getItem(i)).tid);
        return out;
    }

    /**
     * The home tab's fragment is looked up by the tag "tab0"; it must already have a view, or this
     * throws.
     */
    private ListView homeFeed() {
        View home = main.getSupportFragmentManager().findFragmentByTag("tab0").getView();
        return ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
    }

    /** A thread opened from its row in the home feed, once its counts have come. */
    private ThreadDetailActivity openThread(long tid) throws Exception {
        ListView feed = homeFeed();
        // Unlike rows(), this cast assumes the feed's adapter is always header-wrapped.
        Adapter rows = ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
        // Waits until the feed items include the thread, because the feed may still be loading
        // when this is called.
        AppRun.waitFor(() -> tids(rows).contains(tid));
        for (int i = 0; i < rows.getCount(); i++) {
            if (((ForumCollectItem) rows.getItem(i)).tid == tid) {
                // getView builds a fresh row view for that position, and clicking it runs the
                // row's own listener, which starts the detail screen.
                rows.getView(i, null, feed).performClick();
                final ThreadDetailActivity detail = AppRun.open(main);
                // The like count only reads as pure digits once the thread's counts have arrived;
                // the \d+ pattern rejects empty or placeholder text.
                AppRun.waitFor(() -> ((TextView) detail.findViewById(R.id.btn_like)).getText().toString().matches("\\d+"));
                return detail;
            }
        }
        // The thread must be one of the rows the home feed loads; otherwise the test fails here.
        throw new AssertionError("thread " + tid + " not in the home feed");
    }

    private void login() throws Exception {
        // The account used here shows up as uid 2 in the server rows and URLs that the tests
        // check.
        AppRun.login(main, "13800138000", "diaoyu123");
    }

    private static Object bridge(View webView, String name) {
        // Robolectric's shadow WebView keeps each object added through addJavascriptInterface
        // under its name. The name must match the app's spelling exactly, for example
        // "imagelistner".
        return shadowOf((WebView) webView).getJavascriptInterface(name);
    }

    /** Picks an entry of the share board by its label. */
    private static void share(ThreadDetailActivity detail, String label) throws Exception {
        // The share board is the latest dialog and must be an AlertDialog with a list. Each item
        // is compared by equals with the label, so the items have to be the label strings
        // themselves.
        detail.findViewById(R.id.header_share).performClick();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = board.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i))) {
                // performItemClick is given a freshly built view for the position, with i as both
                // position and id. The 300 ms settle then lets the resulting request and toast
                // land.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                AppRun.settle(300);
                return;
            }
        }
        // Reached only when no entry's label matches.
        throw new AssertionError("no share entry " + label);
    }

    private static List<Object> boardEntries(ThreadDetailActivity detail) {
        // Opens the board only to read its entries, then dismisses it, so the next share() finds
        // its own new dialog as the latest one.
        detail.findViewById(R.id.header_share).performClick();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < board.getListView().getAdapter().getCount(); i++) out.add(board.getListView().getAdapter().getItem(i));
        board.dismiss();
        return out;
    }

    @Test
    public void discoverListsTheBoardsAndItsTilesOpenTheirScreens() throws Exception {
        main.findViewById(R.id.rbDiscover).performClick();
        AppRun.settle(200);
        ViewGroup boards = (ViewGroup) main.findViewById(R.id.forum_list_container);
        List<String> titles = new ArrayList<>();
        for (Map<String, Object> c : server.state.table("categories")) {
            // Builds the list of titles Discover is expected to show: categories with spe 0,
            // leaving out id 63.
            if (num(c, "spe") == 0 && num(c, "id") != 63) titles.add((String) c.get("title"));
        }
        assertEquals(titles.size(), boards.getChildCount());
        // Only the first three titles are required to be on screen.
        assertTrue(AppRun.visibleTexts(main).containsAll(titles.subList(0, 3)));

        boards.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent without starting a screen, so main stays in
        // front for the tile clicks that follow. Each click is checked right after it.
        Intent board = shadowOf(main).getNextStartedActivity();
        assertEquals(ThreadListActivity.class.getName(), name(board));
        // The first board row is expected to carry cate 10, and the dis_cate_buy and dis_activity
        // tiles cate 16 and 17.
        assertEquals(10, ((ForumCateCollectItem) board.getSerializableExtra("cate")).cateId);
        main.findViewById(R.id.dis_cate_buy).performClick();
        assertEquals(16, ((ForumCateCollectItem) shadowOf(main).getNextStartedActivity().getSerializableExtra("cate")).cateId);
        main.findViewById(R.id.dis_activity).performClick();
        assertEquals(17, ((ForumCateCollectItem) shadowOf(main).getNextStartedActivity().getSerializableExtra("cate")).cateId);
        main.findViewById(R.id.dis_star_friend).performClick();
        assertTrue(name(shadowOf(main).getNextStartedActivity()).endsWith("StarUserActivity"));
        main.findViewById(R.id.dis_friend_circle).performClick();
        assertTrue(name(shadowOf(main).getNextStartedActivity()).endsWith("UserFriendActivity"));
    }

    @Test
    public void aBoardShowsItsHeaderPinnedThreadsSortsAndPages() throws Exception {
        // Adds eight threads to board 10 before it opens. Their addtime runs from -3000000 down to
        // -3000007 and their click_num from 1000 up to 1007, so i = 7 has the most reads.
        for (int i = 0; i < 8; i++) {
            server.state.insert("threads", "id", State.map("uid", 5L, "catid", 10L, "title", "旧帖" + i, "msg", "<p>旧帖</p>",
                    "city", "泉州", "addtime", -3000000L - i, "click_num", 1000L + i, "is_cream", 0L, "top", 0L, "pictures", new ArrayList<>()));
        }
        final ThreadListActivity list = openBoard("综合交流");
        assertEquals("综合交流", ((TextView) list.findViewById(R.id.header_title)).getText().toString());
        assertEquals("钓友们的日常交流", ((TextView) list.findViewById(R.id.forum_cate_desc)).getText().toString());
        // The header's total of 14 is one more than the 13 rows listed below, with one thread
        // shown pinned above the list.
        assertEquals("14", ((TextView) list.findViewById(R.id.forum_cate_total_num)).getText().toString());
        assertTrue(list.findViewById(R.id.btn_add).isShown());

        // the pinned thread opens its page
        ViewGroup pinned = (ViewGroup) list.findViewById(R.id.forum_top_container);
        // Exactly one pinned row is expected; clicking it starts a screen whose url extra points
        // at tid 2.
        assertEquals(1, pinned.getChildCount());
        pinned.getChildAt(0).performClick();
        assertTrue(shadowOf(list).getNextStartedActivity().getStringExtra("url").contains("tid-2.html"));

        // by last reply: page 1, then page 2 at the end of the list
        assertEquals(10, rows(list).getCount());
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_scrollview);
        ListView view = pull.getRefreshableView();
        // Fakes a scroll to the end of the list: the first visible item is 0 and the visible count
        // equals the total, followed by an idle scroll state. The PullToRefresh view needs this
        // before it asks for the next page. The counts here use the header-wrapped adapter.
        pull.onScroll(view, 0, view.getAdapter().getCount(), view.getAdapter().getCount());
        pull.onScrollStateChanged(view, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The first page holds 10 rows and the second adds 3, which gives 13.
        AppRun.waitFor(() -> rows(list).getCount() == 13);
        assertEquals(13, rows(list).getCount());

        // the sort tabs: newest, most read, elite
        list.findViewById(R.id.id_friend_tv).performClick();
        // The wait repeats the check on the first row's tid, because the old list stays until the
        // newly sorted one replaces it.
        AppRun.waitFor(() -> rows(list).getCount() > 0 && tids(rows(list)).get(0) == 13L);
        assertEquals(Long.valueOf(13), tids(rows(list)).get(0));
        list.findViewById(R.id.id_contacts_tv).performClick();
        // An id above 30 is taken to mean one of the threads inserted above. The top one must be
        // "旧帖7", whose click_num of 1007 is the highest.
        AppRun.waitFor(() -> rows(list).getCount() > 0 && tids(rows(list)).get(0) > 30L);
        assertEquals(thread(tids(rows(list)).get(0)).get("title"), "旧帖7");
        // Marked elite on the server before the tab is clicked, so the elite request returns
        // exactly this one thread.
        thread(19).put("is_cream", 1L);
        list.findViewById(R.id.id_best_tv).performClick();
        AppRun.waitFor(() -> rows(list).getCount() == 1);
        assertEquals(java.util.Collections.singletonList(19L), tids(rows(list)));

        list.findViewById(R.id.btn_add).performClick();
        Intent write = shadowOf(list).getNextStartedActivity();
        assertEquals(ForumWriteSwipActivity.class.getName(), name(write));
        assertEquals(10, ((ForumCateCollectItem) write.getSerializableExtra("select_cate")).cateId);
        // Ends by handing AppRun the "feed" path and this list, to run its fail-then-load-more
        // check.
        AppRun.failThenLoadMore(server, "feed", pull);
    }

    @Test
    public void aThreadPageGetsItsUrlCookieCountsAndBridges() throws Exception {
        login();
        // The read count is taken before opening, so the assertion below sees exactly the one
        // increment this open causes.
        long reads = num(thread(3), "click_num");
        ThreadDetailActivity detail = openThread(3);
        View web = detail.findViewById(R.id.activity_thread);
        String url = shadowOf((WebView) web).getLastLoadedUrl();
        // The page URL must carry appMode=1 and the logged-in uid, and the cookie must carry the
        // user's encryptCode as lediao_Pauth for that URL.
        assertTrue(url, url.startsWith("https://www.fishapp.example/forum-htm-tid-3.html?appMode=1&uid=2"));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("lediao_Pauth=" + Global.curr.getLoggedInUser().encryptCode));
        assertEquals(reads + 1, num(thread(3), "click_num"));
        // The reply button shows the number of type-1 replies that target thread 3.
        int replies = server.state.count("replies", r -> num(r, "type") == 1 && num(r, "target") == 3);
        assertEquals(String.valueOf(replies), ((TextView) detail.findViewById(R.id.btn_reply)).getText().toString());

        JSImagePreview images = (JSImagePreview) bridge(web, "imagelistner");
        // Two insertImage calls build the image list, and openImage then starts the preview with
        // both images and the chosen one as current.
        images.insertImage("https://img.example/a.png");
        images.insertImage("https://img.example/b.png");
        images.openImage("https://img.example/b.png");
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), name(preview));
        assertEquals(2, preview.getStringArrayListExtra("image_list").size());
        assertEquals("https://img.example/b.png", preview.getStringExtra("curr_image"));
        ((JSForumOperate) bridge(web, "forumListener")).showUserHome("4");
        assertTrue(name(shadowOf(detail).getNextStartedActivity()).endsWith("UserHomeActivity"));
    }

    @Test
    public void likeFavouriteReportAndShareAThread() throws Exception {
        // a list row's like needs a user first
        ListView feed = homeFeed();
        Adapter rows = ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
        View row = rows.getView(0, null, feed);
        // Before login, a feed row's like starts LoginActivity instead of sending anything.
        row.findViewById(R.id.forum_like_btn).performClick();
        AppRun.settle(100);
        assertTrue(name(shadowOf(main).getNextStartedActivity()).endsWith("LoginActivity"));
        login();
        long first = ((ForumCollectItem) rows.getItem(0)).tid;
        // The row view is built again after login, and its like click then produces exactly one
        // likes row for uid 2 and that tid.
        row = rows.getView(0, null, feed);
        row.findViewById(R.id.forum_like_btn).performClick();
        AppRun.waitFor(() -> server.state.count("likes", k -> num(k, "uid") == 2 && num(k, "id") == first) == 1);
        assertEquals(1, server.state.count("likes", k -> num(k, "uid") == 2 && num(k, "id") == first));

        ThreadDetailActivity detail = openThread(5);
        TextView likes = (TextView) detail.findViewById(R.id.btn_like);
        String before = likes.getText().toString();
        detail.findViewById(R.id.btn_like_con).performClick();
        // The button becomes selected once the like is accepted, and its number goes up by one,
        // for example "5" to "6".
        AppRun.waitFor(() -> likes.isSelected());
        assertEquals(String.valueOf(Integer.parseInt(before) + 1), likes.getText().toString());
        assertEquals(1, server.state.count("likes", k -> num(k, "uid") == 2 && num(k, "id") == 5 && num(k, "type") == 1));
        // A second like is answered with the toast "已经赞过了".
        detail.findViewById(R.id.btn_like_con).performClick();
        AppRun.settle(300);
        assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());

        share(detail, "收藏");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.state.count("favorites", f -> num(f, "uid") == 2 && num(f, "id") == 5));
        // Favouriting the same thread again gives "已经收藏过了"; the favorites row count is checked
        // only after the first time.
        share(detail, "收藏");
        assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
        share(detail, "举报");
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.state.count("reports", f -> num(f, "uid") == 2 && num(f, "id") == 5));

        ((JSForumOperate) bridge(detail.findViewById(R.id.activity_thread), "forumListener"))
                .setThreadInfo("杏林湖路亚翘嘴", "米诺真好用", "https://img.example/a.png", "https://www.fishapp.example/t4");
        share(detail, "WEIXIN");
        assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unfavouritingAThreadFromTheFavouritesTab() throws Exception {
        // The favourite row is put in before login, so the profile's favourites list loads it on
        // its first request.
        server.state.table("favorites").add(State.map("uid", 2L, "type", 1L, "id", 3L, "title", "", "addtime", -60L));
        login();
        main.findViewById(R.id.rbProfile).performClick();
        AppRun.settle(300);
        main.findViewById(R.id.login_user_post_btn).performClick();
        Intent open = AppRun.nextStarted(main);
        com.solvara.diaoyu.activity.user.UserForumActivity mine;
        // Like the reply-notice test, the activity is set up while holding server.state's lock, so
        // the list's data arrives after the first layout.
        synchronized (server.state) {
            mine = Robolectric.buildActivity(com.solvara.diaoyu.activity.user.UserForumActivity.class, open).setup().get();
        }
        AppRun.settle(800);
        ListView favs = null;
        // Searches the activity's fragments for the favourites one; favs stays null if none is
        // found, and the next line then throws.
        for (android.support.v4.app.Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.solvara.diaoyu.view.fragment.user.UserFavoriteFragment) favs = findList(f.getView());
        }
        Adapter rows = ((HeaderViewListAdapter) favs.getAdapter()).getWrappedAdapter();
        assertEquals(3, ((ForumCollectItem) rows.getItem(0)).tid);
        View row = rows.getView(0, null, favs);
        // Favourite rows show their operations container; after cancelling, the container is
        // hidden and the server no longer has the type-1 favourite.
        assertTrue(row.findViewById(R.id.thread_op_container).getVisibility() == View.VISIBLE);
        row.findViewById(R.id.thread_cancel_btn).performClick();
        AppRun.waitFor(() -> row.findViewById(R.id.thread_op_container).getVisibility() == View.GONE);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.state.count("favorites", f -> num(f, "uid") == 2 && num(f, "id") == 3 && num(f, "type") == 1));
    }

    @Test
    public void rewardingAnAuthorMovesCoinsUnlessTheUserHasTooFew() throws Exception {
        login();
        ThreadDetailActivity detail = openThread(4);
        JSForumOperate js = (JSForumOperate) bridge(detail.findViewById(R.id.activity_thread), "forumListener");
        // The page script's reward call opens ForumRewardDialog; index 2 in the amounts grid is
        // the amount picked.
        js.threadReward("4", "路亚小王子", "", "0");
        AppRun.settle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForumRewardDialog);
        GridView amounts = (GridView) dialog.findViewById(R.id.forum_reward_list);
        amounts.getAdapter().getView(2, null, amounts).findViewById(R.id.reward_item).performClick();
        // a reward that fails on the way can be sent again
        server.failing.add("auction/reward");
        dialog.findViewById(R.id.btn_commit).performClick();
        AppRun.settle(300);
        server.failing.remove("auction/reward");
        dialog.findViewById(R.id.btn_commit).performClick();
        AppRun.waitFor(() -> !dialog.isShowing());
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
        // Both sides' coins change on the server, and the logged-in user's cached coin string
        // follows the payer's new balance.
        assertEquals(316, num(server.state.user(2), "coin"));
        assertEquals(124, num(server.state.user(4), "coin"));
        assertEquals("316", Global.curr.getLoggedInUser().coin);

        // With one coin the next reward is refused: the toast says so, the dialog stays open, and
        // the author's coins stay at 124.
        server.state.setCoin(2, 1);
        js.threadReward("4", "路亚小王子", "", "0");
        AppRun.settle(100);
        final Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.btn_commit).performClick();
        AppRun.settle(500);
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isShowing());
        assertEquals(124, num(server.state.user(4), "coin"));
    }

    @Test
    public void moderatorsSetEliteAndMoveThreadsOfTheirBoards() throws Exception {
        login();
        // not a moderator of board 13: no moderation entries
        assertFalse(boardEntries(openThread(4)).contains("精华"));

        ThreadDetailActivity detail = openThread(6);
        share(detail, "精华");
        ForumEliteDialog elite = (ForumEliteDialog) ShadowDialog.getLatestDialog();
        // Choosing txt_elite2 is expected to store is_cream 2 and the mod_reason "新人奖励".
        elite.findViewById(R.id.txt_elite2).performClick();
        elite.findViewById(R.id.submit).performClick();
        AppRun.waitFor(() -> !elite.isShowing());
        assertEquals("已设为精华", ShadowToast.getTextOfLatestToast());
        assertEquals(2, num(thread(6), "is_cream"));
        assertEquals("新人奖励", thread(6).get("mod_reason"));

        // The "删除" entry opens ForumMoveDialog; picking "台钓" and a reason moves the thread to
        // catid 15.
        share(detail, "删除");
        ForumMoveDialog move = (ForumMoveDialog) ShadowDialog.getLatestDialog();
        ViewGroup targets = (ViewGroup) move.findViewById(R.id.cate_container);
        // Every target row is checked, and each one titled "台钓" is clicked.
        for (int i = 0; i < targets.getChildCount(); i++) {
            TextView t = (TextView) targets.getChildAt(i).findViewById(R.id.title);
            if ("台钓".equals(t.getText().toString())) t.performClick();
        }
        ((EditText) move.findViewById(R.id.txt_del_reason_other)).setText("发错版块");
        move.findViewById(R.id.submit).performClick();
        AppRun.waitFor(() -> !move.isShowing());
        assertEquals("帖子已移动", ShadowToast.getTextOfLatestToast());
        assertEquals(15, num(thread(6), "catid"));
        assertEquals("发错版块", thread(6).get("mod_reason"));

        // the server refuses one who no longer moderates the board
        server.state.find("categories", "id", 15).put("moderators", new ArrayList<>());
        share(detail, "精华");
        ForumEliteDialog refused = (ForumEliteDialog) ShadowDialog.getLatestDialog();
        refused.findViewById(R.id.txt_elite1).performClick();
        refused.findViewById(R.id.submit).performClick();
        AppRun.settle(500);
        assertEquals("只有版主可以操作", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isShowing());
        assertEquals(2, num(thread(6), "is_cream"));
    }

    @Test
    public void aReplyNoticeOpensItsPageAndTheWholeThread() throws Exception {
        login();
        main.findViewById(R.id.rbProfile).performClick();
        AppRun.settle(300);
        main.findViewById(R.id.user_my_message).performClick();
        Intent open = AppRun.nextStarted(main);
        MessageActivity messages;
        // the answer comes after the first layout, as over a network
        synchronized (server.state) {
            messages = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        }
        AppRun.settle(800);
        ((android.support.v4.view.ViewPager) messages.findViewById(R.id.message_view_page)).setCurrentItem(1);
        AppRun.settle(800);
        final ListView replies = findList(messages.getSupportFragmentManager().getFragments().get(1).getView());
        Adapter adapter = replies.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) replies.getAdapter()).getWrappedAdapter() : replies.getAdapter();
        assertTrue(adapter.getCount() > 0);
        // Clicking the first notice opens ThreadMessageActivity, whose page URL must name thread
        // 3, reply 1 and uid 2.
        adapter.getView(0, null, replies).performClick();
        ThreadMessageActivity page = AppRun.open(messages);

        WebView web = findWeb(page.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("ct=forum&ac=postReply&tid=3&pid=1&uid=2"));
        assertNotNull(bridge(web, "imagelistner"));
        ((JSForumOperate) bridge(web, "forumListener")).reply("3", "1", "路亚小王子");
        Intent reply = shadowOf(page).getNextStartedActivity();
        assertTrue(name(reply).endsWith("ReplyActivity"));
        assertEquals("1", reply.getStringExtra("replyId"));
        ((JSForumMessage) bridge(web, "forumMessage")).openForumDetail("3");
        Intent whole = shadowOf(main).getNextStartedActivity();
        assertEquals(ThreadDetailActivity.class.getName(), name(whole));
        assertTrue(whole.getStringExtra("url").contains("tid-3.html"));
    }

    /**
     * Depth-first search that checks v itself first, then the children in order, returning the
     * first ListView found, or null.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * Same search as findList, but for the first WebView; it is used where the page has no known
     * id.
     */
    private static WebView findWeb(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
