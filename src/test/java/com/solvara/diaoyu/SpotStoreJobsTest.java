/*
 * Drives the app's fishing-spot and tackle-store screens under Robolectric against a StubServer,
 * clicking through lists, filter popups, detail pages and add forms, then checking the rows that
 * the server's state tables gained. The static helpers keep no fields of their own. rows, count
 * and row read a pull-to-refresh list while leaving out header and footer views. finishInto hands
 * a finished child screen's result back to its opener. rowAdded and last look at a server table.
 * Each test first opens a child screen with AppRun.open and acts on it, and calls finishInto only
 * after that child has finished.
 */
package com.solvara.diaoyu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.activity.BaiduMapActivity;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.diao.DiaoAddActivity;
import com.solvara.diaoyu.activity.diao.DiaoDetailActivity;
import com.solvara.diaoyu.activity.diao.DiaoListActivity;
import com.solvara.diaoyu.activity.diao.ReplyListActivity;
import com.solvara.diaoyu.activity.forum.ReplyActivity;
import com.solvara.diaoyu.activity.store.StoreActivity;
import com.solvara.diaoyu.activity.store.StoreAddActivity;
import com.solvara.diaoyu.activity.store.StoreDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fishing spots and tackle stores, their details, reviews and adding them. */
@RunWith(RobolectricTestRunner.class)
public class SpotStoreJobsTest {
    /**
     * Set by AppRun.startServer before each test and handed to AppRun.stop after it; the tests
     * read server.state tables to see what the app sent.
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

    /** The rows of a screen's pull-to-refresh list, once it has some. */
    static ListView rows(Activity a) throws Exception {
        // Searches from the window's decor view, so the list is found wherever the layout puts it.
        return rows(a.getWindow().getDecorView());
    }

