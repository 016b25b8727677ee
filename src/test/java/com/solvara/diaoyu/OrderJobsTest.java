/*
 * Runs the checkout and after-sale flows end to end under Robolectric against a stub server. Each
 * test starts logged in and walks through the mall, the cart, OrderReadyPayActivity, the order
 * centre and the order detail screens. Payment goes through the Alipay and WeChat SDK classes.
 * Their paid-for-test switches are turned on by some tests and reset in stopServer, so a paid
 * result cannot carry into the next test. Assertions read the server's orders, payments, replies
 * and user tables through small helpers here, and views are found with the text-based helpers from
 * MallJobsTest.
 */
package com.solvara.diaoyu;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.OrderCallbackActivity;
import com.solvara.diaoyu.collect.live.LiveRechargeCollectItem;
import com.solvara.diaoyu.util.FishStock;
import com.solvara.diaoyu.activity.mall.CartActivity;
import com.solvara.diaoyu.activity.mall.order.OrderActivity;
import com.solvara.diaoyu.activity.mall.order.OrderDetailActivity;
import com.solvara.diaoyu.activity.mall.order.OrderExpressActivity;
import com.solvara.diaoyu.activity.mall.order.OrderRefundActivity;
import com.solvara.diaoyu.activity.mall.product.ProductDetailActivity;
import com.solvara.diaoyu.activity.mall.product.ProductReplyActivity;
import com.solvara.diaoyu.activity.user.ChatActivity;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.util.js.JSForumOperate;
import com.solvara.diaoyu.activity.mall.order.OrderReadyPayActivity;
import com.solvara.diaoyu.activity.mall.sale.SelectCouponActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import stubserver.State;
import stubserver.StubServer;

