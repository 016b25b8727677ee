package com.solvara.diaoyu;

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
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 30-36: fishing spots and tackle stores, their details, reviews and adding them. */
@RunWith(RobolectricTestRunner.class)
public class SpotStoreJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The rows of a screen's pull-to-refresh list, once it has some. */
    static ListView rows(Activity a) throws Exception {
        return rows(a.getWindow().getDecorView());
    }

    static ListView rows(View root) throws Exception {
        final ListView list = ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && count(list) > 0;
            }
        });
        return list;
    }

    static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Waits until the list shows n rows. */
    static boolean rowsBecome(final ListView list, final int n) throws Exception {
        return AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(list) == n;
            }
        });
    }

    /** Hands the result of a screen opened for a result back to its opener. */
    static void finishInto(Activity opener, Activity child) throws Exception {
        assertTrue(child.getClass().getSimpleName() + " closed", child.isFinishing());
        shadowOf(opener).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRun.settle(50);
    }

    /** Clicks a view of the popup window shown last. */
    static void clickInPopup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    static boolean toast(final String text) throws Exception {
        return AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static boolean rowAdded(final StubServer server, final String table, final int before) throws Exception {
        return AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server.state) {
                    return server.state.table(table).size() > before;
                }
            }
        });
    }

    static Map<String, Object> last(StubServer server, String table) {
        List<Map<String, Object>> rows = server.state.table(table);
        return rows.get(rows.size() - 1);
    }

    /** The local tab of a logged-in user. */
    static MainActivity localTab(boolean login) throws Exception {
        MainActivity main = LocalJobsTest.localTab();
        if (login) {
            AppRun.login(main, "13800138000", "diaoyu123");
        }
        return main;
    }

    static DiaoDetailActivity spot(MainActivity main, int i) throws Exception {
        main.findViewById(R.id.diaodian).performClick();
        DiaoListActivity spots = AppRun.open(main);
        row(rows(spots), i).performClick();
        final DiaoDetailActivity detail = AppRun.open(spots);
        LocalJobsTest.shows(detail, "附近钓点");
        return detail;
    }

    @Test
    public void findSpotsWithDistanceTypeAndPayFilters() throws Exception {
        long t0 = System.currentTimeMillis();
        MainActivity main = localTab(false);
        System.out.println("T local " + (System.currentTimeMillis() - t0));
        main.findViewById(R.id.diaodian).performClick();
        DiaoListActivity spots = AppRun.open(main);
        ListView list = rows(spots);
        System.out.println("T list " + (System.currentTimeMillis() - t0));
        assertEquals(4, count(list));
        assertTrue(LocalJobsTest.shows(spots, "五缘湾海堤"));

        spots.findViewById(R.id.search_nearyby).performClick();
        clickInPopup(R.id.search_distance_10);
        AppRun.settle(1000);
        System.out.println("T rows " + count(list) + AppRun.visibleTexts(spots));
        assertTrue(rowsBecome(list, 1));
        assertEquals("10公里", ((TextView) spots.findViewById(R.id.search_nearyby)).getText().toString());

        spots.findViewById(R.id.search_nearyby).performClick();
        clickInPopup(R.id.search_distance_200);
        assertTrue(rowsBecome(list, 4));
        spots.findViewById(R.id.search_nearyby_list).performClick();
        clickInPopup(R.id.type_4);
        clickInPopup(R.id.diaodian_pay_3);
        clickInPopup(R.id.submit_btn);
        AppRun.settle(1000);
        System.out.println("T rows2 " + count(list) + AppRun.visibleTexts(spots));
        assertTrue(rowsBecome(list, 1));
        assertTrue(LocalJobsTest.shows(spots, "后溪农家乐钓场"));
    }

    @Test
    public void actOnASpotFollowLikeReportCallAndMap() throws Exception {
        MainActivity main = localTab(true);
        DiaoDetailActivity detail = spot(main, 2);
        int favs = server.state.table("favorites").size(), likes = server.state.table("likes").size(), reports = server.state.table("reports").size();

        detail.findViewById(R.id.btn_follow).performClick();
        assertTrue(rowAdded(server, "favorites", favs));
        assertEquals(2L, ((Number) last(server, "favorites").get("uid")).longValue());
        detail.findViewById(R.id.btn_like).performClick();
        assertTrue(rowAdded(server, "likes", likes));

        detail.findViewById(R.id.btn_feedback).performClick();
        Activity pick = AppRun.open(detail);
        pick.findViewById(R.id.feedback_1).performClick();
        finishInto(detail, pick);
        assertTrue(rowAdded(server, "reports", reports));
        assertEquals(((TextView) pick.findViewById(R.id.feedback_1)).getText().toString(), last(server, "reports").get("msg"));

        detail.findViewById(R.id.diaodian_address).performClick();
        Intent map = AppRun.nextStarted(detail);
        assertEquals(BaiduMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(301, map.getIntExtra("action", 0));

        ViewGroup tels = (ViewGroup) detail.findViewById(R.id.telphone_container);
        tels.getChildAt(tels.getChildCount() - 1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("T dialog " + dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = AppRun.nextStarted(detail);
        System.out.println("T call " + call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
    }
}
