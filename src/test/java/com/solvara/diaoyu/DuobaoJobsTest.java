/*
 * Drives the lottery screens under Robolectric against a stub server that each test starts, logged
 * in as the seeded user whose id is UID. A test opens the lottery list from the home icon and then
 * opens a round by finding its row in the list's adapter. From there it checks what the detail
 * page shows, or buys entries through the quantity popup and an order screen. One test instead
 * inserts entry rows straight into the server to stage a sold-out round. Assertions read the
 * server afterwards: entry codes per user and round, cash and coin balances, and the payments
 * table.
 */
package com.solvara.diaoyu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.duobao.DuobaoActivity;
import com.solvara.diaoyu.activity.duobao.DuobaoCoinOrderActivity;
import com.solvara.diaoyu.activity.duobao.DuobaoDetailActivity;
import com.solvara.diaoyu.activity.duobao.DuobaoOrderActivity;
import com.solvara.diaoyu.activity.user.ChatActivity;
import com.solvara.diaoyu.collect.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.solvara.diaoyu.ContentJobsTest.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lottery (duobao): browse and view draws, buy entries with cash or coins. */
@RunWith(RobolectricTestRunner.class)
public class DuobaoJobsTest {
    /**
     * The seeded user's id; balances are set and codes are checked for this user.
     */
    private static final long UID = 2;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    /** Taps the text as a person would: the view itself or the nearest ancestor that listens to clicks. */
    static void tap(final View root, final String text) throws Exception {
        // Searches under a given root rather than an activity, so it also reaches a PopupWindow's
        // content view, which lives outside the activity's window.
        assertTrue("on screen: " + text, AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownText(root, text) != null;
            }
        }));
        // If the matched label has no click listener, the loop climbs to its nearest listening
        // ancestor, or to the top view if none listens.
        View v = shownText(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    static boolean shows(final Activity a, final String text) throws Exception {
        // Returns the wait's result instead of asserting, so callers wrap it in assertTrue; the
        // text must equal one entry of the visible texts.
        return AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.visibleTexts(a).contains(text);
            }
        });
    }

    static boolean toasted(final String text) throws Exception {
        return AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks every toast shown since the last reset, not only the latest, so a later
                // toast cannot hide an earlier one.
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** From the app's start, logged in as the seed user, to the lottery list through the home icon. */
    DuobaoActivity openLotteries() throws Exception {
        MainActivity main = AppRun.launch().get();
        // Logs in before the list opens, because the purchase tests need a logged-in user.
        AppRun.login(main, "13800138000", "diaoyu123");
        tap(main.getWindow().getDecorView(), "夺宝");
        DuobaoActivity list = AppRun.open(main);
        // Gives the list time to load its first page before any rows are read from its adapter.
        AppRun.settle(300);
        return list;
    }

    DuobaoDetailActivity openRound(DuobaoActivity list, long id) throws Exception {
        // The round's row is labelled with its index and title joined by a space; for example,
        // index 5 and title "X" give "5 X".
        Map<String, Object> lot = server.state.find("lotteries", "id", id);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
        String title = lot.get("index") + " " + lot.get("title");
        // Rows are built straight from the adapter, so a round below the visible part of the list
        // can still be clicked. The loop does not stop early, so every matching row is clicked.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            TextView text = row == null ? null : (TextView) row.findViewById(R.id.title);
            if (text != null && title.equals(text.getText().toString())) row.performClick();
        }
        DuobaoDetailActivity detail = AppRun.open(list);
        // The detail page counts as loaded once the round's title appears.
        assertTrue(shows(detail, String.valueOf(lot.get("title"))));
        return detail;
    }

    PopupWindow buyPopup(DuobaoDetailActivity detail) throws Exception {
        tap(detail.getWindow().getDecorView(), "立即抽奖");
        // The popup is found through the application's shadow, because it is not a view of the
        // detail activity.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup;
    }

    /** Lets a swipe to the bottom of a round's page fail to load the next entries, then checks that the next swipe asks again. */
    void failThenLoadMoreEntries(Activity detail) throws Exception {
        final String path = "business/lotteryDetail";
        // Scrolls to the bottom first, because the page asks for more entries only when a move
        // happens at its end.
        ScrollView page = (ScrollView) detail.findViewById(R.id.scrollView);
        page.scrollTo(0, page.getChildAt(0).getHeight());
        // Marks the path as failing before the first move, so that request fails.
        server.failing.add(path);
        // A bare move event at (0, 0) is enough to make the scroll view react at its bottom.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        AppRun.settle(300);
        server.failing.remove(path);
        // Forgets the last request to this path, so the wait below passes only on a request made
        // by the second move. This shows that a failed load does not block the next one.
        server.lastParams.remove(path);
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        assertTrue(AppRun.waitFor(() -> server.lastParams.containsKey(path)));
    }

    @Test
    public void browseLotteriesAndViewADrawnRound() throws Exception {
        DuobaoActivity list = openLotteries();
        List<String> rows = AppRun.visibleTexts(list);
        // The list must show rounds of the three kinds whose labels are checked here.
        assertTrue(rows.toString(), rows.contains("进行中") && rows.contains("未开始") && rows.contains("金币抽奖"));
        AppRun.failThenLoadMore(server, "business/lottery", AppRun.pullIn(list.getWindow().getDecorView()));

        DuobaoDetailActivity detail = openRound(list, 1);
        Map<String, Object> lot = server.state.find("lotteries", "id", 1);
        String code = String.valueOf(lot.get("win_code"));
        // Round 1 is already drawn in the seeded data; its code and its winner's nickname are read
        // from the server's tables.
        Map<String, Object> winner = server.state.user(((Number) lot.get("win_uid")).longValue());
        assertTrue(shows(detail, code));
        assertTrue(shows(detail, String.valueOf(winner.get("nickname"))));
        assertTrue(shows(detail, "抽奖结束"));

        detail.findViewById(R.id.duobao_win_code).performClick();
        final Dialog winners = ShadowDialog.getLatestDialog();
        // The winners dialog lists the winner's codes for round 1, and the first of them must
        // appear in it.
        final String winnersCode = server.state.lotteryCodes(((Number) lot.get("win_uid")).longValue(), 1).get(0);
        assertTrue(AppRun.waitFor(() -> winners.isShowing() && shownText(winners.getWindow().getDecorView(), winnersCode) != null));

        detail.findViewById(R.id.btn_duobao_chat).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen opens with the user whose uid is 3 as its friend extra.
        assertEquals(3, ((User) chat.getSerializableExtra("friend")).uid);
        detail.findViewById(R.id.btn_duobao_help).performClick();
        assertNotNull(shadowOf(detail).getNextStartedActivity());

        DuobaoDetailActivity notStarted = openRound(list, 4);
        // Round 4's page shows "抽奖首页" rather than a result.
        assertTrue(shows(notStarted, "抽奖首页"));
    }

    @Test
    public void aSoldOutRoundWaitsForItsDrawThenShowsItsWinner() throws Exception {
        DuobaoActivity list = openLotteries();
        // A draw delay of 4 is set before the entries go in, so round 3 is drawn once the server
        // clock reaches soldOut plus 4.
        server.state.setting("lottery").put("draw_delay", 4);
        final long soldOut = server.state.now();
        // Ten entries of one each go into round 3. For n = 1 and 2 they belong to UID, with codes
        // 10000001 and 10000002; the rest belong to user 4, with codes up to 10000010.
        for (int n = 1; n <= 10; n++) {
            Map<String, Object> entry = new java.util.HashMap<String, Object>();
            entry.put("lottery_id", 3); entry.put("uid", n <= 2 ? UID : 4); entry.put("code", String.valueOf(10000000 + n));
            entry.put("num", 1); entry.put("addtime", soldOut);
            server.state.insert("lottery_logs", "id", entry);
        }
        DuobaoDetailActivity waiting = openRound(list, 3);
        assertTrue(shows(waiting, "正在揭晓"));
        List<String> texts = AppRun.visibleTexts(waiting);
        // The waiting page lists UID's two codes, 10000002 before 10000001, and must show neither
        // of the two texts checked below.
        assertTrue(texts.toString(), texts.contains("10000002,10000001") && texts.contains("抽奖首页"));
        assertFalse(texts.contains("您没有参与本期夺宝") || texts.contains("抽奖结束"));
        failThenLoadMoreEntries(waiting);

        // Waits until the server's clock is at least 4 past the sale, then opens the round again
        // so its page is built from the drawn state.
        assertTrue(AppRun.waitFor(() -> server.state.now() >= soldOut + 4));
        DuobaoDetailActivity drawn = openRound(list, 3);
        Map<String, Object> lot = server.state.find("lotteries", "id", 3);
        assertTrue(shows(drawn, "抽奖结束"));
        assertTrue(shows(drawn, String.valueOf(lot.get("win_code"))));
        assertTrue(shows(drawn, String.valueOf(server.state.user(((Number) lot.get("win_uid")).longValue()).get("nickname"))));
    }

    @Test
    public void buyFiveEntriesOfACashRoundFromTheBalance() throws Exception {
        // With 100 in cash, five entries shown as ¥10 leave 90, which is checked below.
        server.state.setCash(UID, 100);
        DuobaoDetailActivity detail = openRound(openLotteries(), 2);
        PopupWindow popup = buyPopup(detail);
        // Picks quantity 5 inside the popup, then presses its buy button.
        tap(popup.getContentView(), "5");
        popup.getContentView().findViewById(R.id.btn_duobao_imme).performClick();
        final DuobaoOrderActivity order = AppRun.open(detail);
        assertTrue(AppRun.visibleTexts(order).toString(), shows(order, "¥10"));
        // The address loads on its own; payment is pressed only once the address field has text.
        assertTrue(AppRun.waitFor(() -> ((TextView) order.findViewById(R.id.user_address)).length() > 0));
        // Selects payment from the balance before paying.
        order.findViewById(R.id.paytype_cash_ll).performClick();
        order.findViewById(R.id.cash_pay).performClick();

        assertTrue(toasted("支付成功"));
        assertEquals(5, server.state.lotteryCodes(UID, 2).size());
        assertEquals(90.0, ((Number) server.state.user(UID).get("cash")).doubleValue(), 0.001);
        // The paid order leads back to the round's page, which must list all five new codes.
        final DuobaoDetailActivity again = AppRun.open(order);
        assertTrue(AppRun.waitFor(() -> again.findViewById(R.id.code) != null && again.findViewById(R.id.code).isShown()));
        String shown = ((TextView) again.findViewById(R.id.code)).getText().toString();
        for (String c : server.state.lotteryCodes(UID, 2)) assertTrue(shown, shown.contains(c));
        failThenLoadMoreEntries(again);
    }

    @Test
    public void buyEntriesOfACoinRoundWithEarnedCoins() throws Exception {
        // Two entries of round 3 are bought and paid with coins.
        DuobaoDetailActivity detail = openRound(openLotteries(), 3);
        PopupWindow popup = buyPopup(detail);
        tap(popup.getContentView(), "2");
        popup.getContentView().findViewById(R.id.btn_duobao_imme).performClick();
        DuobaoCoinOrderActivity order = AppRun.open(detail);
        AppRun.settle(300);
        order.findViewById(R.id.cash_pay).performClick();

        assertTrue(toasted("支付成功"));
        assertEquals(2, server.state.lotteryCodes(UID, 3).size());
        // After paying, the coin balance must be 300.
        assertEquals(300L, ((Number) server.state.user(UID).get("coin")).longValue());
    }

    @Test
    public void aCashOrderNeedsAnAddressTheRulesAndEnoughBalanceAndAnUnpaidPaymentBuysNothing() throws Exception {
        // A copy of the addresses is kept, so the table can be emptied for the first order and
        // refilled for the second.
        List<Map<String, Object>> addresses = new java.util.ArrayList<Map<String, Object>>(server.state.table("addresses"));
        server.state.table("addresses").clear();
        DuobaoDetailActivity detail = openRound(openLotteries(), 2);
        PopupWindow popup = buyPopup(detail);
        tap(popup.getContentView(), "5");
        popup.getContentView().findViewById(R.id.btn_duobao_imme).performClick();
        final DuobaoOrderActivity order = AppRun.open(detail);
        AppRun.settle(300);
        // With no address, the order screen shows the add button and refuses payment with a toast.
        assertTrue(order.findViewById(R.id.btnAddAddress).isShown());
        order.findViewById(R.id.cash_pay).performClick();
        assertTrue(toasted("收货地址为空"));

        server.state.table("addresses").addAll(addresses);
        // The same popup is still open and starts a second order screen now that the addresses are
        // back.
        popup.getContentView().findViewById(R.id.btn_duobao_imme).performClick();
        final DuobaoOrderActivity second = AppRun.open(detail);
        assertTrue(shows(second, String.valueOf(addresses.get(0).get("consignee"))));
        // The rules box starts ticked: one tap disables the pay button and a second tap enables it
        // again.
        second.findViewById(R.id.duobao_rule).performClick();
        assertFalse(second.findViewById(R.id.cash_pay).isEnabled());
        second.findViewById(R.id.duobao_rule).performClick();
        assertTrue(second.findViewById(R.id.cash_pay).isEnabled());

        second.findViewById(R.id.paytype_cash_ll).performClick();
        second.findViewById(R.id.cash_pay).performClick();
        // The balance does not cover this order, so paying from cash is refused.
        assertTrue(toasted("现金余额不足"));

        second.findViewById(R.id.paytype_alipay_ll).performClick();
        second.findViewById(R.id.cash_pay).performClick();
        // The other payment method returns as cancelled. No entries exist yet, but a payment row
        // of type "alipay" is left pending.
        assertTrue(toasted("取消支付"));
        assertTrue(server.state.lotteryCodes(UID, 2).isEmpty());
        Map<String, Object> pending = server.state.table("payments").get(0);
        assertEquals("alipay", pending.get("type"));
        // Completing that trade on the server grants the five entries without any further step in
        // the app.
        assertTrue(server.paid(String.valueOf(pending.get("trade_no"))));
        assertEquals(5, server.state.lotteryCodes(UID, 2).size());
    }

    @Test
    public void tooFewCoinsOpenNoCoinOrder() throws Exception {
        // With only 5 coins, the buy button on the coin round refuses with a toast and starts no
        // order screen.
        server.state.setCoin(UID, 5);
        DuobaoDetailActivity detail = openRound(openLotteries(), 3);
        buyPopup(detail).getContentView().findViewById(R.id.btn_duobao_imme).performClick();
        assertTrue(toasted("金币不足"));
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }
}
