/*
 * Robolectric tests that drive the profile area of the app against a StubServer. A new server
 * starts before each test and stops after it. Each test launches MainActivity, logs in through
 * helpers imported from SocialJobsTest, and opens each screen with openDrawn or show. It then
 * checks both what the screen shows and the rows in server.state. The helpers me, screen and
 * loadedUrl read the logged-in user's row, the class an Intent targets and a web view's last URL.
 * addressesFromCheckout, returnResult and fill walk checkout to the address list, pass results
 * between screens and fill the address form.
 */
package com.solvara.diaoyu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.readystatesoftware.viewbadger.BadgeView;
import com.solvara.diaoyu.activity.GoldStoreActivity;
import com.solvara.diaoyu.activity.LoginActivity;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.WebViewActivity;
import com.solvara.diaoyu.activity.diao.DiaoDetailActivity;
import com.solvara.diaoyu.activity.store.StoreDetailActivity;
import com.solvara.diaoyu.activity.mall.CartActivity;
import com.solvara.diaoyu.activity.mall.order.OrderReadyPayActivity;
import com.solvara.diaoyu.activity.user.SettingActivity;
import com.solvara.diaoyu.activity.user.UserAddressActivity;
import com.solvara.diaoyu.activity.user.UserAddressAddActivity;
import com.solvara.diaoyu.activity.user.UserAddressEditActivity;
import com.solvara.diaoyu.activity.user.StarUserActivity;
import com.solvara.diaoyu.activity.user.TaskActivity;
import com.solvara.diaoyu.activity.user.UserDiaoActivity;
import com.solvara.diaoyu.activity.user.UserForumActivity;
import com.solvara.diaoyu.activity.user.UserHomeActivity;
import com.solvara.diaoyu.activity.user.UserStoreActivity;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.collect.user.UserAddressCollectItem;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.fragment.user.UserFavoriteFragment;
import com.solvara.diaoyu.view.fragment.user.UserPostFragment;
import com.solvara.diaoyu.view.fragment.user.UserReplyFragment;
import com.solvara.diaoyu.view.item.user.UserAddressViewItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import stubserver.State;
import stubserver.StubServer;

