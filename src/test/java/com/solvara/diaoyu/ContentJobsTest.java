package com.solvara.diaoyu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvara.diaoyu.activity.MainActivity;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 24-27: fishing articles and videos, from the home icons. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The shown view with this text, or null. */
    static TextView shownText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the text on screen and taps it (or the first clickable view around it), as a user does. */
    static void tap(final Activity screen, final String text) throws Exception {
        assertTrue("\"" + text + "\" on screen: " + AppRun.visibleTexts(screen), AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownText(screen.getWindow().getDecorView(), text) != null;
            }
        }));
        View v = shownText(screen.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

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
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("share board", board);
        int i = 0;
        while (!platform.equals(board.getListView().getAdapter().getItem(i))) i++;
        shadowOf(board).clickOnItem(i);
        AppRun.settle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The newest row of the table (in category cateid, 0 any). */
    Map<String, Object> newest(String table, long cateid) {
        Map<String, Object> newest = null;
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
        waitShown(articles, newest("articles", 0).get("title").toString());

        articles.findViewById(R.id.art_tab_sim).performClick();
        tap(articles, "海钓入门");
        ArticleCateListActivity topic = AppRun.open(articles);
        assertEquals("海钓入门", ((TextView) topic.findViewById(R.id.header_title)).getText().toString());
        Map<String, Object> sea = newest("articles", 287);
        tap(topic, String.valueOf(sea.get("title")));

        ArticleDetailActivity detail = AppRun.open(topic);
        String page = shadowOf(findWeb(detail.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(page, page.contains("/article-htm-id-" + sea.get("id") + ".html?appMode=1"));
        detail.findViewById(R.id.header_share).performClick();
        assertEquals("WEIXIN 分享失败啦", shareTo("WEIXIN"));
    }

    static android.webkit.WebView findWeb(View view) {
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