    static ListView rows(View root) throws Exception {
        // The refresh widget wraps a plain ListView; row indexes and adapter counts are read from
        // that inner list.
        final ListView list = ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Needs both an adapter and at least one data row, because the list fills only
                // after loading; header or footer views alone do not satisfy it.
                return list.getAdapter() != null && count(list) > 0;
            }
        });
        return list;
    }

    static int count(ListView list) {
        // Counts data rows only: an adapter reporting 6 items with one header and one footer gives
        // 4.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View row(ListView list, int i) {
        // Offsets by the header count so index 0 is the first data row; a null convertView makes
        // the adapter build a fresh view, which tests click directly even though it is not
        // attached to the list.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Waits until the list shows n rows. */
    static boolean rowsBecome(final ListView list, final int n) throws Exception {
        return AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Needs an exact match, so a filter that leaves too many or too few rows makes the
                // wait fail instead of passing early.
                return count(list) == n;
            }
        });
    }

    /** Hands the result of a screen opened for a result back to its opener. */
    static void finishInto(Activity opener, Activity child) throws Exception {
        // Fails the test, naming the child's class, if the child has not called finish, because
        // its result code and intent are only final once it has.
        assertTrue(child.getClass().getSimpleName() + " closed", child.isFinishing());
        // Delivers the child's request intent, result code and result data to the opener through
        // its shadow, which is how the opener's result handling runs in these tests.
        shadowOf(opener).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRun.settle(50);
    }

    /** Clicks a view of the popup window shown last. */
    static void clickInPopup(int id) {
        // Only the most recent popup is searched, so the button that opens a popup must be clicked
        // before any id inside it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    static boolean toast(final String text) throws Exception {
        return AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looks only at the latest toast, so an earlier toast with the same text does not
                // count.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static boolean rowAdded(final StubServer server, final String table, final int before) throws Exception {
        return AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the table while holding the server state's lock, so a row added by the
                // server during this check is not read half-done.
                synchronized (server.state) {
                    // Compares against a size taken before the action: with before = 5 this turns
                    // true once a sixth row exists, so callers must take the size before clicking.
                    return server.state.table(table).size() > before;
                }
            }
        });
    }

    static Map<String, Object> last(StubServer server, String table) {
        List<Map<String, Object>> rows = server.state.table(table);
        // Takes the newest row by position and throws on an empty table, so it is called only
        // after rowAdded returned true.
        return rows.get(rows.size() - 1);
    }

    /** The local tab of a logged-in user. */
    static MainActivity localTab(boolean login) throws Exception {
        MainActivity main = LocalJobsTest.localTab();
        if (login) {
            // Logs in with a fixed phone number and password; the tests then expect uid 2 on the
            // rows this user creates.
            AppRun.login(main, "13800138000", "diaoyu123");
        }
        return main;
    }

    static DiaoDetailActivity spot(MainActivity main, int i) throws Exception {
        main.findViewById(R.id.diaodian).performClick();
        DiaoListActivity spots = AppRun.open(main);
        // Clicks the i-th data row once rows has waited for the list to load.
        row(rows(spots), i).performClick();
        final DiaoDetailActivity detail = AppRun.open(spots);
        // Waits for the detail screen to show this text, but the result is not asserted, so the
        // method returns either way.
        LocalJobsTest.shows(detail, "附近钓点");
        return detail;
    }

    @Test
    public void findSpotsWithDistanceTypeAndPayFilters() throws Exception {
        // Gives spot 2 a second type name before the list loads, so the later single-type filter
        // also matches it.
        server.state.find("diaodian", "id", 2L).put("typename", "农家乐 湖库");
        MainActivity main = localTab(false);
        main.findViewById(R.id.diaodian).performClick();
        DiaoListActivity spots = AppRun.open(main);
        ListView list = rows(spots);
        // Four spots with no filter; the 10 km radius leaves one, and 200 km brings all four back
        // before the type and pay filters are tried.
        assertEquals(4, count(list));
        assertTrue(LocalJobsTest.shows(spots, "五缘湾海堤"));

        spots.findViewById(R.id.search_nearyby).performClick();
        clickInPopup(R.id.search_distance_10);
        assertTrue(rowsBecome(list, 1));
        assertEquals("10公里", ((TextView) spots.findViewById(R.id.search_nearyby)).getText().toString());

        spots.findViewById(R.id.search_nearyby).performClick();
        clickInPopup(R.id.search_distance_200);
        assertTrue(rowsBecome(list, 4));
        spots.findViewById(R.id.search_nearyby_list).performClick();
        // The type and pay choices are made in the same popup and applied together by submit_btn,
        // so the row count is checked only after submitting.
        clickInPopup(R.id.type_4);
        clickInPopup(R.id.diaodian_pay_3);
        clickInPopup(R.id.submit_btn);
        assertTrue(rowsBecome(list, 1));
        assertTrue(LocalJobsTest.shows(spots, "后溪农家乐钓场"));

        spots.findViewById(R.id.search_nearyby_list).performClick();
        clickInPopup(R.id.type_5);
        clickInPopup(R.id.diaodian_pay_1);
        clickInPopup(R.id.submit_btn);
        assertTrue("湖库 holds the two-type spot too", rowsBecome(list, 3));
        // Checks that a failing request on the diaodian endpoint, followed by load-more, is
        // handled on this list's pull view.
        AppRun.failThenLoadMore(server, "diaodian", AppRun.pullIn(spots.getWindow().getDecorView()));
    }

    @Test
    public void actOnASpotFollowLikeReportCallAndMap() throws Exception {
        MainActivity main = localTab(true);
        DiaoDetailActivity detail = spot(main, 2);
        // Table sizes are taken before any click, as rowAdded needs.
        int favs = server.state.table("favorites").size(), likes = server.state.table("likes").size(), reports = server.state.table("reports").size();

        detail.findViewById(R.id.btn_follow).performClick();
        assertTrue(rowAdded(server, "favorites", favs));
        // The favorite must carry the logged-in user's uid.
        assertEquals(2L, ((Number) last(server, "favorites").get("uid")).longValue());
        detail.findViewById(R.id.btn_like).performClick();
        assertTrue(rowAdded(server, "likes", likes));

        detail.findViewById(R.id.btn_feedback).performClick();
        // Reporting opens a separate pick screen, and its result reaches the detail screen only
        // through finishInto.
        Activity pick = AppRun.open(detail);
        pick.findViewById(R.id.feedback_1).performClick();
        finishInto(detail, pick);
        assertTrue(rowAdded(server, "reports", reports));
        // The report message must equal the label of the option that was picked.
        assertEquals(((TextView) pick.findViewById(R.id.feedback_1)).getText().toString(), last(server, "reports").get("msg"));

        detail.findViewById(R.id.diaodian_address).performClick();
        Intent map = AppRun.nextStarted(detail);
        assertEquals(BaiduMapActivity.class.getName(), map.getComponent().getClassName());
        // The detail screen opens the map with action 301, while the add forms expect 302 in
        // pickPlace.
        assertEquals(301, map.getIntExtra("action", 0));

        // The last child of the phone container is the number that is tapped.
        ViewGroup tels = (ViewGroup) detail.findViewById(R.id.telphone_container);
        // Permission is denied first, so the confirm dialog leads to a permission request rather
        // than a call.
        shadowOf(detail.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        tels.getChildAt(tels.getChildCount() - 1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
        // without the call permission it is asked for, and nothing is dialled
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(detail).getNextStartedActivity().getAction());
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(shadowOf(detail).getLastRequestedPermission().requestedPermissions));
        // Besides the permission request, nothing else was started, so no call intent went out.
        assertNull(shadowOf(detail).getNextStartedActivity());
        // Once permission is granted, the same tap and confirm must start ACTION_CALL.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tels.getChildAt(tels.getChildCount() - 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = AppRun.nextStarted(detail);
        assertEquals(Intent.ACTION_CALL, call.getAction());
    }

    /** Small PNG files in the device's pictures folder, for the picker. */
    static void pictures(int n) throws Exception {
        // Writes into the public pictures folder, where the picker is expected to find the files;
        // mkdirs makes sure the folder exists.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
            // Adding i to the color gives each file different pixels, so the n files differ.
            b.eraseColor(0xff3366cc + i);
            try (FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ".png"))) {
                b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Picks n images through the add cell of the screen's image grid and the picker. */
    static void pickImages(Activity screen, int n) throws Exception {
        GridView grid = (GridView) screen.findViewById(R.id.forum_image_list);
        // Clicks the add button in the grid's last cell, which is the cell that opens the picker.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.btn_forum_image_add).performClick();
        Activity picker = AppRun.open(screen);
        // The picker's list and confirm button are found by type rather than by id: the first
        // ListView and the first Button met in a depth-first walk.
        ListView files = findList((ViewGroup) picker.getWindow().getDecorView());
        for (int i = 0; i < n; i++) {
            // Selects positions 0 to n-1 in the picker list, one click each.
            files.performItemClick(null, i, i);
        }
        findButton((ViewGroup) picker.getWindow().getDecorView()).performClick();
    }

    static ListView findList(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof ListView) return (ListView) v;
            // Walks depth-first, so the earliest child holding a ListView wins; a subtree that
            // matches is searched twice, once to test it and once to return the result.
            if (v instanceof ViewGroup && findList((ViewGroup) v) != null) return findList((ViewGroup) v);
        }
        return null;
    }

    static View findButton(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            // Any Button subclass matches too, so the first button-like view in layout order is
            // the one clicked.
            if (v instanceof android.widget.Button) return v;
            if (v instanceof ViewGroup && findButton((ViewGroup) v) != null) return findButton((ViewGroup) v);
        }
        return null;
    }

    /** Picks the place on the map screen (action 302) at the current position. */
    static void pickPlace(Activity screen) throws Exception {
        screen.findViewById(R.id.diaodian_address).performClick();
        Activity map = AppRun.open(screen);
        // The add forms must open the map in action 302, unlike the detail screen's 301.
        assertEquals(302, map.getIntent().getIntExtra("action", 0));
        ((EditText) map.findViewById(R.id.map_address)).setText("厦门市思明区环岛路");
        // Publishing on the map screen must finish it, or finishInto's check fails.
        map.findViewById(R.id.header_publish).performClick();
        finishInto(screen, map);
    }

    @Test
    public void addASpotThatWaitsForReview() throws Exception {
        pictures(3);
        MainActivity main = localTab(true);
        main.findViewById(R.id.diaodian).performClick();
        DiaoListActivity spots = AppRun.open(main);
        spots.findViewById(R.id.btn_add).performClick();
        DiaoAddActivity add = AppRun.open(spots);

        // Each publish press reports only the first missing field, in this order: name, place,
        // phone, images, description; each step fills one field and presses again.
        add.findViewById(R.id.header_publish).performClick();
        assertEquals("选择输入钓点名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.diaodian_name)).setText("环岛路礁石");
        add.findViewById(R.id.header_publish).performClick();
        assertEquals("选择钓点位置", ShadowToast.getTextOfLatestToast());
        pickPlace(add);

        add.findViewById(R.id.diaodian_type).performClick();
        Activity types = AppRun.open(add);
        GridView grid = (GridView) types.findViewById(R.id.grid_list_view);
        // Picks the grid cells at positions 2 and 3; the saved typename later joins both names
        // with a space.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.select_list_item).performClick();
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.select_list_item).performClick();
        types.findViewById(R.id.header_publish).performClick();
        finishInto(add, types);
        add.findViewById(R.id.header_publish).performClick();
        assertEquals("请输入钓点电话", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.telphone)).setText("0592-1234567");

        add.findViewById(R.id.select_diaodian_pay_type).performClick();
        Activity pays = AppRun.open(add);
        ListView payList = (ListView) pays.findViewById(R.id.select_list);
        // Picks pay option 6 in the list; the form reports no error for the pay choice afterwards.
        payList.getAdapter().getView(6, null, payList).findViewById(R.id.select_list_item).performClick();
        pays.findViewById(R.id.header_publish).performClick();
        finishInto(add, pays);

        add.findViewById(R.id.header_publish).performClick();
        assertEquals("选择至少选择三张图片", ShadowToast.getTextOfLatestToast());
        pickImages(add, 3);
        add.findViewById(R.id.header_publish).performClick();
        assertEquals("选输入至少10个字的描述信息", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.content)).setText("礁石区，涨潮时钓黑鲷很好。");
        // Spot count taken just before the publish that should succeed.
        int spotsBefore = server.state.table("diaodian").size();
        add.findViewById(R.id.header_publish).performClick();

        assertTrue(rowAdded(server, "diaodian", spotsBefore));
        Map<String, Object> spot = last(server, "diaodian");
        assertEquals("环岛路礁石", spot.get("name"));
        assertEquals("农家乐 湖库", spot.get("typename"));
        // A new spot is stored with state 0, matching the toast that says it waits for review.
        assertEquals(0L, ((Number) spot.get("state")).longValue());
        assertEquals(3, ((List<?>) spot.get("piclist")).size());
        assertTrue(toast("添加成功，请等待审核"));
    }

    @Test
    public void reviewASpotWithStarsAndReadItsReviews() throws Exception {
        MainActivity main = localTab(true);
        // Uses spot 0, the first row of the unfiltered list.
        DiaoDetailActivity detail = spot(main, 0);
        detail.findViewById(R.id.btn_reply).performClick();
        ReplyActivity reply = AppRun.open(detail);
        ((RatingBar) reply.findViewById(R.id.start_level)).setRating(4);
        ((EditText) reply.findViewById(R.id.reply_message)).setText("堤上风大，黑鲷不少");
        // Reply count taken before publishing.
        int before = server.state.table("replies").size();
        reply.findViewById(R.id.header_publish).performClick();
        assertTrue(rowAdded(server, "replies", before));
        Map<String, Object> rep = last(server, "replies");
        // The reply carries type 2 for a spot, and its score equals the 4 stars set on the rating
        // bar.
        assertEquals(2L, ((Number) rep.get("type")).longValue());
        assertEquals(4L, ((Number) rep.get("score")).longValue());

        detail.findViewById(R.id.ll_reply_list).performClick();
        ReplyListActivity list = AppRun.open(detail);
        assertTrue(LocalJobsTest.shows(list, "堤上风大，黑鲷不少"));
        // The reply list must also handle a failing request on diaodian/replylist followed by
        // load-more.
        AppRun.failThenLoadMore(server, "diaodian/replylist", AppRun.pullIn(list.getWindow().getDecorView()));
    }

    @Test
    public void findStoresAndActOnOne() throws Exception {
        MainActivity main = localTab(true);
        main.findViewById(R.id.local_store).performClick();
        StoreActivity stores = AppRun.open(main);
        ListView list = rows(stores);
        // Three stores unfiltered; the auth-type filter leaves only one, and that row is opened
        // later.
        assertEquals(3, count(list));
        stores.findViewById(R.id.search_nearyby_list).performClick();
        clickInPopup(R.id.auth_type_3);
        clickInPopup(R.id.submit_btn);
        assertTrue(rowsBecome(list, 1));
        assertTrue(LocalJobsTest.shows(stores, "丰泽钓具店"));
        AppRun.failThenLoadMore(server, "store", AppRun.pullIn(stores.getWindow().getDecorView()));
        stores.findViewById(R.id.header_search).performClick();
        com.solvara.diaoyu.activity.user.SearchActivity search = AppRun.open(stores);
        SearchUpdateJobsTest.searchFor(search, "丰泽");
        // Searching from the store list passes the store category along to the screen it opens.
        assertEquals("渔具店", AppRun.nextStarted(search).getStringExtra("search_cate"));

        // Row 0 is the single store left by the filter.
        row(list, 0).performClick();
        StoreDetailActivity detail = AppRun.open(stores);
        assertTrue(LocalJobsTest.shows(detail, "丰泽钓具店"));
        int favs = server.state.table("favorites").size(), reports = server.state.table("reports").size();
        detail.findViewById(R.id.btn_follow).performClick();
        assertTrue(rowAdded(server, "favorites", favs));
        // Store favorites carry type 6, where the spot test checked uid instead.
        assertEquals(6L, ((Number) last(server, "favorites").get("type")).longValue());
        detail.findViewById(R.id.btn_feedback).performClick();
        Activity pick = AppRun.open(detail);
        pick.findViewById(R.id.feedback_2).performClick();
        finishInto(detail, pick);
        assertTrue(rowAdded(server, "reports", reports));
        // Store reports are tagged with the type string "store".
        assertEquals("store", last(server, "reports").get("type"));

        detail.findViewById(R.id.btn_reply).performClick();
        ReplyActivity reply = AppRun.open(detail);
        ((EditText) reply.findViewById(R.id.reply_message)).setText("鱼饵齐全");
        int before = server.state.table("replies").size();
        reply.findViewById(R.id.header_publish).performClick();
        assertTrue(rowAdded(server, "replies", before));
        // Store replies carry type 6, where spot replies carry 2.
        assertEquals(6L, ((Number) last(server, "replies").get("type")).longValue());
    }

    @Test
    public void addATackleStore() throws Exception {
        pictures(3);
        MainActivity main = localTab(true);
        main.findViewById(R.id.local_store).performClick();
        StoreActivity stores = AppRun.open(main);
        stores.findViewById(R.id.btn_add).performClick();
        StoreAddActivity add = AppRun.open(stores);
        ((EditText) add.findViewById(R.id.diaodian_name)).setText("环岛渔具");
        pickPlace(add);
        add.findViewById(R.id.header_publish).performClick();
        // With name and place filled in, the store form reports the missing phone first.
        assertEquals("选择渔具店电话", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.telphone)).setText("0592-7654321");
        pickImages(add, 3);
        ((EditText) add.findViewById(R.id.content)).setText("路亚、海钓用品，可修竿。");
        int before = server.state.table("stores").size();
        add.findViewById(R.id.header_publish).performClick();
        assertTrue(rowAdded(server, "stores", before));
        assertEquals("环岛渔具", last(server, "stores").get("name"));
        // A new store is also saved with state 0, like a new spot.
        assertEquals(0L, ((Number) last(server, "stores").get("state")).longValue());
    }
}