import static com.solvara.diaoyu.MallJobsTest.row;
import static com.solvara.diaoyu.MallJobsTest.shows;
import static com.solvara.diaoyu.MallJobsTest.tap;
import static com.solvara.diaoyu.MallJobsTest.waitShown;
import static com.solvara.diaoyu.MallJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkout, payment, orders, shipment, refund and reviews, and the order callback screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * Assigned before each test. Tests seed its tables, such as addresses, user_coupons and cash,
     * before driving the screens.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        // Puts both SDK switches back to unpaid, which the cancel paths in later tests expect.
        PayTask.setPaidForTest(false);
        WXAPIFactory.setPaidForTest(false);
        AppRun.stop(server);
    }

    private MainActivity start() throws Exception {
        MainActivity main = AppRun.launch().get();
        // Lets start-up work settle before logging in.
        AppRun.settle(300);
        AppRun.login(main, "13800138000", "diaoyu123");
        return main;
    }

    /** From the start through the mall and the cart, with the line of this product chosen, to 结算. */
    private OrderReadyPayActivity checkout(MainActivity main, String product) throws Exception {
        OrderReadyPayActivity pay = toPay(main, product);
        // Waits for the address holder's name, so the default address and prices have loaded
        // before the caller uses the pay screen.
        waitShown(pay, "王海");
        return pay;
    }

    private OrderReadyPayActivity toPay(MainActivity main, String product) throws Exception {
        main.findViewById(R.id.icon_mall).performClick();
        waitShown(main, "领券");
        main.findViewById(R.id.cart).performClick();
        CartActivity cart = AppRun.open(main);
        waitShown(cart, product);
        // Checks only this product's row, so the order holds that line alone.
        row(cart, product).findViewById(R.id.check_ll).performClick();
        cart.findViewById(R.id.btn_account).performClick();
        // Returns without waiting for data; payingWithoutAnAddress relies on this because no
        // address will ever load.
        return AppRun.open(cart);
    }

    Map<String, Object> order(long id) {
        // Looks an order up by order_id, unlike lastOrder, which takes position.
        return server.state.find("orders", "order_id", id);
    }

    static int status(Map<String, Object> o) {
        return ((Number) o.get("status")).intValue();
    }

    Map<String, Object> lastOrder() {
        List<Map<String, Object>> all = server.state.table("orders");
        // New orders are read as the last row of the orders table.
        return all.get(all.size() - 1);
    }

    @Test
    public void payingWithoutAnAddressAsksForOne() throws Exception {
        MainActivity main = start();
        // Cleared after login but before checkout, so the pay screen finds no address.
        server.state.table("addresses").clear();
        OrderReadyPayActivity pay = toPay(main, "路亚竿 直柄M调");
        AppRun.settle(300);
        pay.findViewById(R.id.cash_pay_pannel).performClick();
        waitToast("请先添加收货地址");
    }

    @Test
    public void checkOutWithACouponAndPayByWeChat() throws Exception {
        // Seeds an unused claim of coupon 1 for uid 2 before the pay screen loads coupons.
        server.state.table("user_coupons").add(State.map("id", 1L, "uid", 2L, "coid", 1L, "addtime", server.state.now(), "used", 0L));
        OrderReadyPayActivity pay = checkout(start(), "路亚竿 直柄M调");
        waitShown(pay, "1张优惠可用");
        // ¥149.0 is the line price before a coupon is applied.
        assertTrue(AppRun.visibleTexts(pay).toString(), shows(pay, "¥149.0"));
        pay.findViewById(R.id.coupon_container).performClick();
        SelectCouponActivity coupons = AppRun.open(pay);
        waitShown(coupons, "新人券");
        tap(coupons, "新人券");
        assertTrue(AppRun.waitFor(coupons::isFinishing));
        // Robolectric does not deliver the picker's result by itself, so the test feeds coupons'
        // result code and intent back to pay.
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent,
                shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // Applying 新人券 takes 149.0 down to 144.0, a discount of 5.0.
        assertEquals("¥144.0", ((TextView) pay.findViewById(R.id.total_cash)).getText().toString().trim());

        WXAPIFactory.setPaidForTest(true);
        pay.findViewById(R.id.cash_pay_pannel).performClick();
        // With WeChat set to pay, the pay tap creates the order and opens the WeChat activity,
        // which finishes by itself.
        Activity wechat = AppRun.open(pay);
        final Map<String, Object> o = lastOrder();
        // The new order starts at status 0, and product 103 has left the cart.
        assertEquals(0, status(o));
        assertEquals(0, MallJobsTest.cartNum(server, 103));
        List<Map<String, Object>> payments = server.state.table("payments");
        assertEquals("wx", payments.get(payments.size() - 1).get("type"));
        // The latest payment is of type wx and the server marks its trade number paid.
        assertTrue(server.paid((String) payments.get(payments.size() - 1).get("trade_no")));
        assertTrue(wechat.isFinishing());
        Intent detail = AppRun.nextStarted(pay);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("支付成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The same order map now reads status 1, so it was updated after payment.
        assertEquals(1, status(o));
        // Built from the started intent, the detail shows the order number and, once paid, the
        // refund action.
        OrderDetailActivity shown = org.robolectric.Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        waitShown(shown, (String) o.get("order_number"));
        assertTrue(shown.findViewById(R.id.order_op_refund).isShown());
    }

    @Test
    public void unpaidAlipayEndsInTheOrderWhereTheBalancePaysOrItIsCancelled() throws Exception {
        MainActivity main = start();
        OrderReadyPayActivity pay = checkout(main, "路亚竿 直柄M调");
        pay.findViewById(R.id.paytype_alipay_ll).performClick();
        pay.findViewById(R.id.cash_pay_pannel).performClick();
        // Alipay is left unpaid, so the flow toasts 取消支付 and still opens the order detail.
        waitToast("取消支付");
        Intent detail = AppRun.nextStarted(pay);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        final Map<String, Object> o = lastOrder();
        assertEquals(0, status(o));
        assertEquals("alipay", server.state.table("payments").get(0).get("type"));

        OrderDetailActivity unpaid = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        waitShown(unpaid, (String) o.get("order_number"));
        assertTrue(unpaid.findViewById(R.id.order_op_cancel).isShown());
        // An unpaid order offers cancel and no review.
        assertFalse("no review before receipt", AppRun.visibleTexts(unpaid).contains("评价"));
        // Gives uid 2 a balance of 200 for the combined payment.
        server.state.setCash(2, 200);
        unpaid.findViewById(R.id.order_op_pay).performClick();
        OrderReadyPayActivity again = AppRun.open(unpaid);
        waitShown(again, "王海");
        again.findViewById(R.id.paytype_combine_ll).performClick();
        again.findViewById(R.id.cash_pay_pannel).performClick();
        AppRun.waitFor(() -> status(o) == 1);
        Intent paid = AppRun.nextStarted(again);
        assertEquals(OrderDetailActivity.class.getName(), paid.getComponent().getClassName());
        // The balance pays the 149.0 order, leaving 200 - 149.0 = 51.0.
        assertEquals(51.0, ((Number) server.state.user(2).get("cash")).doubleValue(), 0.001);

        // The balance goes back to 0 so the second checkout cannot pay from it.
        server.state.setCash(2, 0);
        pay = checkout(main, "虾粉添加剂");
        pay.findViewById(R.id.cash_pay_pannel).performClick();
        // With no pay type chosen, the WeChat screen opens and finishes unpaid.
        Activity wechat = AppRun.open(pay);
        assertTrue(wechat.isFinishing());
        waitToast("取消支付");
        final Map<String, Object> second = lastOrder();
        OrderDetailActivity toCancel = Robolectric.buildActivity(OrderDetailActivity.class, AppRun.nextStarted(pay)).setup().get();
        waitShown(toCancel, (String) second.get("order_number"));
        toCancel.findViewById(R.id.order_op_cancel).performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling asks first, and only the dialog's positive button sends it.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(toCancel::isFinishing);
        // The cancelled order reads status -1, and the detail screen finishes.
        assertEquals(-1, status(second));
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
    }

    /** The profile tab, then 我的订单: the order centre. */
    private OrderActivity orders(MainActivity main, int shortcut) throws Exception {
        main.findViewById(R.id.rbProfile).performClick();
        AppRun.settle(200);
        // The shortcut picks the profile entry, so the order centre can open on a given status
        // tab.
        main.findViewById(shortcut).performClick();
        OrderActivity orders = AppRun.open(main);
        AppRun.settle(300);
        return orders;
    }

    /** The order card (on the shown tab) with a line of this product. */
    static View card(OrderActivity orders, String product) {
        ViewPager pager = (ViewPager) orders.findViewById(R.id.view_pager);
        View v = null;
        // Searches the view of every visible fragment and keeps the last match.
        for (android.support.v4.app.Fragment f : orders.getSupportFragmentManager().getFragments()) {
            View found = f.getUserVisibleHint() && f.getView() != null ? ContentJobsTest.shownText(f.getView(), product) : null;
            if (found != null) v = found;
        }
        assertTrue(product + " " + MallJobsTest.page(pager), v != null);
        while (v.findViewById(R.id.btn_order_express) == null) v = (View) v.getParent();
        return v;
    }

    @Test
    public void browseMyOrdersByStatus() throws Exception {
        OrderActivity orders = orders(start(), R.id.mall_order);
        ViewPager pager = (ViewPager) orders.findViewById(R.id.view_pager);
        AppRun.waitFor(() -> MallJobsTest.page(pager).contains("碳素台钓竿 超轻硬调"));
        List<String> all = MallJobsTest.page(pager);
        // The all tab lists both seeded orders.
        assertTrue(all.toString(), all.contains("碳素台钓竿 超轻硬调") && all.contains("路亚竿 直柄M调"));

        tap(orders, "待收货");
        AppRun.waitFor(() -> MallJobsTest.page(pager).contains("碳素台钓竿 超轻硬调"));
        List<String> shipping = MallJobsTest.page(pager);
        // 待收货 drops the unshipped rod.
        assertFalse(shipping.toString(), shipping.contains("路亚竿 直柄M调"));
        View card = card(orders, "碳素台钓竿 超轻硬调");
        // A shipped order offers tracking and receipt but no payment.
        assertTrue(card.findViewById(R.id.btn_order_express).isShown() && card.findViewById(R.id.btn_order_receive).isShown());
        assertFalse(card.findViewById(R.id.btn_order_pay).isShown());

        tap(orders, "待评价");
        AppRun.waitFor(() -> MallJobsTest.page(pager).contains("路亚竿 直柄M调"));
        assertFalse(MallJobsTest.page(pager).contains("碳素台钓竿 超轻硬调"));
        // On 待评价 the remaining order offers a refund.
        assertTrue(card(orders, "路亚竿 直柄M调").findViewById(R.id.btn_order_refund).isShown());
        card(orders, "路亚竿 直柄M调").performClick();
        OrderDetailActivity detail = AppRun.open(orders);
        waitShown(detail, "20240002");
        // Load-more on mall/orderList is driven from the pull view inside the shown tab.
        AppRun.failThenLoadMore(server, "mall/orderList", AppRun.pullIn(MallJobsTest.shownPage(pager)));
    }

    @Test
    public void trackTheShipmentThenConfirmReceipt() throws Exception {
        OrderActivity orders = orders(start(), R.id.mall_order);
        waitShown(orders, "碳素台钓竿 超轻硬调");
        card(orders, "碳素台钓竿 超轻硬调").performClick();
        OrderDetailActivity detail = AppRun.open(orders);
        waitShown(detail, "20240001");

        detail.findViewById(R.id.order_op_express).performClick();
        OrderExpressActivity express = AppRun.open(detail);
        List<String> shown = AppRun.visibleTexts(express);
        // The express screen lists the carrier, the tracking number, the state and each trace
        // line.
        assertTrue(shown.toString(), shown.contains("顺丰快递") && shown.contains("SF100200300") && shown.contains("运输中")
                && shown.contains("快件已从厦门发出") && shown.contains("快件已揽收"));
        express.findViewById(R.id.customer).performClick();
        ChatActivity chat = AppRun.open(express);
        // Its service chat opens with friend uid -6.
        assertEquals(-6, ((User) chat.getIntent().getSerializableExtra("friend")).uid);

        detail.findViewById(R.id.order_op_receive).performClick();
        AppRun.waitFor(detail::isFinishing);
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        // Confirming receipt sets order 1 to status 10 and finishes the detail.
        assertEquals(10, status(order(1)));
        AppRun.settle(200);
        // Back on the list, its receive button is no longer shown.
        assertFalse(card(orders, "碳素台钓竿 超轻硬调").findViewById(R.id.btn_order_receive).isShown());
    }

    @Test
    public void applyForARefundWithAPhoto() throws Exception {
        OrderActivity orders = orders(start(), R.id.order_status_reply);
        waitShown(orders, "路亚竿 直柄M调");
        card(orders, "路亚竿 直柄M调").findViewById(R.id.btn_order_refund).performClick();
        OrderRefundActivity refund = AppRun.open(orders);
        waitShown(refund, "¥ 149.0");
        EditText reason = (EditText) refund.findViewById(R.id.refund_tag);
        reason.setText("竿子有裂纹");
        refund.findViewById(R.id.sub_btn).performClick();
        // The five-character reason falls under the ten-character minimum, so nothing is sent and
        // order 2 stays at status 10.
        assertEquals("退货原因至少10个字", ShadowToast.getTextOfLatestToast());
        assertEquals(10, status(order(2)));

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Writes an 8x8 PNG into the public pictures directory, so the picker has one image to
        // list.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "crack.png"));
        refund.findViewById(R.id.btn_forum_image_add).performClick();
        Activity picker = AppRun.open(refund);
        // The list is two parents up from the file name's text.
        ListView photos = (ListView) ContentJobsTest.shownText(picker.getWindow().getDecorView(), "crack.png").getParent().getParent();
        AppRun.settle(100);
        // Selects the first row, then 完成 returns the photo to the refund form.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        MallJobsTest.tapIn(picker.getWindow().getDecorView(), "完成");
        AppRun.settle(100);

        // Seventeen characters pass the minimum.
        reason.setText("竿子有裂纹，第二节断开了，申请退货");
        refund.findViewById(R.id.sub_btn).performClick();
        AppRun.waitFor(refund::isFinishing);
        // Order 2 moves from 10 to 12, the reason is posted to mall/applyRefund and one picture is
        // recorded.
        assertEquals(12, status(order(2)));
        assertEquals("竿子有裂纹，第二节断开了，申请退货", server.lastParams.get("mall/applyRefund").get("reason"));
        assertEquals(1, ((Number) order(2).get("refund_pictures")).intValue());
        waitShown(orders, "退款申请已受理");
    }

    @Test
    public void reviewAReceivedLineAndSeeItUnderTheProduct() throws Exception {
        MainActivity main = start();
        OrderActivity orders = orders(main, R.id.order_status_reply);
        waitShown(orders, "路亚竿 直柄M调");
        card(orders, "路亚竿 直柄M调").performClick();
        OrderDetailActivity detail = AppRun.open(orders);
        waitShown(detail, "20240002");
        tap(detail, "评价");
        ProductReplyActivity reply = AppRun.open(detail);
        ((EditText) reply.findViewById(R.id.reply_message)).setText("手感很好，中鱼稳");
        reply.findViewById(R.id.header_publish).performClick();
        AppRun.waitFor(reply::isFinishing);
        Map<String, Object> review = server.state.table("replies").get(server.state.table("replies").size() - 1);
        // The review is stored as a replies row of type 5 for pid 2, and order 2 moves to 20.
        assertEquals(5L, ((Number) review.get("type")).longValue());
        assertEquals(2L, ((Number) review.get("pid")).longValue());
        assertEquals(20, status(order(2)));

        main.findViewById(R.id.icon_mall).performClick();
        waitShown(main, "路亚竿 直柄M调");
        tap(main, "路亚竿 直柄M调");
        ProductDetailActivity product = AppRun.open(main);
        waitShown(product, "手感很好，中鱼稳");
        // The product page shows the new review and a count of (1).
        assertTrue(shows(product, "(1)"));
    }

    @Test
    public void payFromAWebPageAndAnswerThePage() throws Exception {
        MainActivity main = start();
        String title = String.valueOf(server.state.table("threads").get(0).get("title"));
        AppRun.settle(500);
        for (Map<String, Object> t : server.state.table("threads")) {
            // Picks a thread title visible on the home screen, falling back to the first thread
            // when none shows.
            if (shows(main, String.valueOf(t.get("title")))) title = String.valueOf(t.get("title"));
        }
        tap(main, title);
        Activity thread = AppRun.open(main);
        WebView page = (WebView) thread.findViewById(R.id.activity_thread);
        // The page's JavaScript bridge, registered as forumListener, is taken from the shadow
        // WebView and called directly as the page would call it.
        JSForumOperate bridge = (JSForumOperate) shadowOf(page).getJavascriptInterface("forumListener");

        bridge.openNativePayment("goods_type=7&pid=1&type=wx");
        // goods_type 7 is refused with a toast.
        waitToast("商品类型不正确");

        PayTask.setPaidForTest(true);
        bridge.openNativePayment("goods_type=1&pid=2&num=1&type=alipay");
        AppRun.waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:OnPaymentCallback"));
        // The result is reported to the page by loading a javascript:OnPaymentCallback URL with
        // the message as a string argument.
        assertEquals("javascript:OnPaymentCallback(\"请完成支付\");", shadowOf(page).getLastLoadedUrl());
        Map<String, Object> payment = server.state.table("payments").get(0);
        assertEquals("alipay", payment.get("type"));
        assertTrue(server.paid((String) payment.get("trade_no")));
        // The Alipay payment is recorded and paid, and uid 2's live_coin becomes 60.
        assertEquals(60L, ((Number) server.state.user(2).get("live_coin")).longValue());

        // The order callback screen, by its explicit Intent, checks the order that the pay flow stored.
        LiveRechargeCollectItem stored = new LiveRechargeCollectItem();
        // The payment's id is stored as orderId with goods type 1, serialized with Gson under the
        // "order" key.
        stored.orderId = ((Number) payment.get("id")).intValue();
        stored.goodsType = 1;
        FishStock.getInstance(thread.getApplicationContext(), "order").set("order", new com.google.gson.Gson().toJson(stored));
        OrderCallbackActivity callback = Robolectric.buildActivity(OrderCallbackActivity.class,
                new Intent(thread, OrderCallbackActivity.class)).setup().get();
        // The success container being shown confirms that the stored order was found.
        assertTrue(AppRun.waitFor(() -> callback.findViewById(R.id.order_success_container).isShown()));
    }
}
