/*
 * Robolectric tests of the search screens and the update check, each against a new StubServer.
 * Searches type into search_text and fire the keyboard's search action, then read the tabs of
 * SearchListActivity through its TabLayout. The update tests change the server's version setting
 * and follow the offer dialog to DownloadService and from there to the install intent.
 */
package com.solvara.diaoyu;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.user.SearchActivity;
import com.solvara.diaoyu.activity.user.SearchListActivity;
import com.solvara.diaoyu.service.DownloadService;
import com.solvara.diaoyu.view.fragment.search.ArticleFragment;
import com.solvara.diaoyu.view.fragment.search.DiaoFragment;
import com.solvara.diaoyu.view.fragment.search.DiaoYouFragment;
import com.solvara.diaoyu.view.fragment.search.ThreadFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

import static com.solvara.diaoyu.ContentJobsTest.tap;
import static com.solvara.diaoyu.ContentJobsTest.waitShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching the community, and checking for and installing an app update. */
@RunWith(RobolectricTestRunner.class)
public class SearchUpdateJobsTest {
    /**
     * Started before and stopped after each test, so the spots inserted in one test do not reach
     * the next.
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

    /**
     * Setting the text and firing IME_ACTION_SEARCH does what the keyboard's search key does.
     */
    static void searchFor(SearchActivity screen, String words) {
        EditText box = (EditText) screen.findViewById(R.id.search_text);
        box.setText(words);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * The tab index is zero-based; an index past the last tab makes getTabAt return null and this
     * throws.
     */
    static void showTab(SearchListActivity results, int tab) {
        ((TabLayout) results.findViewById(R.id.tabs)).getTabAt(tab).select();
    }

    @Test
    public void searchTheCommunityAcrossTheSixTabs() throws Exception {
        MainActivity main = AppRun.launch().get();
        main.findViewById(R.id.btn_search).performClick();
        SearchActivity search = AppRun.open(main);
        searchFor(search, "鲫");
        SearchListActivity results = AppRun.open(search);

        // Tabs 0, 1, 2 and 5 must each show a known match for the same query; tabs 3 and 4 are
        // searched again below with another query.
        waitShown(results, "冬季鲫鱼怎么调漂？");
        showTab(results, 1);
        waitShown(results, "野河钓鲫");
        showTab(results, 2);
        waitShown(results, "鲫鱼杀手");
        showTab(results, 5);
        waitShown(results, "冬季钓鲫的五个技巧");

        showTab(results, 3);
        AppRun.settle(500);
        // The results screen has its own search box, and a new query there must reach the shown
        // tabs.
        EditText box = (EditText) results.findViewById(R.id.search_text);
        box.setText("厦门");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShown(results, "杏林湾水库");
        showTab(results, 4);
        waitShown(results, "海沧渔具行");

        box.setText("钓&鱼");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.settle(300);
        // The query with an ampersand must arrive as one title parameter, as the server recorded
        // it in lastParams.
        assertEquals("钓&鱼", server.lastParams.get("index/search").get("title"));
        // Each listed tab's pull list is handed to AppRun.failThenLoadMore with the index/search
        // endpoint.
        for (Class<?> tab : new Class<?>[]{ThreadFragment.class, DiaoYouFragment.class, DiaoFragment.class, ArticleFragment.class}) {
            AppRun.failThenLoadMore(server, "index/search", AppRun.pullOf(results, tab));
        }

        // the end of the spots shows twice before page 2 comes: the page is added once
        synchronized (server.state) {
            for (int i = 0; i < 12; i++) {
                // Twelve copies of spot 1 under new names give a result set longer than the first
                // page.
                Map<String, Object> spot = new HashMap<String, Object>(server.state.find("diaodian", "id", 1));
                spot.put("name", "分页塘" + i);
                server.state.insert("diaodian", "id", spot);
            }
        }
        showTab(results, 3);
        box.setText("分页塘");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShown(results, "分页塘0");
        PullToRefreshListView spots = (PullToRefreshListView) AppRun.pullOf(results, DiaoFragment.class);
        // Scrolling to the end twice before the next page comes must not add the page twice: 12
        // rows, not 24.
        AppRun.scrollToEnd(spots);
        AppRun.scrollToEnd(spots);
        AppRun.settle(2500);
        // The pull list's adapter is a HeaderViewListAdapter, so the wrapped adapter holds only
        // the result rows.
        assertEquals(12, ((HeaderViewListAdapter) spots.getRefreshableView().getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void searchChecksItsTextKeepsAHistoryAndOpensHotKeys() throws Exception {
        MainActivity main = AppRun.launch().get();
        main.findViewById(R.id.btn_search).performClick();
        SearchActivity search = AppRun.open(main);
        // An empty query shows a toast and starts nothing.
        searchFor(search, "");
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // Seven searches, one of them a repeat, give six distinct words; each must start the
        // result screen with the words under search.
        for (String words : Arrays.asList("一", "二", "三", "四", "五", "六", "三")) {
            searchFor(search, words);
            assertEquals(words, shadowOf(search).getNextStartedActivity().getStringExtra("search"));
        }
        // A new SearchActivity reads the saved history; it must show the first five words and not
        // 六.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertTrue(AppRun.visibleTexts(search).containsAll(Arrays.asList("一", "二", "三", "四", "五")));
        assertFalse("at most five kept", AppRun.visibleTexts(search).contains("六"));
        tap(search, "四");
        assertEquals("四", shadowOf(search).getNextStartedActivity().getStringExtra("search"));

        // Clearing empties the shown history, and a second new screen confirms the history stays
        // empty once stored.
        search.findViewById(R.id.clear_history).performClick();
        assertFalse(AppRun.visibleTexts(search).contains("一"));
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertFalse("cleared for good", AppRun.visibleTexts(search).contains("一"));

        // The hot key 饵料 starts SearchListActivity with that word under search.
        tap(search, "饵料");
        Intent hot = AppRun.nextStarted(search);
        assertEquals(SearchListActivity.class.getName(), hot.getComponent().getClassName());
        assertEquals("饵料", hot.getStringExtra("search"));
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // A higher version_code on the server than the installed one is what makes launch offer an
        // update.
        server.state.setting("version").put("version_code", 2);
        server.state.setting("version").put("version_name", "1.1");
        AppRun.launch();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer's title is "v" followed by the server's version_name.
        assertEquals("v1.1", ((TextView) offer.findViewById(R.id.dialog_title)).getText().toString());
        offer.findViewById(R.id.dialog_positive).performClick();
        assertFalse(offer.isShowing());

        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // The download service is run on this thread with the started intent, so the file exists
        // when the next line reads it.
        Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "update.apk");
        // The saved update.apk must match the bytes the server holds for the apk path.
        assertArrayEquals(server.state.files.get("/upload/app_android.apk"), Files.readAllBytes(apk.toPath()));
        // Once the download finishes, an ACTION_VIEW intent with the Android package MIME type is
        // started for the installer.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void noUpdateIsOfferedWhenTheInstalledVersionIsCurrent() throws Exception {
        AppRun.launch();
        // With the seed version setting, launch and a second of main-looper time show no dialog.
        AppRun.settle(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
