/*
 * Drives the shopping screens under Robolectric against a stub server, and asserts both on what
 * the screens show and on the server's tables. Most tests start with openMall, which launches,
 * logs in and taps the mall icon. They move between activities with AppRun.open and wait on loads
 * by polling for visible text with waitShown. The static helpers here find views by the text they
 * show: shows, waitShown, page, shownPage, tap, tapIn, row, cartNum and waitToast. OrderJobsTest
 * imports them, so a change to their matching affects both files.
 */
package com.solvara.diaoyu;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.mall.CartActivity;
import com.solvara.diaoyu.activity.mall.order.OrderReadyPayActivity;
import com.solvara.diaoyu.activity.mall.product.ProductDetailActivity;
import com.solvara.diaoyu.activity.mall.product.ProductSearchActivity;
import com.solvara.diaoyu.activity.mall.sale.BuylimitActivity;
import com.solvara.diaoyu.activity.mall.sale.CouponActivity;
import com.solvara.diaoyu.activity.mall.sale.UserCouponActivity;
import com.solvara.diaoyu.activity.user.ChatActivity;
import com.solvara.diaoyu.activity.user.SearchListActivity;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.activity.mall.product.ProductListActivity;
import com.solvara.diaoyu.activity.mall.product.ProductSubListActivity;
import com.solvara.diaoyu.config.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static com.solvara.diaoyu.ContentJobsTest.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The mall, products, the cart, coupons and the flash sale, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {
    /**
     * Assigned before each test by startServer and handed to AppRun.stop after it. Tests both seed
     * and read its state tables and lastParams through it.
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

    /** The app started, the seed user logged in and the mall open through its icon. */
    private MainActivity openMall() throws Exception {
        MainActivity main = AppRun.launch().get();
        // Lets pending start-up work run before the login form is used.
        AppRun.settle(300);
        AppRun.login(main, "13800138000", "diaoyu123");
        main.findViewById(R.id.icon_mall).performClick();
        // The mall index has loaded once "领券" is visible, so callers can rely on mall content
        // being on screen.
        waitShown(main, "领券");
        return main;
    }

    static boolean shows(Activity a, String text) {
        // Matches a whole entry of the visible texts, not a substring, so callers must pass the
        // exact label.
        return AppRun.visibleTexts(a).contains(text);
    }

    static void waitShown(final Activity a, final String text) throws Exception {
        // The failure message is built before waitFor runs, so it lists the texts that were
        // visible when the wait began, not when it timed out.
        assertTrue(text + " not in " + AppRun.visibleTexts(a), AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(a, text);
            }
        }));
    }

    /** The texts of the page that a ViewPager shows (its neighbours are laid out too). */
    static List<String> page(ViewPager pager) {
        // Collects from the current page's view only, because the pager keeps neighbouring pages
        // laid out and their texts would otherwise be included.
        List<String> texts = new java.util.ArrayList<>();
        collect(shownPage(pager), texts);
        return texts;
    }

    /** The view of the page the pager shows. */
    static View shownPage(ViewPager pager) {
        android.support.v4.app.FragmentPagerAdapter pages = (android.support.v4.app.FragmentPagerAdapter) pager.getAdapter();
        // Takes the fragment manager from the adapter's item at the current index, then scans
        // every fragment in that manager.
        android.support.v4.app.FragmentManager fm = pages.getItem(pager.getCurrentItem()).getFragmentManager();
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            // The parent check keeps fragments of other pagers in the same manager from matching.
            // getUserVisibleHint is the flag a FragmentPagerAdapter sets on its primary item.
            if (f.getUserVisibleHint() && f.getView() != null && f.getView().getParent() == pager) return f.getView();
        }
        // Fails instead of returning null, so callers can chain findViewById on the result.
        throw new AssertionError("no page shown");
    }

    static void collect(View v, List<String> texts) {
        // isShown requires the view and all its ancestors to be visible and attached, so hidden
        // texts are skipped. Buttons and EditTexts count because they extend TextView.
        if (v instanceof TextView && v.isShown()) texts.add(((TextView) v).getText().toString().trim());
        // Depth-first in child order, so the list follows the layout's order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    /** Taps the shown text where a user would: on it or on the first parent that takes the tap. */
    static void tap(Activity a, String text) {
        // Fails with the current visible texts when no shown view carries this exact text.
        View v = shownText(a.getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + AppRun.visibleTexts(a), v);
        while (!v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        // performClick returns false when no listener handled the click, so a tap that reaches
        // nothing fails the test.
        assertTrue(v.performClick());
    }

    @Test
    public void browseTheMallByTabsGroupsAndLists() throws Exception {
        MainActivity main = openMall();
        int inCart = 0;
        // Sums num over every cart row of uid 2, so the expected badge follows the seeded rows;
        // rows with num 1 and 2 give "3".
        for (Map<String, Object> line : server.state.table("carts")) {
            if (((Number) line.get("uid")).intValue() == 2) inCart += ((Number) line.get("num")).intValue();
        }
        waitShown(main, String.valueOf(inCart));
        assertTrue(shows(main, "鱼竿") && shows(main, "配件"));
        waitShown(main, "鲫鱼商品饵 香甜型");

        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        tap(main, "渔轮");
        // Tapping the third tab moves the pager to index 2.
        assertEquals(2, pager.getCurrentItem());
        waitShown(main, "金属纺车轮 3000型");
        // page() confirms the reel belongs to the shown page, not to a laid-out neighbour, and
        // that rods are absent from it.
        assertTrue(page(pager).contains("金属纺车轮 3000型"));
        assertFalse(page(pager).contains("碳素台钓竿 超轻硬调"));
        // Hands AppRun the mall/productList endpoint and the pull view inside the shown page, so
        // the load-more behaviour checked is this tab's list.
        AppRun.failThenLoadMore(server, "mall/productList", AppRun.pullIn(shownPage(pager)));

        pager.setCurrentItem(0);
        // Lets the first page lay out before its 查看更多 link is looked up.
        AppRun.settle(200);
        tap(main, "查看更多");
        ProductSubListActivity group = AppRun.open(main);
        waitShown(group, "金属纺车轮 3000型");
        // The sub-list shows only its own group, so a reel from elsewhere stays out.
        assertFalse(shows(group, "水滴轮 远投款"));

        main.findViewById(R.id.icon_product_hot).performClick();
        ProductListActivity hot = AppRun.open(main);
        waitShown(hot, "PE线 8编 100米");
        // The hot list leaves out products outside it.
        assertFalse(shows(hot, "矶钓竿 海钓专用"));
        AppRun.failThenLoadMore(server, "mall/productList", AppRun.pullIn(hot.getWindow().getDecorView()));
    }

    /** A product of the mall's index tapped, its page open once the product has loaded. */
    private ProductDetailActivity openProduct(MainActivity main, String name) throws Exception {
        waitShown(main, name);
        tap(main, name);
        ProductDetailActivity product = AppRun.open(main);
        // Waiting for the name on the new page means the product has loaded, not just the
        // activity.
        waitShown(product, name);
        return product;
    }

    static int cartNum(StubServer server, long pdId) {
        // Returns num of the first row matching uid 2 and this product, or 0 when none exists, so
        // a deleted line reads as 0.
        for (Map<String, Object> line : server.state.table("carts")) {
            if (((Number) line.get("uid")).intValue() == 2 && ((Number) line.get("pd_id")).longValue() == pdId) {
                return ((Number) line.get("num")).intValue();
            }
        }
        return 0;
    }

    @Test
    public void searchProductsByHotKeyAndByTypedText() throws Exception {
        MainActivity main = openMall();
        main.findViewById(R.id.search_text).performClick();
        ProductSearchActivity search = AppRun.open(main);
        EditText text = (EditText) search.findViewById(R.id.search_text);
        // An empty search shows only a toast and starts nothing. ShadowToast keeps the latest
        // toast text.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());

        // Tapping a hot keyword opens a product list filtered to it.
        tap(search, "钓箱");
        ProductListActivity found = AppRun.open(search);
        waitShown(found, "钓箱 多功能");
        assertFalse(shows(found, "碳素台钓竿 超轻硬调"));

        text.setText("电子漂");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A typed search starts SearchListActivity with the text as the "search" extra.
        Intent all = AppRun.nextStarted(search);
        assertEquals(SearchListActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("电子漂", all.getStringExtra("search"));
        // A freshly built search screen lists "电子漂", so the typed keyword is kept beyond the first
        // activity instance.
        ProductSearchActivity again = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
        assertTrue(shows(again, "电子漂"));
    }

    @Test
    public void viewAProductAndAddAModelToTheCart() throws Exception {
        MainActivity main = openMall();
        ProductDetailActivity product = openProduct(main, "碳素台钓竿 超轻硬调");
        assertTrue(shows(product, "月销 320 份"));
        product.findViewById(R.id.select_model).performClick();
        // The model chooser is a PopupWindow, taken as the latest one Robolectric recorded for the
        // application.
        final PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View models = popup.getContentView();
        AppRun.settle(100);
        tapIn(models, "5.4米");
        AppRun.settle(100);
        // Choosing the 5.4米 model updates the popup's price.
        assertEquals("¥238.0", ((TextView) models.findViewById(R.id.detail_price)).getText().toString());
        models.findViewById(R.id.inc_btn).performClick();
        models.findViewById(R.id.inc_btn).performClick();
        // Two increments from the starting 1 give 3.
        assertEquals("3", ((TextView) models.findViewById(R.id.number)).getText().toString());
        models.findViewById(R.id.cart_add).performClick();
        // The add completes asynchronously. Waiting for the popup to close lets the server row be
        // read after the add has gone through.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !popup.isShowing();
            }
        });
        assertEquals(3, cartNum(server, 102));
        // The chosen model is echoed on the product page's selector.
        assertEquals("已选 5.4米", ((TextView) product.findViewById(R.id.select_model)).getText().toString());
        waitShown(product, "6");

        product.findViewById(R.id.custom).performClick();
        ChatActivity chat = AppRun.open(product);
        // The service chat opens with a friend of uid -5, read from the serializable User extra.
        assertEquals(-5, ((User) chat.getIntent().getSerializableExtra("friend")).uid);
        product.findViewById(R.id.cart).performClick();
        // The cart button is checked only by its started intent, without building CartActivity.
        assertEquals(CartActivity.class.getName(), AppRun.nextStarted(product).getComponent().getClassName());
        tap(product, "评价");
        // The reviews tab shows the empty-state text when the product has no replies.
        waitShown(product, "暂无评价");
    }

    @Test
    public void manageTheCart() throws Exception {
        MainActivity main = openMall();
        waitShown(main, "3");
        main.findViewById(R.id.cart).performClick();
        CartActivity cart = AppRun.open(main);
        waitShown(cart, "虾粉添加剂");
        cart.findViewById(R.id.btn_account).performClick();
        // With no row checked, 结算 only toasts.
        assertEquals("请选择要结算的产品", ShadowToast.getTextOfLatestToast());

        View rod = row(cart, "路亚竿 直柄M调");
        rod.findViewById(R.id.inc_btn).performClick();
        // Each quantity change is sent to the server, and waitFor polls the state until product
        // 103's row reads 2.
        AppRun.waitFor(() -> cartNum(server, 103) == 2);
        rod.findViewById(R.id.check_ll).performClick();
        AppRun.settle(100);
        // One checked row at quantity 2 totals ¥ 298.0, that is 2 × 149.0.
        assertEquals("¥ 298.0", ((TextView) cart.findViewById(R.id.total_cash)).getText().toString());
        // Nine decrements from 2 stop at 1: the quantity does not drop below 1, on screen or on
        // the server.
        for (int k = 0; k < 9; k++) rod.findViewById(R.id.sub_btn).performClick();
        AppRun.waitFor(() -> cartNum(server, 103) == 1);
        AppRun.settle(100);
        assertEquals(1, cartNum(server, 103));
        assertEquals("1", ((TextView) rod.findViewById(R.id.number)).getText().toString());

        cart.findViewById(R.id.btn_account).performClick();
        Intent pay = AppRun.nextStarted(cart);
        assertEquals(OrderReadyPayActivity.class.getName(), pay.getComponent().getClassName());
        // from_cart = 1 tells the pay screen that its lines come from the cart.
        assertEquals(1, pay.getIntExtra("from_cart", 0));

        // In edit mode the same button deletes the checked rows.
        cart.findViewById(R.id.header_edit).performClick();
        cart.findViewById(R.id.btn_account).performClick();
        AppRun.waitFor(() -> cartNum(server, 103) == 0);
        AppRun.settle(100);
        assertFalse(shows(cart, "路亚竿 直柄M调"));
        // Product 103's row goes to 0 while the unchecked 114 keeps its 2. Afterwards the button
        // reads 结算 again.
        assertEquals(2, cartNum(server, 114));
        assertEquals("结算", ((TextView) cart.findViewById(R.id.btn_account)).getText().toString());
    }

    static void waitToast(final String text) throws Exception {
        // Polls for the exact latest toast, then asserts it, so a timeout fails showing the last
        // toast text.
        AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The list row that shows this text. */
    static View row(Activity a, String text) {
        View v = shownText(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        return v;
    }

    static void tapIn(View root, String text) {
        // Works like tap but searches under any root, such as a popup's content view that is
        // outside the activity's window.
        View v = shownText(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        assertTrue(v.performClick());
    }

    @Test
    public void theAgentsMallSendsMallFromOne() throws Exception {
        // Gives user 2 a buid before launch, which makes the agent mall button show after login.
        server.state.user(2).put("buid", 3);
        MainActivity main = AppRun.launch().get();
        AppRun.settle(300);
        AppRun.login(main, "13800138000", "diaoyu123");
        AppRun.settle(200);
        View agent = main.findViewById(R.id.btn_mall_agent);
        assertTrue(agent.isShown());
        agent.performClick();
        waitShown(main, "配件");
        // Entering through the agent button sets Global.data.mallFrom to 1, and the category
        // request carries mall_from=1.
        assertEquals(1, Global.data.mallFrom);
        assertEquals("1", server.lastParams.get("mall/category").get("mall_from"));
        // The index request may arrive after the category one, so the test waits until lastParams
        // holds it.
        AppRun.waitFor(() -> server.lastParams.containsKey("mall/index"));
        assertEquals("1", server.lastParams.get("mall/index").get("mall_from"));
        // The agent mall hides the activity container.
        assertFalse(main.findViewById(R.id.mall_activity_container).isShown());

        main.findViewById(R.id.icon_mall).performClick();
        // The normal mall icon sets the source back to 0.
        assertEquals(0, Global.data.mallFrom);
    }

    @Test
    public void claimACouponAndSeeItAmongMine() throws Exception {
        MainActivity main = openMall();
        main.findViewById(R.id.mall_icon_coupon).performClick();
        CouponActivity coupons = AppRun.open(main);
        waitShown(coupons, "渔具券");
        View row = row(coupons, "渔具券");
        View receive = row.findViewById(R.id.coupon_receive);
        receive.performClick();
        // The button is disabled right after the tap, before the server answers.
        assertFalse(receive.isEnabled());
        // The received mark then replaces the receive button.
        AppRun.waitFor(() -> row.findViewById(R.id.coupon_received).isShown());
        assertFalse(receive.isShown());
        assertEquals(1, server.state.table("user_coupons").size());
        // Exactly one claim row exists, for coupon 2.
        assertEquals(2L, ((Number) server.state.table("user_coupons").get(0).get("coid")).longValue());

        coupons.findViewById(R.id.my_coupon).performClick();
        UserCouponActivity mine = AppRun.open(coupons);
        waitShown(mine, "渔具券");
        // 新人券 was not claimed, so it is absent from the user's coupons.
        assertFalse(shows(mine, "新人券"));
    }

    @Test
    public void theFlashSaleDaysAndARowToItsModel() throws Exception {
        MainActivity main = openMall();
        main.findViewById(R.id.mall_icon_buy).performClick();
        BuylimitActivity sale = AppRun.open(main);
        waitShown(sale, "今日抢购");
        ViewPager pager = (ViewPager) sale.findViewById(R.id.view_pager);
        // Tabs run yesterday, today, tomorrow, so opening on today puts the pager at index 1.
        assertEquals(1, pager.getCurrentItem());
        List<String> today = page(pager);
        assertTrue(today + " " + AppRun.visibleTexts(sale), today.contains("抢购中") && today.contains("矶钓竿 海钓专用") && today.contains("进行中"));
        TextView clock = (TextView) shownPage(pager).findViewById(R.id.limit_time);
        String before = clock.getText().toString();
        // The countdown has the HH:MM:SS shape and changes after 1.1 s of settled time, which
        // shows that the per-second tick runs.
        assertTrue(before, before.matches("\\d\\d:\\d\\d:\\d\\d"));
        AppRun.settle(1100);
        assertFalse(before.equals(clock.getText().toString()));

        sale.findViewById(R.id.tab_buylimit_yesterday).performClick();
        // Yesterday's items read 已过期 and tomorrow's read 暂未开始 and 未开始.
        assertTrue(page(pager).contains("已过期"));
        sale.findViewById(R.id.tab_buylimit_tomorrow).performClick();
        AppRun.settle(100);
        assertTrue(page(pager) + "", page(pager).contains("暂未开始") && page(pager).contains("未开始"));

        sale.findViewById(R.id.tab_buylimit_today).performClick();
        tap(sale, "金属纺车轮 3000型");
        ProductDetailActivity product = AppRun.open(sale);
        // A sale row opens its product with that sale's model already chosen.
        waitShown(product, "已选 3000型");
    }

    @Test
    public void cartRules_quantityCapsAndTheServersRefusal() throws Exception {
        MainActivity main = openMall();
        ProductDetailActivity product = openProduct(main, "路亚竿 直柄M调");
        product.findViewById(R.id.btn_cart_add).performClick();
        View popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppRun.settle(100);
        // Opened from btn_cart_add, the popup's action reads 确认.
        assertEquals("确认", ((TextView) popup.findViewById(R.id.cart_add)).getText().toString());
        for (int k = 0; k < 12; k++) popup.findViewById(R.id.inc_btn).performClick();
        // Twelve increments from 1 stop at the cap of 10.
        assertEquals("10", ((TextView) popup.findViewById(R.id.number)).getText().toString());
        popup.findViewById(R.id.cart_add).performClick();
        waitToast("每件商品最多购买10件");
        // The refused add leaves product 103's row at 1.
        assertEquals(1, cartNum(server, 103));

        product.findViewById(R.id.cart).performClick();
        CartActivity cart = AppRun.open(product);
        waitShown(cart, "虾粉添加剂");
        cart.findViewById(R.id.header_edit).performClick();
        assertEquals("删除", ((TextView) cart.findViewById(R.id.btn_account)).getText().toString());
        cart.findViewById(R.id.btn_account).performClick();
        // Deleting in edit mode with nothing checked only toasts, and product 114 keeps its 2
        // units.
        assertEquals("您未选择产品", ShadowToast.getTextOfLatestToast());
        assertEquals(2, cartNum(server, 114));
    }

    @Test
    public void couponRules_aSoldOutCouponIsRefused() throws Exception {
        // Seeds a claim of coupon 3 by uid 4, which makes the limited coupon sold out for the
        // logged-in user.
        server.state.table("user_coupons").add(State.map("id", 1L, "uid", 4L, "coid", 3L, "addtime", server.state.now(), "used", 0L));
        MainActivity main = openMall();
        main.findViewById(R.id.mall_icon_coupon).performClick();
        CouponActivity coupons = AppRun.open(main);
        waitShown(coupons, "限量券");
        View receive = row(coupons, "限量券").findViewById(R.id.coupon_receive);
        receive.performClick();
        waitToast("优惠券已领完");
        // The refusal leaves the receive button shown and adds no claim row.
        assertTrue(receive.isShown());
        assertEquals(1, server.state.table("user_coupons").size());
    }
}
