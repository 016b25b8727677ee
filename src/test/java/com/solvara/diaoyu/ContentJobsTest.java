/*
 * Drives the app's article and video screens under Robolectric against a stub server that each
 * test starts before it runs and stops after. Helpers walk the view tree depth first to find shown
 * text, tap it the way a user would, and read the toast that a share or button gives. Expected
 * titles come from the newest seeded row of a server table rather than fixed strings. Each test
 * launches MainActivity and moves from screen to screen through AppRun.open. It checks what each
 * screen shows and what the server recorded, such as likes and replies.
 */
package com.solvara.diaoyu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.activity.LoginActivity;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.VideoIndexActivity;
import com.solvara.diaoyu.activity.forum.ReplyActivity;
import com.solvara.diaoyu.activity.local.VideoActivity;
import com.solvara.diaoyu.activity.video.VideoCateListActivity;
import com.solvara.diaoyu.activity.video.VideoDetailActivity;
import com.solvara.diaoyu.activity.video.VideoListActivity;
import com.solvara.diaoyu.activity.article.ArticleActivity;
import com.solvara.diaoyu.activity.article.ArticleCateListActivity;
import com.solvara.diaoyu.activity.article.ArticleDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fishing articles and videos, from the home icons. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    /**
     * Assigned before every test and stopped after it.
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

    /** The shown view with this text, or null. */
    static TextView shownText(View view, String text) {
        // A hidden view ends the search for its whole subtree, so text inside a hidden container
        // is never matched, even when the child itself is marked visible.
        if (!view.isShown()) return null;
        // Compares after trimming, so a label drawn as " 视频 " still matches "视频"; the match must
        // be exact, not a substring.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return (TextView) view;
        if (view instanceof ViewGroup) {
            // Children are searched in index order and the first hit wins, so when two shown
            // labels carry the same text, the one earlier in the tree is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the text on screen and taps it (or the first clickable view around it), as a user does. */
    static void tap(final Activity screen, final String text) throws Exception {
        // The failure message lists the texts on screen, so a failed wait shows what was there
        // instead.
        assertTrue("\"" + text + "\" on screen: " + AppRun.visibleTexts(screen), AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownText(screen.getWindow().getDecorView(), text) != null;
            }
        }));
        // The view is looked up again because the callable keeps no reference to it. A plain label
        // usually has no listener, so the loop below climbs to the nearest ancestor that has one;
        // if none does, it stops at the top view and clicks that.
        View v = shownText(screen.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * The same wait as tap, without the click; it makes sure a screen has loaded a text before the
     * test reads from it or moves on.
     */
    static void waitShown(final Activity screen, final String text) throws Exception {
        assertTrue("\"" + text + "\" on screen: " + AppRun.visibleTexts(screen), AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownText(screen.getWindow().getDecorView(), text) != null;
            }
        }));
    }

    /** Picks a platform on the share board and returns the toast the share's outcome gives. */
    static String shareTo(String platform) throws Exception {
        // Takes the most recently shown dialog, so it must be called right after the share button
        // opens the board.
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("share board", board);
        // Steps through the board's items until one equals the platform name, so that name must be
        // on the board; clickOnItem needs its position.
        int i = 0;
        while (!platform.equals(board.getListView().getAdapter().getItem(i))) i++;
        shadowOf(board).clickOnItem(i);
        // Gives the share's callback a short time to post its toast; the result is null if no
        // toast has been shown yet.
        AppRun.settle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The newest row of the table (in category cateid, 0 any). */
    Map<String, Object> newest(String table, long cateid) {
        // Starts as null, so an empty table, or a category with no rows, returns null and the
        // caller's get fails at once.
        Map<String, Object> newest = null;
        // Columns are read through Number, so both Integer and Long values work. The later addtime
        // must be strictly greater, so of two rows with addtime 100 and 100, the first in table
        // order is kept.
        for (Map<String, Object> a : server.state.table(table)) {
            if ((cateid == 0 || ((Number) a.get("cateid")).longValue() == cateid) && (newest == null
                    || ((Number) a.get("addtime")).longValue() > ((Number) newest.get("addtime")).longValue())) newest = a;
        }
        return newest;
    }

    @Test
    public void browseArticlesByTabAndTopicThenReadAndShareOne() throws Exception {
        MainActivity main = AppRun.launch().get();
        tap(main, "百科");
        ArticleActivity articles = AppRun.open(main);
        // The first tab must show the newest article of any category, taken from the server's
        // table.
        waitShown(articles, newest("articles", 0).get("title").toString());

        // Switches to the tab that lists topics before tapping one by name.
        articles.findViewById(R.id.art_tab_sim).performClick();
        tap(articles, "海钓入门");
        ArticleCateListActivity topic = AppRun.open(articles);
        assertEquals("海钓入门", ((TextView) topic.findViewById(R.id.header_title)).getText().toString());
        // Articles with category 287 are the ones expected under the tapped topic; the newest of
        // them is the one tapped.
        Map<String, Object> sea = newest("articles", 287);
        tap(topic, String.valueOf(sea.get("title")));

        ArticleDetailActivity detail = AppRun.open(topic);
        String page = shadowOf(findWeb(detail.getWindow().getDecorView())).getLastLoadedUrl();
        // The detail screen shows the article in a WebView, whose loaded URL must carry the
        // article's id and appMode=1.
        assertTrue(page, page.contains("/article-htm-id-" + sea.get("id") + ".html?appMode=1"));
        detail.findViewById(R.id.header_share).performClick();
        // Under the test the share is expected to fail, with a toast that names the chosen
        // platform.
        assertEquals("WEIXIN 分享失败啦", shareTo("WEIXIN"));
        // The topic list is still alive under the detail screen, so its load-more can be checked
        // now against its own path.
        AppRun.failThenLoadMore(server, "article/alist", (PullToRefreshListView) topic.findViewById(R.id.pull_refresh_scrollview));

        // Taps on the articles screen again, which still shows the topic tab, to open a second
        // topic.
        tap(articles, "路亚入门");
        ArticleCateListActivity lure = AppRun.open(articles);
        waitShown(lure, "路亚竿入门");
        // Goes back to the first tab before checking that its own list fails once and then loads
        // more.
        articles.findViewById(R.id.art_tab_new).performClick();
        AppRun.failThenLoadMore(server, "article", (PullToRefreshListView) articles.findViewById(R.id.pull_refresh_scrollview));
    }

    /** The section of the video index showing this category title. */
    static View section(VideoIndexActivity index, String title) throws Exception {
        // Sections are added once the index data arrives, so the wait is for at least one child.
        // Its result is not asserted, so an empty container ends in the AssertionError below.
        final ViewGroup sections = (ViewGroup) index.findViewById(R.id.ll_video_list_container);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sections.getChildCount() > 0;
            }
        });
        for (int i = 0; i < sections.getChildCount(); i++) {
            // Returns the first section whose shown tree holds the title, so that section's own
            // buttons can be found inside it.
            if (shownText(sections.getChildAt(i), title) != null) return sections.getChildAt(i);
        }
        throw new AssertionError("no section " + title);
    }

    /** Taps the view and returns the toast that follows. */
    static String toastAfter(View view) throws Exception {
        // Clears earlier toasts so that one left by a previous step is not taken as this click's
        // result.
        ShadowToast.reset();
        view.performClick();
        // The wait's result is ignored; if no toast appears, null is returned and the caller's
        // assertEquals fails on it.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    static String lastPage(Activity screen) {
        // The URL last loaded into the first WebView found on the screen.
        return shadowOf(findWeb(screen.getWindow().getDecorView())).getLastLoadedUrl();
    }

    @Test
    public void browseVideoSectionsChangeABatchOpenACategoryAndTheTvChannels() throws Exception {
        MainActivity main = AppRun.launch().get();
        tap(main, "视频");
        VideoIndexActivity index = AppRun.open(main);
        // Buttons are looked up inside this section, because other sections carry change and more
        // buttons with the same ids.
        View fishing = section(index, "钓鱼频道");
        waitShown(index, "野河钓鲫");
        // Changing the batch must replace the shown videos: a title from the new batch appears and
        // "野河钓鲫" from the first batch is gone.
        fishing.findViewById(R.id.video_change).performClick();
        waitShown(index, "鳜鱼软虫");
        assertFalse(AppRun.visibleTexts(index).contains("野河钓鲫"));

        fishing.findViewById(R.id.video_more).performClick();
        VideoCateListActivity cates = AppRun.open(index);
        tap(cates, "台钓教学");
        // The category list keeps the channel's name as its header, while the tapped category
        // becomes the header of the next list.
        assertEquals("钓鱼频道", ((TextView) cates.findViewById(R.id.header_title)).getText().toString());
        VideoListActivity list = AppRun.open(cates);
        waitShown(list, "调四钓二详解");
        waitShown(list, "鲫鱼饵开饵");
        assertEquals("台钓教学", ((TextView) list.findViewById(R.id.header_title)).getText().toString());
        // The list must hold only that category's videos, so a title from the channel's first
        // batch must not appear.
        assertFalse(AppRun.visibleTexts(list).contains("野河钓鲫"));
        AppRun.failThenLoadMore(server, "video/index", (PullToRefreshListView) list.findViewById(R.id.pull_refresh_scrollview));
        // The category screen is still alive under the video list, so its own load-more is checked
        // after the list's.
        AppRun.failThenLoadMore(server, "video/categoryList", AppRun.pullIn(cates.getWindow().getDecorView()));

        index.findViewById(R.id.video_live_sh).performClick();
        VideoActivity tv = AppRun.open(index);
        // The TV button opens a screen whose WebView loads the channel page with type=sihai.
        assertTrue(lastPage(tv), lastPage(tv).contains("/dianshi/index.html?type=sihai"));
    }

    @Test
    public void watchAVideoLikeReplyAndShareIt() throws Exception {
        MainActivity main = AppRun.launch().get();
        // Logs in as the seeded user; the page URL and the like row below both carry uid 2.
        AppRun.login(main, "13800138000", "diaoyu123");
        tap(main, "视频");
        VideoIndexActivity index = AppRun.open(main);
        tap(index, "野河钓鲫");
        VideoDetailActivity video = AppRun.open(index);
        String page = lastPage(video);
        assertTrue(page, page.contains("/dianshi/videoDetail.html?id=1&uid=2"));
        // The page's cookie must hold the login's auth value, so the web page sees the same user
        // as the app.
        assertTrue(CookieManager.getInstance().getCookie(page).contains("lediao_Pauth="));

        assertEquals(video.getString(R.string.like_success_message), toastAfter(video.findViewById(R.id.btn_like_con)));
        // Exactly one like row must exist for user 2 and video 1. The uid is compared with
        // equals(2L), so it must be stored as a Long.
        assertEquals(1, server.state.select("likes", k -> k.get("uid").equals(2L) && ((Number) k.get("id")).longValue() == 1).size());

        video.findViewById(R.id.btn_reply_con).performClick();
        // The started intent is kept because the reply's result is delivered back through it
        // later; its type extra "8" is checked below.
        Intent toReply = shadowOf(video).peekNextStartedActivityForResult().intent;
        final ReplyActivity reply = AppRun.open(video);
        assertEquals("8", toReply.getStringExtra("type"));
        ((EditText) reply.findViewById(R.id.reply_message)).setText("看完学到了");
        reply.findViewById(R.id.header_publish).performClick();
        // Publishing finishes the reply screen, so waiting for it to finish also waits for the
        // reply to be sent.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply.isFinishing();
            }
        }));
        // The newest reply is the table's last row; its type 8 and target 1 tie it to this video.
        Map<String, Object> row = server.state.table("replies").get(server.state.table("replies").size() - 1);
        assertEquals("看完学到了", row.get("msg"));
        assertEquals(8L, ((Number) row.get("type")).longValue());
        assertEquals(1L, ((Number) row.get("target")).longValue());
        // Hands the reply screen's result to the video screen by hand; the video screen then calls
        // addReply in its page with the new text.
        shadowOf(video).receiveResult(toReply, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        assertTrue(lastPage(video), lastPage(video).startsWith("javascript:addReply(") && lastPage(video).contains("看完学到了"));

        video.findViewById(R.id.header_share).performClick();
        // As with articles, the share fails under the test and the toast names the platform.
        assertEquals("SINA 分享失败啦", shareTo("SINA"));
    }

    @Test
    public void aVideosLikeAndReplyNeedALoginAndALikeCountsOnce() throws Exception {
        MainActivity main = AppRun.launch().get();
        tap(main, "视频");
        VideoIndexActivity index = AppRun.open(main);
        tap(index, "水库钓鲤");
        VideoDetailActivity video = AppRun.open(index);
        // Without a login, each button starts LoginActivity instead of acting.
        for (int button : new int[]{R.id.btn_like_con, R.id.btn_reply_con}) {
            video.findViewById(button).performClick();
            assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(video).getComponent().getClassName());
        }
        // No like for video 2 may be stored from the taps made before login.
        assertTrue(server.state.table("likes").stream().noneMatch(k -> ((Number) k.get("id")).longValue() == 2));

        // Logs in while the video screen is already open, so that same screen can now like.
        AppRun.login(main, "13800138000", "diaoyu123");
        assertEquals(video.getString(R.string.like_success_message), toastAfter(video.findViewById(R.id.btn_like_con)));
        // A second tap on the same video gives a different toast instead of a second success, so
        // one user's like counts once.
        assertEquals("已经赞过了", toastAfter(video.findViewById(R.id.btn_like_con)));
    }

    static android.webkit.WebView findWeb(View view) {
        // Searches depth first and returns the first WebView in child order, or null when the tree
        // has none.
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWeb(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
