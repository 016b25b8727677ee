/*
 * Drives the account screens end to end under Robolectric: each test starts a fresh stub server,
 * launches the app through AppRun, clicks real views, and waits on the main looper until Volley's
 * answers arrive. Checks then read both the server's state maps and the app's side: Global.curr's
 * logged-in user, FishStock storage and the texts on screen. The helpers fill fields, wait for
 * toasts, take SMS codes straight from the server's state, and pass activity results back by hand
 * between activities that Robolectric builds separately. userScreen logs in as user 2, and user 4
 * supplies a second account for duplicate and transfer cases.
 */
package com.solvara.diaoyu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solvara.diaoyu.activity.LoginActivity;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.user.ForgetPasswordActivity;
import com.solvara.diaoyu.activity.user.RegisterActivity;
import com.solvara.diaoyu.activity.user.UserActivity;
import com.solvara.diaoyu.activity.user.UserRecommendActivity;
import com.solvara.diaoyu.activity.user.UserUpdateMobileActivity;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.util.FishStock;
import com.solvara.diaoyu.view.fragment.ProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in and out, register, reset the password, bind the mobile, edit the profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // The server must be up before launch, because SplashActivity and MainActivity may send
        // requests as soon as they are set up.
        server = AppRun.startServer();
        main = AppRun.launch().get();
    }

    @After
    public void stopServer() throws Exception {
        // AppRun.stop cancels every request still queued before stopping the server, so a late
        // answer cannot reach the next test's activities.
        AppRun.stop(server);
    }

    private ProfileFragment profileTab() throws Exception {
        main.findViewById(R.id.rbProfile).performClick();
        // Switching tabs runs a fragment transaction; settling 100 ms lets it commit before the
        // fragment list is searched.
        AppRun.settle(100);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) {
                return (ProfileFragment) f;
            }
        }
        throw new AssertionError("no profile tab");
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * True once the screen is finishing; false after AppRun's 30 s limit, which makes the
     * assertTrue around it fail rather than hang.
     */
    private static boolean closes(final Activity screen) throws Exception {
        return AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /** Waits for the toast the last click leads to, and returns its text. */
    private static String toastAfter(View button) throws Exception {
        // The shadow keeps the last toast across clicks, so it is cleared first; otherwise a toast
        // from an earlier click would satisfy the wait at once.
        ShadowToast.reset();
        button.performClick();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks the server for an SMS code, as the screen's code button does, and reads it from the server. */
    private String smsCode(Activity screen, final String mobile, final int type) throws Exception {
        // The server keys codes as mobile plus ":" plus type. Removing the old one first means the
        // wait below only ends on the code this click makes. The tests pass type 1 for
        // registration, 5 for password reset and 3 for binding a mobile.
        server.state.captchas.remove(mobile + ":" + type);
        screen.findViewById(R.id.valide_code_btn).performClick();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.state.captcha(mobile, type) != null;
            }
        });
        return server.state.captcha(mobile, type);
    }

    /** Hands a finished screen's result back to the screen that started it for one, as Android does. */
    private static void returnResult(Activity from, Intent started, Activity child) {
        // Needed because activities built separately by Robolectric do not hand results to each
        // other. started must be the intent peeked before open took it, so that receiveResult can
        // match it to the request.
        shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Logs in as the seed user and opens the profile screen from the profile tab. */
    private UserActivity userScreen() throws Exception {
        AppRun.login(main, "13800138000", "diaoyu123");
        ProfileFragment profile = profileTab();
        profile.getView().findViewById(R.id.user_login_detail).performClick();
        // open builds the screen from the intent that main started last, which is the profile
        // screen after the click above.
        return AppRun.open(main);
    }

    @Test
    public void logInFromTheProfileTabAndLogOutFromTheProfileScreen() throws Exception {
        ProfileFragment profile = profileTab();
        View panel = profile.getView();
        assertTrue(panel.findViewById(R.id.user_unlogin_info).isShown());
        // Set on the server before logging in, so the notice request MainActivity sends after
        // login returns 3 fans (checked below).
        server.state.user(2).put("new_fans", 3);
        panel.findViewById(R.id.user_login_btn).performClick();
        LoginActivity login = AppRun.open(main);
        type(login, R.id.user_mobile, "13800138000");
        type(login, R.id.user_password, "diaoyu123");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(closes(login));
        // Lets the login broadcast and the notice request it triggers finish before the panel and
        // Global.data are read.
        AppRun.settle(300);

        assertEquals(2, Global.curr.getLoggedInUser().uid);
        assertEquals("MainActivity fetched the notices on the login broadcast", 3, Global.data.notice.fansNum);
        assertTrue(panel.findViewById(R.id.user_login_info).isShown());
        assertFalse(panel.findViewById(R.id.user_unlogin_info).isShown());
        assertTrue(AppRun.visibleTexts(main).contains(server.state.user(2).get("nickname")));

        panel.findViewById(R.id.user_login_detail).performClick();
        UserActivity user = AppRun.open(main);
        assertEquals("13800138000", text(user, R.id.txt_user_mobile));
        user.findViewById(R.id.btn_login_out).performClick();
        AppRun.settle(100);
        assertTrue(user.isFinishing());
        assertNull(Global.curr.getLoggedInUser());
        // Logging out clears the stored "user" entry of the "user_info" store to an empty string,
        // not only the in-memory user.
        assertEquals("", FishStock.getInstance(main, "user_info").getString("user"));
        assertTrue(panel.findViewById(R.id.user_unlogin_info).isShown());
        assertFalse(panel.findViewById(R.id.user_login_info).isShown());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        // With no one logged in, isLogin starts LoginActivity, and open builds that screen.
        main.isLogin();
        LoginActivity login = AppRun.open(main);
        View button = login.findViewById(R.id.btn_login);
        // Each click after filling one more field shows the next check: mobile first, then
        // password, and only then the server's rejection of the password.
        assertEquals("手机号码为空", toastAfter(button));
        type(login, R.id.user_mobile, "13800138000");
        assertEquals("密码为空", toastAfter(button));
        type(login, R.id.user_password, "wrong-password");
        assertEquals("手机号或密码错误", toastAfter(button));
        assertFalse(login.isFinishing());
        assertNull(Global.curr.getLoggedInUser());
    }

    @Test
    public void registerWithAnSmsCodeFromTheLoginScreen() throws Exception {
        main.isLogin();
        // Kept as a controller, not a bare activity, so the login screen can be paused and resumed
        // after registration.
        ActivityController<LoginActivity> loginScreen =
                Robolectric.buildActivity(LoginActivity.class, AppRun.nextStarted(main)).setup();
        LoginActivity login = loginScreen.get();
        login.findViewById(R.id.txt_register).performClick();
        RegisterActivity register = AppRun.open(login);
        register.findViewById(R.id.txt_register_protocol).performClick();
        assertTrue(AppRun.nextStarted(register).getStringExtra("url").contains("/index/userProtocol.html"));
        type(register, R.id.user_mobile, "13612345678");
        String code = smsCode(register, "13612345678", 1);
        // Once the code request has gone out, the code button shows its countdown text instead of
        // its label.
        assertTrue(text(register, R.id.valide_code_btn).startsWith("剩余 ("));
        type(register, R.id.verify_code, code);
        type(register, R.id.user_password, "secret66");
        ((android.widget.CheckBox) register.findViewById(R.id.radio_agree)).setChecked(true);
        register.findViewById(R.id.btn_commit).performClick();
        assertTrue(closes(register));

        Map<String, Object> created = server.state.userByMobile("13612345678");
        // The server stores the password exactly as typed, so the created account can be read back
        // by mobile.
        assertEquals("secret66", created.get("password"));
        assertEquals(((Number) created.get("uid")).intValue(), Global.curr.getLoggedInUser().uid);
        assertEquals(created.get("nickname"), Global.curr.getLoggedInUser().nickname);
        // A pause and resume cycle is what makes the login screen notice that registration already
        // logged the user in and close itself.
        loginScreen.pause().resume();
        assertTrue(login.isFinishing());
        AppRun.settle(300);
        profileTab();
        assertTrue(AppRun.visibleTexts(main).contains(created.get("nickname")));
    }

    @Test
    public void registrationChecksItsFieldsTheAgreementAndTheCode() throws Exception {
        main.isLogin();
        LoginActivity login = AppRun.open(main);
        login.findViewById(R.id.txt_register).performClick();
        RegisterActivity register = AppRun.open(login);
        View commit = register.findViewById(R.id.btn_commit);
        // With no mobile typed, the code button only shows a toast, so no request reaches the
        // server.
        assertEquals("电话为空", toastAfter(register.findViewById(R.id.valide_code_btn)));
        assertEquals("手机号码为空", toastAfter(commit));
        type(register, R.id.user_mobile, "13612345678");
        assertEquals("验证码为空", toastAfter(commit));
        type(register, R.id.verify_code, "000000");
        assertEquals("密码为空", toastAfter(commit));
        type(register, R.id.user_password, "secret66");
        ((android.widget.CheckBox) register.findViewById(R.id.radio_agree)).setChecked(false);
        // The agreement box is checked on the client before anything is sent.
        assertEquals("请先同意用户使用协议", toastAfter(commit));
        ((android.widget.CheckBox) register.findViewById(R.id.radio_agree)).setChecked(true);
        String code = smsCode(register, "13612345678", 1);
        // Chooses whichever of two fixed codes differs from the real one, so the wrong-code answer
        // is certain.
        type(register, R.id.verify_code, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(commit));
        type(register, R.id.user_mobile, "13800138000");
        // With a valid code but a mobile that already has an account, the server refuses. The next
        // lines confirm that no account was created and no one is logged in.
        assertEquals("该手机号已注册", toastAfter(commit));
        assertNull(server.state.userByMobile("13612345678"));
        assertNull(Global.curr.getLoggedInUser());
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithIt() throws Exception {
        main.isLogin();
        LoginActivity login = AppRun.open(main);
        login.findViewById(R.id.txt_forget_password).performClick();
        ForgetPasswordActivity forget = AppRun.open(login);
        View commit = forget.findViewById(R.id.btn_commit);
        assertEquals("手机号码为空", toastAfter(commit));
        type(forget, R.id.user_mobile, "13800138000");
        String code = smsCode(forget, "13800138000", 5);
        type(forget, R.id.verify_code, code);
        assertEquals("密码为空", toastAfter(commit));
        type(forget, R.id.user_password, "newpass88");
        // A successful reset toasts and closes the screen at once, and the server keeps the new
        // password for user 2.
        assertEquals("操作成功", toastAfter(commit));
        assertTrue(forget.isFinishing());
        assertEquals("newpass88", server.state.user(2).get("password"));

        // The login screen stayed open under the reset screen, so the new password is used on that
        // same screen.
        type(login, R.id.user_mobile, "13800138000");
        type(login, R.id.user_password, "newpass88");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(closes(login));
        assertEquals(2, Global.curr.getLoggedInUser().uid);
    }

    @Test
    public void bindAMobileOfAnotherAccountAfterConfirming() throws Exception {
        UserActivity user = userScreen();
        user.findViewById(R.id.row_user_mobile).performClick();
        UserUpdateMobileActivity bind = AppRun.open(user);
        View commit = bind.findViewById(R.id.btn_commit);
        // Here the code is checked before the mobile, the reverse of the other screens.
        assertEquals("验证码为空", toastAfter(commit));
        type(bind, R.id.valide_code, "123456");
        assertEquals("手机号码为空", toastAfter(commit));
        type(bind, R.id.user_mobile, "13700000004");
        String code = smsCode(bind, "13700000004", 3);
        type(bind, R.id.valide_code, code);
        commit.performClick();
        // ProgressDialog is itself an AlertDialog, so the loading dialog is excluded. The wait
        // ends only on the confirmation the server's answer brings up.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
            }
        });
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Until the positive button is pressed, the server still holds the old mobile: the first
        // submit only asks.
        assertEquals("13800138000", server.state.user(2).get("mobile"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(closes(bind));
        AppRun.settle(100);

        assertEquals("13700000004", server.state.user(2).get("mobile"));
        // The mobile moves from user 4 to user 2, leaving user 4 with an empty string.
        assertEquals("", server.state.user(4).get("mobile"));
        assertEquals("13700000004", Global.curr.getLoggedInUser().mobile);
        assertEquals("13700000004", text(user, R.id.txt_user_mobile));
    }

    @Test
    public void editNicknameQqRecommenderFishingAgeWaysAndArea() throws Exception {
        UserActivity user = userScreen();
        user.findViewById(R.id.row_user_nickname).performClick();
        Activity edit = AppRun.open(user);
        type(edit, R.id.user_nickname, "");
        assertEquals("昵称为空", toastAfter(edit.findViewById(R.id.btn_commit)));
        // Another account's nickname is refused by the server; the next name contains & to check
        // it arrives unchanged.
        type(edit, R.id.user_nickname, server.state.user(4).get("nickname").toString());
        assertEquals("该昵称已被使用", toastAfter(edit.findViewById(R.id.btn_commit)));
        type(edit, R.id.user_nickname, "老钓&新名");
        edit.findViewById(R.id.btn_commit).performClick();
        assertTrue(closes(edit));

        user.findViewById(R.id.row_user_qq).performClick();
        edit = AppRun.open(user);
        type(edit, R.id.user_qq, "10086");
        edit.findViewById(R.id.btn_commit).performClick();
        assertTrue(closes(edit));

        user.findViewById(R.id.row_user_recommend).performClick();
        edit = AppRun.open(user);
        type(edit, R.id.user_recommend, "2");
        // Recommending one's own uid (2) is refused; uid 4 is then accepted.
        assertEquals("不能推荐自己", toastAfter(edit.findViewById(R.id.btn_commit)));
        type(edit, R.id.user_recommend, "4");
        edit.findViewById(R.id.btn_commit).performClick();
        assertTrue(closes(edit));
        // These three rows update on the profile screen without any activity result, once the
        // follow-up answers have arrived.
        AppRun.settle(100);
        assertEquals(java.util.Arrays.asList("老钓&新名", "10086", "4"), java.util.Arrays.asList(
                text(user, R.id.txt_user_nickname), text(user, R.id.txt_user_qq), text(user, R.id.txt_user_recommend)));

        user.findViewById(R.id.row_user_fishing_age).performClick();
        // The next three screens are started for a result. Peeking leaves the intent in place for
        // open to take, and the same intent is later given to returnResult.
        Intent started = shadowOf(user).peekNextStartedActivityForResult().intent;
        edit = AppRun.open(user);
        assertEquals("钓龄为空", toastAfter(edit.findViewById(R.id.btn_commit)));
        type(edit, R.id.user_fish_age, "12");
        edit.findViewById(R.id.btn_commit).performClick();
        assertTrue(closes(edit));
        returnResult(user, started, edit);

        user.findViewById(R.id.row_user_fishing_func).performClick();
        started = shadowOf(user).peekNextStartedActivityForResult().intent;
        edit = AppRun.open(user);
        GridView ways = (GridView) edit.findViewById(R.id.grid_list_view);
        AppRun.settle(100);
        // Picks the third cell of the ways grid; the saved and shown way below is that cell's
        // label.
        ways.getChildAt(2).findViewById(R.id.select_list_item).performClick();
        edit.findViewById(R.id.header_publish).performClick();
        assertTrue(closes(edit));
        returnResult(user, started, edit);

        user.findViewById(R.id.row_user_area).performClick();
        started = shadowOf(user).peekNextStartedActivityForResult().intent;
        edit = AppRun.open(user);
        // The province field is emptied first so that the empty-province check fires before real
        // values are typed.
        type(edit, R.id.tv_province, "");
        assertEquals("省份不允许为空", toastAfter(edit.findViewById(R.id.header_publish)));
        type(edit, R.id.tv_province, "浙江");
        type(edit, R.id.tv_city, "杭州");
        type(edit, R.id.tv_region, "西湖区");
        edit.findViewById(R.id.header_publish).performClick();
        assertTrue(closes(edit));
        returnResult(user, started, edit);

        Map<String, Object> saved = server.state.user(2);
        // re_uid is compared as a Long 4 while the fishing age is compared as the string "12", so
        // the server keeps them in those types.
        assertEquals(java.util.Arrays.asList("老钓&新名", "10086", 4L, "12", "台钓", "浙江", "杭州", "西湖区"),
                java.util.Arrays.asList(saved.get("nickname"), saved.get("qq"), saved.get("re_uid"), saved.get("fishing_age"),
                        saved.get("fishing_way"), saved.get("province"), saved.get("city"), saved.get("district")));
        // The area row joins province, city and district with single spaces.
        assertEquals(java.util.Arrays.asList("12", "台钓", "浙江 杭州 西湖区"), java.util.Arrays.asList(
                text(user, R.id.txt_user_fishing_age), text(user, R.id.txt_user_fishing_func), text(user, R.id.txt_user_area)));
        // A newly built profile screen shows the same area, so the change is kept beyond the
        // screen that received the result.
        profileTab().getView().findViewById(R.id.user_login_detail).performClick();
        UserActivity reopened = AppRun.open(main);
        assertEquals("浙江 杭州 西湖区", text(reopened, R.id.txt_user_area));

        // Once a recommender is set, its row opens a locked screen with the field disabled and the
        // commit button hidden.
        user.findViewById(R.id.row_user_recommend).performClick();
        UserRecommendActivity locked = AppRun.open(user);
        assertFalse(locked.findViewById(R.id.user_recommend).isEnabled());
        assertFalse(locked.findViewById(R.id.btn_commit).isShown());
    }

    @Test
    public void aQqFishingAgeOrWaysThatTheServerRefusesIsNotKept() throws Exception {
        UserActivity user = userScreen();
        // Every setUserInfo call now gets retisok 0 with an error text. Each edit screen must show
        // that text as a toast and stay open.
        server.route("user/setUserInfo", r -> State.map("retisok", 0, "error", "请先登录"));
        user.findViewById(R.id.row_user_qq).performClick();
        Activity edit = AppRun.open(user);
        type(edit, R.id.user_qq, "10086");
        assertEquals("请先登录", toastAfter(edit.findViewById(R.id.btn_commit)));
        assertFalse(edit.isFinishing());

        user.findViewById(R.id.row_user_fishing_age).performClick();
        edit = AppRun.open(user);
        type(edit, R.id.user_fish_age, "12");
        assertEquals("请先登录", toastAfter(edit.findViewById(R.id.btn_commit)));
        assertFalse(edit.isFinishing());

        user.findViewById(R.id.row_user_fishing_func).performClick();
        edit = AppRun.open(user);
        GridView ways = (GridView) edit.findViewById(R.id.grid_list_view);
        AppRun.settle(100);
        ways.getChildAt(2).findViewById(R.id.select_list_item).performClick();
        assertEquals("请先登录", toastAfter(edit.findViewById(R.id.header_publish)));
        assertFalse(edit.isFinishing());
        // The refused QQ never reaches the logged-in user, which still holds an empty string.
        assertEquals("", Global.curr.getLoggedInUser().qq);
    }
}