import static com.solvara.diaoyu.SocialJobsTest.loggedIn;
import static com.solvara.diaoyu.SocialJobsTest.num;
import static com.solvara.diaoyu.SocialJobsTest.openDrawn;
import static com.solvara.diaoyu.SocialJobsTest.row;
import static com.solvara.diaoyu.SocialJobsTest.show;
import static com.solvara.diaoyu.SocialJobsTest.tap;
import static com.solvara.diaoyu.SocialJobsTest.text;
import static com.solvara.diaoyu.SocialJobsTest.until;
import static com.solvara.diaoyu.SocialJobsTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab, my posts and favourites, check-in, tasks, web pages, settings and addresses. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Uid of the seed user the tests log in as; the hand-written request paths below repeat it as
     * uid=2 and compare against this user's rows.
     */
    private static final long ME = 2;
    /**
     * Replaced in every test by startServer, so no test sees rows another test changed.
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
     * The tests treat this map as the server's own row for ME: they put buid into it and read coin
     * from it before and after an action to measure a reward.
     */
    Map<String, Object> me() {
        return server.state.user(ME);
    }

    /**
     * Reads the target class from the component, so it fits explicit intents only; an intent with
     * no component makes getComponent return null and this throws.
     */
    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Takes the first WebView found under the decor view, shown or not, and asks its Robolectric
     * shadow for the URL passed to its last load call.
     */
    static String loadedUrl(Activity web) {
        return shadowOf(SocialJobsTest.webView(web.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** The profile tab shows my figures, the message badge and, for an agent, the order row; logged out, the login button. */
    @Test
    public void theProfileTabShowsMyFiguresAndBadges() throws Exception {
        MainActivity main = AppRun.launch().get();
        main.findViewById(R.id.rbProfile).performClick();
        AppRun.settle(200);
        // Logged out, the profile tab shows the login button, and tapping it must record a start
        // of LoginActivity.
        assertTrue(main.findViewById(R.id.user_login_btn).isShown());
        main.findViewById(R.id.user_login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), screen(AppRun.nextStarted(main)));
        AppRun.login(main, "13800138000", "diaoyu123");
        // The seed user has no buid yet, so the mall order row must stay hidden after this first
        // login.
        assertFalse("no agent", main.findViewById(R.id.mall_order_container).isShown());

        main.findViewById(R.id.user_login_detail).performClick();
        // Logging out through the detail screen's button lets the second login below fetch the
        // user again with the new field.
        AppRun.open(main).findViewById(R.id.btn_login_out).performClick();
        AppRun.settle(100);
        // The lock keeps the stub server from reading this row while it is being changed; once
        // buid is set, the next login must show mall_order_container.
        synchronized (server.state) {
            me().put("buid", 1L);
        }
        AppRun.login(main, "13800138000", "diaoyu123");
        AppRun.settle(300);
        text(main, String.valueOf(me().get("nickname")));
        text(main, "LV." + me().get("level"));
        text(main, String.valueOf(me().get("coin")));
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.mall_order_container).isShown()));
        // The message badge must show the sum of three server counts, e.g. message_num 2,
        // replay_num 1 and like_num 1 give the text "4"; the assert below only requires the sum to
        // be positive.
        Map<String, Object> sta = server.state.noticeCounts(ME);
        final int unread = ((Number) sta.get("message_num")).intValue() + ((Number) sta.get("replay_num")).intValue()
                + ((Number) sta.get("like_num")).intValue();
        assertTrue(unread > 0);
        final View profile = main.findViewById(R.id.user_login_info);
        // The poll walks every shown BadgeView under the root view, not just the profile
        // container, and passes once any of them reads the sum.
        assertTrue(until(() -> {
            for (BadgeView b : views(profile.getRootView(), BadgeView.class, new ArrayList<BadgeView>())) {
                if (b.getText().toString().equals("" + unread)) return true;
            }
            return false;
        }));
    }

    /** The post count opens my posts, replies and favourites; a post's deletion is asked for, a favourite dropped. */
    @Test
    public void myPostsRepliesAndFavouritesAreListedAndManaged() throws Exception {
        server.state.table("favorites").add(State.map("uid", ME, "type", 1L, "id", 4L, "title", "", "addtime", server.state.now()));
        MainActivity main = loggedIn(R.id.rbProfile);
        main.findViewById(R.id.login_user_post_btn).performClick();
        UserForumActivity mine = openDrawn(server, main);
        // Of the threads ME wrote, the one with the largest addtime is taken as the post to act
        // on; with equal times the first one found is kept.
        Map<String, Object> newest = null;
        for (Map<String, Object> t : server.state.table("threads")) {
            if (num(t, "uid") == ME && (newest == null || num(t, "addtime") > num(newest, "addtime"))) newest = t;
        }
        final Map<String, Object> post = newest;
        // row climbs from the title text to the nearest ancestor that holds this row's operation
        // button, so the button clicked belongs to the same post.
        View postRow = row(text(mine, String.valueOf(post.get("title"))), R.id.thread_op_btn);
        // Replies of type 1 by ME must show in the replies tab with the "回复：" prefix before the
        // message text.
        Map<String, Object> reply = server.state.select("replies", x -> num(x, "uid") == ME && num(x, "type") == 1).get(0);
        text(mine, "回复：" + reply.get("msg"));
        postRow.findViewById(R.id.thread_op_btn).performClick();
        final View bar = postRow.findViewById(R.id.thread_op_container);
        // The operation bar hides once the request is answered; the server marks the post with
        // del_request 1 and the app shows its toast.
        assertTrue(until(() -> !bar.isShown()));
        assertEquals("1", String.valueOf(post.get("del_request")));
        assertEquals("已提交删除申请，等待审核", ShadowToast.getTextOfLatestToast());
        // Asked again directly, the same post and thread 4 both come back with retisok 0.
        assertTrue(SocialJobsTest.get(server, "/api/feed/applyDelPost.html?uid=2&curr_uid=2&id=" + post.get("id")).contains("\"retisok\":0"));
        assertTrue(SocialJobsTest.get(server, "/api/feed/applyDelPost.html?uid=2&curr_uid=2&id=4").contains("\"retisok\":0"));

        mine.findViewById(R.id.thread_tab_favorite_ll).performClick();
        // The favourites tab lists thread 4 by its title in threads; its cancel button must remove
        // the favourite row on the server.
        View favRow = row(text(mine, String.valueOf(server.state.find("threads", "id", 4).get("title"))), R.id.thread_cancel_btn);
        favRow.findViewById(R.id.thread_cancel_btn).performClick();
        assertTrue(until(() -> server.state.select("favorites", f -> num(f, "type") == 1).isEmpty()));
        // Each of the three tabs' pull lists goes through AppRun.failThenLoadMore with the
        // feed/userfeed endpoint they share.
        AppRun.failThenLoadMore(server, "feed/userfeed", AppRun.pullOf(mine, UserPostFragment.class));
        AppRun.failThenLoadMore(server, "feed/userfeed", AppRun.pullOf(mine, UserReplyFragment.class));
        AppRun.failThenLoadMore(server, "feed/userfeed", AppRun.pullOf(mine, UserFavoriteFragment.class));
    }

    /** My favourite spots and stores are listed and open their detail screens. */
    @Test
    public void myFavouriteSpotsAndStoresAreListed() throws Exception {
        // A type-6 favourite of spot 1 is added before launch; the store list below depends on a
        // favourite store already in the seed data.
        server.state.table("favorites").add(State.map("uid", ME, "type", 6L, "id", 1L, "title", "", "addtime", server.state.now()));
        MainActivity main = loggedIn(R.id.rbProfile);
        main.findViewById(R.id.user_diao_dian).performClick();
        UserDiaoActivity spots = openDrawn(server, main);
        // Tapping the spot's name walks up to its clickable row, which must start
        // DiaoDetailActivity; the store list does the same with StoreDetailActivity.
        tap(text(spots, String.valueOf(server.state.find("diaodian", "id", 1).get("name"))));
        assertEquals(DiaoDetailActivity.class.getName(), screen(AppRun.nextStarted(spots)));

        main.findViewById(R.id.user_store).performClick();
        UserStoreActivity stores = openDrawn(server, main);
        tap(text(stores, String.valueOf(server.state.find("stores", "id", 1).get("name"))));
        assertEquals(StoreDetailActivity.class.getName(), screen(AppRun.nextStarted(stores)));
        // Both lists are handed to AppRun.failThenLoadMore with the fav/my endpoint, found through
        // the pull view in each screen's decor view.
        AppRun.failThenLoadMore(server, "fav/my", AppRun.pullIn(spots.getWindow().getDecorView()));
        AppRun.failThenLoadMore(server, "fav/my", AppRun.pullIn(stores.getWindow().getDecorView()));
    }

    /** The daily check-in signs once a day and shows the coins and the streak. */
    @Test
    public void theDailyCheckInGivesCoinsOnce() throws Exception {
        MainActivity main = loggedIn(R.id.rbProfile);
        main.findViewById(R.id.user_sign).performClick();
        final TaskActivity tasks = openDrawn(server, main);
        // Before signing, the streak text shows 0 days.
        text(tasks, "连续签到0天");
        final long coin = num(me(), "coin");
        tasks.findViewById(R.id.sign).performClick();
        AppRun.settle(0);
        // The reward is measured on the server rather than assumed: coin 100 before and 105 after
        // gives gain 5, and the screen must then read "连续签到1天，得到5金币" and show 105.
        long gain = num(me(), "coin") - coin;
        text(tasks, "连续签到1天，得到" + gain + "金币");
        assertTrue(gain > 0);
        assertEquals(String.valueOf(coin + gain), ((TextView) tasks.findViewById(R.id.coin)).getText().toString());
        // A second tap on the same day must leave coin unchanged and keep exactly one row in
        // signs.
        tasks.findViewById(R.id.sign).performClick();
        AppRun.settle(300);
        assertEquals(coin + gain, num(me(), "coin"));
        assertEquals(1, server.state.table("signs").size());
    }

    /** A done task's reward is claimed once; an open task opens its screen; the coin rank opens a user's page. */
    @Test
    public void tasksAreClaimedOnceAndOpenTheirScreens() throws Exception {
        server.state.find("threads", "id", 3).put("addtime", server.state.now());   // my catch post, today
        MainActivity main = loggedIn(R.id.rbProfile);
        main.findViewById(R.id.user_sign).performClick();
        final TaskActivity tasks = openDrawn(server, main);
        // The claim button is found from the task's title through its row; a done but unclaimed
        // task reads "领取奖励".
        final TextView claim = (TextView) row(text(tasks, "晒一次渔获"), R.id.task_btn).findViewById(R.id.task_btn);
        assertEquals("领取奖励", claim.getText().toString());
        final long coin = num(me(), "coin");
        claim.performClick();
        // After the claim the button reads "已完成", the server adds 5 coins, a toast confirms, and
        // the header shows the new total.
        assertTrue(until(() -> "已完成".equals(claim.getText().toString())));
        assertEquals(coin + 5, num(me(), "coin"));
        assertEquals("领取成功，获得5金币", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(coin + 5), ((TextView) tasks.findViewById(R.id.coin)).getText().toString());
        // Tapping again, or calling finishTask directly with flag 1002, must not pay a second
        // time; the direct call returns retisok 0.
        claim.performClick();
        AppRun.settle(300);
        assertEquals(coin + 5, num(me(), "coin"));
        assertTrue(SocialJobsTest.get(server, "/api/user/finishTask.html?uid=2&flag=1002").contains("\"retisok\":0"));
        assertEquals(coin + 5, num(me(), "coin"));

        // An open task's button starts its screen instead; the follow task starts
        // StarUserActivity.
        row(text(tasks, "关注3位钓鱼达人，奖励10金币"), R.id.task_btn).findViewById(R.id.task_btn).performClick();
        assertEquals(StarUserActivity.class.getName(), screen(AppRun.nextStarted(tasks)));
        text(tasks, "赚得5000个金币");
        // The avatar inside the coin rank container starts UserHomeActivity.
        tasks.findViewById(R.id.coin_top_container).findViewById(R.id.avatar).performClick();
        Intent home = AppRun.nextStarted(tasks);
        assertEquals(UserHomeActivity.class.getName(), screen(home));
    }

    /** The coin shop and the invite page open in the app's web view with my uid. */
    @Test
    public void theCoinShopAndTheInvitePageOpen() throws Exception {
        MainActivity main = loggedIn(R.id.rbProfile);
        main.findViewById(R.id.gold_store).performClick();
        WebViewActivity shop = openDrawn(server, main);
        // Both pages must load with uid 2 and a following "&", so more parameters come after the
        // uid; the URL is also the assert message.
        assertTrue(loadedUrl(shop), loadedUrl(shop).contains("/appuser/index.html?type=coin&uid=2&"));
        main.findViewById(R.id.invite_has_gift).performClick();
        WebViewActivity invite = openDrawn(server, main);
        assertTrue(loadedUrl(invite), loadedUrl(invite).contains("/invite.html?uid=2&"));

        main.findViewById(R.id.user_sign).performClick();
        TaskActivity tasks = openDrawn(server, main);
        // The tasks screen's coin store button opens GoldStoreActivity, which must load the same
        // coin page as the profile's shop button.
        tasks.findViewById(R.id.coin_store).performClick();
        GoldStoreActivity store = openDrawn(server, tasks);
        assertTrue(loadedUrl(store).contains("/appuser/index.html?type=coin&uid=2&"));
        text(store, "金币商城");
    }

    /** Settings show the version and the image cache, which clears; the thanks page opens. */
    @Test
    public void settingsShowTheVersionAndClearTheImageCache() throws Exception {
        MainActivity main = loggedIn(R.id.rbProfile);
        // A 2048-byte file is written into the directory Glide returns for its photo cache, so the
        // settings screen has a size to report.
        File cache = Glide.getPhotoCacheDir(main);
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "picture"))) {
            out.write(new byte[2048]);
        }
        main.findViewById(R.id.setting).performClick();
        SettingActivity settings = openDrawn(server, main);
        // The version text must equal what Util.getVersionCodeName returns for the settings
        // screen.
        assertEquals(Util.getVersionCodeName(settings), ((TextView) settings.findViewById(R.id.version)).getText().toString());
        String size = ((TextView) settings.findViewById(R.id.cache_size)).getText().toString();
        assertTrue(size, size.endsWith("KB") || size.endsWith("MB"));   // at least the 2 KB written
        settings.findViewById(R.id.cache_clear).performClick();
        // Clearing must both reset the size text to "0B" and delete the file written above.
        assertEquals("0B", ((TextView) settings.findViewById(R.id.cache_size)).getText().toString());
        assertFalse(new File(cache, "picture").exists());
        settings.findViewById(R.id.thank).performClick();
        // The thanks button starts WebViewActivity with a url extra that holds the thanks page
        // path.
        Intent thanks = AppRun.nextStarted(settings);
        assertEquals(WebViewActivity.class.getName(), screen(thanks));
        assertTrue(thanks.getStringExtra("url").contains("/index/speThank.html"));
    }

    /** The address list as checkout opens it: mall, cart, 结算, the order's address row. */
    UserAddressActivity addressesFromCheckout(final MainActivity main) throws Exception {
        // Reaches the address list the way checkout does, so the list returns its pick as a
        // result.
        main.findViewById(R.id.icon_mall).performClick();
        // The cart tap sits inside the poll, so it repeats until an activity start is recorded;
        // peekNextStartedActivity leaves that intent queued for openDrawn to take.
        assertTrue(until(() -> {
            main.findViewById(R.id.cart).performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        }));
        CartActivity cart = openDrawn(server, main);
        // Waiting for a "+" count button proves a cart line of the seed data is shown before all
        // lines are checked and 结算 is pressed.
        text(cart, "+");   // a line of my cart, with its count buttons
        cart.findViewById(R.id.check_all).performClick();
        cart.findViewById(R.id.btn_account).performClick();
        OrderReadyPayActivity order = openDrawn(server, cart);
        // The order screen's address row must show before it is tapped; the list it starts is
        // returned.
        assertTrue(until(() -> order.findViewById(R.id.address_container).isShown()));
        order.findViewById(R.id.address_container).performClick();
        return openDrawn(server, order);
    }

    /** Hands a finished screen's result back to the screen that started it, as Android does. */
    static void returnResult(Activity from, Activity to, Intent started) {
        // The original intent is passed so receiveResult can match it to the request it was
        // started with; the code and data come from the finished screen's shadow.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Values go in field order: name, mobile, province, city, district, address; fewer than six
     * values throws ArrayIndexOutOfBoundsException.
     */
    static void fill(Activity form, String... values) {
        int[] ids = {R.id.nickname, R.id.user_mobile, R.id.province, R.id.city, R.id.district, R.id.address};
        for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
    }

    /** Checkout's address list adds, edits, deletes on long press and picks an address. */
    @Test
    public void shippingAddressesAreAddedEditedDeletedAndPicked() throws Exception {
        MainActivity main = loggedIn(R.id.rbHome);
        final UserAddressActivity list = addressesFromCheckout(main);
        // The seeded address must be listed before anything is added.
        text(list, "王海");

        list.findViewById(R.id.btn_add_address).performClick();
        Intent toAdd = AppRun.nextStarted(list);
        // show is used because nextStarted already took the intent, which returnResult needs
        // afterwards.
        final UserAddressAddActivity add = show(server, toAdd);
        fill(add, "李渔", "13900001111", "福建", "厦门", "思明区", "环岛路1号");
        add.findViewById(R.id.btn_add_address).performClick();
        assertTrue(until(add::isFinishing));
        // The saved row is kept, and the edit below is checked on this same map.
        Map<String, Object> saved = server.state.select("addresses", a -> "李渔".equals(a.get("consignee"))).get(0);
        assertEquals("环岛路1号", saved.get("address"));
        // Without handing the result back the list has no cue to reload, and the new address would
        // not appear.
        returnResult(add, list, toAdd);
        View row = row(text(list, "李渔"), R.id.edit_btn);

        row.findViewById(R.id.edit_btn).performClick();
        Intent toEdit = AppRun.nextStarted(list);
        final UserAddressEditActivity edit = show(server, toEdit);
        ((TextView) edit.findViewById(R.id.address)).setText("环岛路2号");
        edit.findViewById(R.id.btn_add_address).performClick();
        assertTrue(until(edit::isFinishing));
        assertEquals("环岛路2号", saved.get("address"));
        returnResult(edit, list, toEdit);

        // The long press must land on the UserAddressViewItem, so the loop climbs from the name's
        // text view up to it.
        View item = text(list, "李渔");
        while (!(item instanceof UserAddressViewItem)) item = (View) item.getParent();
        item.performLongClick();
        // The first dialog item deletes; the table must return to its one seeded row.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertTrue(until(() -> server.state.table("addresses").size() == 1));

        // Picking the seeded address finishes the list with result code 1000 and the item under
        // select_address.
        tap(text(list, "王海"));
        assertTrue(list.isFinishing());
        assertEquals(1000, shadowOf(list).getResultCode());
        UserAddressCollectItem picked = (UserAddressCollectItem) shadowOf(list).getResultIntent().getSerializableExtra("select_address");
        assertEquals("王海", picked.nickname);
    }

    /** The address form's checks, in order, and the server's refusal of another user's address. */
    @Test
    public void theAddressFormChecksItsFieldsAndTheServerGuardsAddresses() throws Exception {
        MainActivity main = loggedIn(R.id.rbHome);
        UserAddressActivity list = addressesFromCheckout(main);
        list.findViewById(R.id.btn_add_address).performClick();
        UserAddressAddActivity add = openDrawn(server, list);
        String[] full = {"李渔", "13900001111", "福建", "厦门", "", "环岛路1号"};
        String[] errors = {"姓名为空", "电话为空", "省份为空", "市为空", null, "详情为空"};
        // Each pass blanks one field of a full form and expects only that field's toast: i = 1
        // blanks the mobile and expects "电话为空". District is blank in every pass, has no message,
        // and is skipped.
        for (int i = 0; i < full.length; i++) {
            if (errors[i] == null) continue;
            String[] values = full.clone();
            values[i] = "";
            fill(add, values);
            add.findViewById(R.id.btn_add_address).performClick();
            assertEquals(errors[i], ShadowToast.getTextOfLatestToast());
        }
        AppRun.settle(200);
        // None of the failed submissions may reach the server, so only the seeded address remains.
        assertEquals(1, server.state.table("addresses").size());

        // A delete of address 1 sent as uid 4 returns retisok 0 and leaves the row in place.
        assertTrue(SocialJobsTest.get(server, "/api/user/delAddress.html?uid=4&id=1").contains("\"retisok\":0"));
        assertEquals(1, server.state.table("addresses").size());
    }
}
