package com.solvara.diaoyu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.mall.CartActivity;
import com.solvara.diaoyu.activity.mall.order.OrderDetailActivity;
import com.solvara.diaoyu.activity.mall.order.OrderReadyPayActivity;
import com.solvara.diaoyu.activity.mall.sale.SelectCouponActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

/** Jobs 60-66 and the order callback screen: checkout, payment, orders, shipment, refund and reviews. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        PayTask.setPaidForTest(false);
        WXAPIFactory.setPaidForTest(false);
        server.stop();
    }

    private MainActivity start() throws Exception {
        MainActivity main = AppRun.launch().get();
        AppRun.settle(300);
        AppRun.login(main, "13800138000", "diaoyu123");
        return main;
    }

    /** From the start through the mall and the cart, with the line of this product chosen, to 结算. */
    private OrderReadyPayActivity checkout(String product) throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.icon_mall).performClick();
        waitShown(main, "领券");
        main.findViewById(R.id.cart).performClick();
        CartActivity cart = AppRun.open(main);
        waitShown(cart, product);
        row(cart, product).findViewById(R.id.check_ll).performClick();
        cart.findViewById(R.id.btn_account).performClick();
        OrderReadyPayActivity pay = AppRun.open(cart);
        waitShown(pay, "王海");
        return pay;
    }

    Map<String, Object> order(long id) {
        return server.state.find("orders", "order_id", id);
    }

    static int status(Map<String, Object> o) {
        return ((Number) o.get("status")).intValue();
    }

    Map<String, Object> lastOrder() {
        List<Map<String, Object>> all = server.state.table("orders");
        return all.get(all.size() - 1);
    }

    @Test
    public void job60_checkOutWithACouponAndPayByWeChat() throws Exception {
        server.state.table("user_coupons").add(State.map("id", 1L, "uid", 2L, "coid", 1L, "addtime", server.state.now(), "used", 0L));
        OrderReadyPayActivity pay = checkout("路亚竿 直柄M调");
        waitShown(pay, "1张优惠可用");
        assertTrue(AppRun.visibleTexts(pay).toString(), shows(pay, "¥149.0"));
        pay.findViewById(R.id.coupon_container).performClick();
        SelectCouponActivity coupons = AppRun.open(pay);
        waitShown(coupons, "新人券");
        tap(coupons, "新人券");
        assertTrue(AppRun.waitFor(coupons::isFinishing));
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent,
                shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("¥144.0", ((TextView) pay.findViewById(R.id.total_cash)).getText().toString().trim());

        WXAPIFactory.setPaidForTest(true);
        pay.findViewById(R.id.cash_pay_pannel).performClick();
        Activity wechat = AppRun.open(pay);
        final Map<String, Object> o = lastOrder();
        assertEquals(0, status(o));
        assertEquals(0, MallJobsTest.cartNum(server, 103));
        List<Map<String, Object>> payments = server.state.table("payments");
        assertEquals("wx", payments.get(payments.size() - 1).get("type"));
        assertTrue(server.paid((String) payments.get(payments.size() - 1).get("trade_no")));
        assertTrue(wechat.isFinishing());
        Intent detail = AppRun.nextStarted(pay);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("支付成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, status(o));
        OrderDetailActivity shown = org.robolectric.Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        waitShown(shown, (String) o.get("order_number"));
        assertTrue(shown.findViewById(R.id.order_op_refund).isShown());
    }
}
