/*
 * Builds the profile tab, which swaps between a logged-out panel and a logged-in panel showing the
 * current user's figures, and turns taps on its rows and buttons into activity launches. Login
 * state and notice counts are read from the shared Global.curr and Global.data objects, not held
 * here. Two broadcast receivers push changes in. They are registered when the view is created and
 * unregistered in onDestroy. One switches the panel or redraws user figures on login, logout,
 * profile and update events, and the other redraws the message and fans badges. Most launch paths
 * first require Global.curr.mainActivity.isLogin() to be true.
 */
package com.solvara.diaoyu.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.readystatesoftware.viewbadger.BadgeView;
import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.LoginActivity;
import com.solvara.diaoyu.activity.WebViewActivity;
import com.solvara.diaoyu.activity.forum.ForumTempActivity;
import com.solvara.diaoyu.activity.mall.order.OrderActivity;
import com.solvara.diaoyu.activity.mall.sale.UserCouponActivity;
import com.solvara.diaoyu.activity.user.ChatActivity;
import com.solvara.diaoyu.activity.user.MessageActivity;
import com.solvara.diaoyu.activity.user.SettingActivity;
import com.solvara.diaoyu.activity.user.TaskActivity;
import com.solvara.diaoyu.activity.user.UserActivity;
import com.solvara.diaoyu.activity.user.UserDiaoActivity;
import com.solvara.diaoyu.activity.user.UserFansActivity;
import com.solvara.diaoyu.activity.user.UserForumActivity;
import com.solvara.diaoyu.activity.user.UserStoreActivity;
import com.solvara.diaoyu.collect.user.Notice;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.FishConstant;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.util.DensityUtil;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.util.GlideCircleTransform;
import com.solvara.diaoyu.widget.TypefaceUtil;

/**
 * Acts as the single click listener for every tappable view that addEventListener wires up,
 * dispatching on the view id in onClick.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    public ProfileFragment() {
    }

    private View view;
    private TextView btnLogin;
    private View loginInfoView;
    private View notLoginView;

    private TextView userId;
    private ImageView userAvatar;
    private TextView userNickname;
    private TextView userLeve;
    private TextView userCoin;
    private TextView userScore;
    private TextView userPost;
    private TextView userCash;
    private TextView userLike;
    private TextView userFans;
    private LinearLayout userDetail;
    private TextView userMessageInfo;
    private TextView userSign;
    private TextView goldStore;
    private TextView userDiaoDian;
    private TextView userStore;
    private TextView forumTemp;
    private TextView appCallback;
    private TextView systemSetting;

    private TextView mallOrder;
    private TextView mallCoupon;

    private LinearLayout orderContainer;

    private TextView btnOrderNone;
    private TextView btnOrderPrepare;
    private TextView btnOrderSend;
    private TextView btnOrderReply;

    private TextView inviteGift;
    private TextView inviteDesc;

    private LinearLayout userPostBtn;
    private LinearLayout userLikeBtn;
    private LinearLayout userFansBtn;

    /**
     * Set only when onCreateView actually inflates the layout and registers the receivers; a
     * fragment whose view was never built keeps it false.
     */
    private boolean isInit = false;
    private UserReceiver  userReceiver;
    private NoticeChangeReceiver noticeChangeReceiver;

    /**
     * Count badges created in initView; refreshNoticeStatus is the only place that sets their text
     * or shows and hides them.
     */
    private BadgeView noticeMesIcon;
    private BadgeView noticeFansIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = null;
        // A null container means there is no parent to attach to; then nothing is inflated, wired
        // or registered, isInit stays false and null is returned.
        if (container != null) {
            this.isInit = true;
            view = View.inflate(activity, R.layout.fragment_profile, null);
            initView();
            addEventListener();
            registerReceiver();
            TypefaceUtil.replaceDefaultFont(view, FishConstant.APP_FONT);
            v = view;
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the unregister calls run only when registerReceiver ran, as recorded by isInit.
        if(isInit) {
            activity.unregisterReceiver(userReceiver);
            activity.unregisterReceiver(noticeChangeReceiver);
        }
        super.onDestroy();
    }

    /**
     * Only ever moves toward the logged-in panel: with no user it leaves whatever panel is
     * showing, so it cannot stand in for loginout.
     */
    public void checkLogin () {
        if (!(Global.curr.getLoggedInUser() == null)) {
            loginSuccess();
        }
    }

    private void registerReceiver() {
        userReceiver = new UserReceiver();
        // Both receivers are registered on the host activity and must be unregistered from that
        // same activity. One action covers all user events; which event it is comes in the
        // intent's "action" extra.
        IntentFilter filter = new IntentFilter("com.diaoyu365.user.login");
        activity.registerReceiver(userReceiver, filter);

        noticeChangeReceiver = new NoticeChangeReceiver();
        IntentFilter intentFilter = new IntentFilter("com.diaoyu365.com.notice.change");
        activity.registerReceiver(noticeChangeReceiver, intentFilter);
    }

    private void initView() {
        this.btnLogin = (TextView) view.findViewById(R.id.user_login_btn);
        this.notLoginView = view.findViewById(R.id.user_unlogin_info);
        this.loginInfoView = view.findViewById(R.id.user_login_info);

        this.userId = (TextView) view.findViewById(R.id.login_user_id);
        this.userAvatar = (ImageView) view.findViewById(R.id.login_user_avatar);
        this.userNickname = (TextView) view.findViewById(R.id.login_user_nickname);
        this.userLeve = (TextView) view.findViewById(R.id.login_user_level);
        this.userCoin = (TextView) view.findViewById(R.id.login_user_coin);
        this.userScore = (TextView) view.findViewById(R.id.login_user_score);
        this.userCash = (TextView) view.findViewById(R.id.login_user_cash);
        this.userPost = (TextView) view.findViewById(R.id.login_user_post);
        this.userLike = (TextView) view.findViewById(R.id.login_user_like);
        this.userFans = (TextView) view.findViewById(R.id.login_user_fans);
        this.userDetail = (LinearLayout) view.findViewById(R.id.user_login_detail);
        this.userSign = (TextView) view.findViewById(R.id.user_sign);
        this.goldStore = (TextView) view.findViewById(R.id.gold_store);
        this.userDiaoDian = (TextView) view.findViewById(R.id.user_diao_dian);
        this.userStore = (TextView) view.findViewById(R.id.user_store);
        this.forumTemp = (TextView) view.findViewById(R.id.user_forum_tmp);
        this.appCallback = (TextView) view.findViewById(R.id.app_callback);
        this.inviteGift = (TextView) view.findViewById(R.id.invite_has_gift);
        this.inviteDesc = (TextView) view.findViewById(R.id.intite_desc);
        this.systemSetting = (TextView) view.findViewById(R.id.setting);
        this.mallOrder = (TextView) view.findViewById(R.id.mall_order);
        this.mallCoupon = (TextView) view.findViewById(R.id.mall_coupon);

        this.btnOrderNone = (TextView) view.findViewById(R.id.order_status_none);
        this.btnOrderPrepare = (TextView) view.findViewById(R.id.order_status_prepare);
        this.btnOrderSend = (TextView) view.findViewById(R.id.order_status_send);
        this.btnOrderReply = (TextView) view.findViewById(R.id.order_status_reply);

        this.userPostBtn = (LinearLayout) view.findViewById(R.id.login_user_post_btn);
        this.userLikeBtn = (LinearLayout) view.findViewById(R.id.login_user_like_btn);
        this.userFansBtn = (LinearLayout) view.findViewById(R.id.login_user_fans_btn);
        this.userMessageInfo = (TextView) view.findViewById(R.id.user_my_message);

        // The message badge attaches to its own anchor view at BadgeView position 5. The fans
        // badge attaches to the fans layout with a horizontal margin of 45dp, converted to pixels
        // for the screen density, and a vertical margin of 10.
        View position = (View) view.findViewById(R.id.notice_icon_pos);
        noticeMesIcon = new BadgeView(getContext(), position);
        noticeMesIcon.setBadgePosition(5);

        View fansPos = (View) view.findViewById(R.id.login_user_fans_ll);
        noticeFansIcon = new BadgeView(getContext(), fansPos);
        noticeFansIcon.setBadgeMargin(DensityUtil.dip2px(getActivity(), 45), 10);

        orderContainer = (LinearLayout) view.findViewById(R.id.mall_order_container);

        Log.i("FishView", "profile fragment init now");
    }

    private void addEventListener() {
        btnLogin.setOnClickListener(this);
        userDetail.setOnClickListener(this);
        userMessageInfo.setOnClickListener(this);

        userPostBtn.setOnClickListener(this);
        userLikeBtn.setOnClickListener(this);
        userFansBtn.setOnClickListener(this);

        userSign.setOnClickListener(this);
        goldStore.setOnClickListener(this);
        appCallback.setOnClickListener(this);
        forumTemp.setOnClickListener(this);
        inviteGift.setOnClickListener(this);
        systemSetting.setOnClickListener(this);

        mallOrder.setOnClickListener(this);
        mallCoupon.setOnClickListener(this);

        btnOrderNone.setOnClickListener(this);
        btnOrderPrepare.setOnClickListener(this);
        btnOrderSend.setOnClickListener(this);
        btnOrderReply.setOnClickListener(this);

        userDiaoDian.setOnClickListener(this);
        userStore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall to default and do nothing. The four order status buttons map to
        // fixed codes 0, 1, 4 and 8, passed unchanged; tapping the send button, for example, calls
        // showUserOrderByStatus(4).
        switch (v.getId()) {
            case R.id.user_login_btn:
                startLoginView();
                break;
            case R.id.user_login_detail:
                // Unlike most rows here, this launch and startLoginView run without the isLogin()
                // check.
                Intent intent = new Intent(activity.getApplicationContext(), UserActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.login_user_post_btn:
                showUserForum();
                break;
            case R.id.login_user_like_btn:
                showUserLike();
                break;
            case R.id.login_user_fans_btn:
                showUserFans();
                break;
            case R.id.mall_order:
                showUserOrder();
                break;
            case R.id.order_status_none:
                showUserOrderByStatus(0);
                break;
            case R.id.order_status_prepare:
                showUserOrderByStatus(1);
                break;
            case R.id.order_status_send:
                showUserOrderByStatus(4);
                break;
            case R.id.order_status_reply:
                showUserOrderByStatus(8);
                break;
            case R.id.user_my_message:
                showUserMessage();
                break;
            case R.id.mall_coupon:
                showUserCoupon();
                break;
            case R.id.user_sign:
                showSignInfo();
                break;
            case R.id.gold_store:
                showGoldStore();
                break;
            case R.id.user_diao_dian:
                showUserFavDiaoDian();
                break;
            case R.id.user_store:
                showUserFavStore();
                break;
            case R.id.invite_has_gift:
                showInviteHasGift();
                break;
            case R.id.user_forum_tmp:
                showUserForumTemp();
                break;
            case R.id.app_callback:
                showAppCallback();
                break;
            case R.id.setting:
                showSystemSetting();
                break;
            default:
                break;
        }
    }

    private void startLoginView() {
        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Called from the login broadcast and from checkLogin; it depends on showUserInfo, so the
     * logged-in user must already be set in Global.curr.
     */
    private void loginSuccess() {
        notLoginView.setVisibility(View.GONE);
        loginInfoView.setVisibility(View.VISIBLE);
        showUserInfo();
        // The counts may have come before this tab first showed, when nothing here listened yet.
        refreshNoticeStatus();
    }

    /**
     * Needs Global.curr.getLoggedInUser() to be non-null; the "update" broadcast calls this with no
     * check.
     */
    private void showUserInfo() {
        User user = Global.curr.getLoggedInUser();
        // Util.userAvatar builds the image address, and GlideCircleTransform crops the image
        // round; Glide.with(this) ties the request to this fragment's lifecycle.
        Glide.with(this).load(Util.userAvatar(user.avatar)).transform(new BitmapTransformation[]{new GlideCircleTransform(activity.getApplicationContext())}).into(userAvatar);
        // Concatenating with "" turns a number into text; setText(int) would instead look the
        // number up as a string resource id.
        userId.setText(""+user.uid);
        userNickname.setText(user.nickname);
        userCoin.setText(user.coin);
        userScore.setText(user.score);
        // The level gets a fixed prefix, e.g. level 3 shows as LV.3.
        userLeve.setText("LV."+user.level);
        userPost.setText(""+user.postNum);
        userLike.setText(""+user.likeNum);
        userFans.setText(""+user.fansNum);
        userCash.setText(""+user.cash);

        // Invite text is only ever shown here, never hidden, so it stays visible until loginout
        // hides it; Global.data.inviteTitle must be non-null for equals to run.
        if (!(Global.data.inviteTitle.equals(""))) {
            this.inviteDesc.setVisibility(View.VISIBLE);
            this.inviteDesc.setText(Global.data.inviteTitle);
        }

        // The order status row appears only for a positive agentId; with agentId 0 it is left as
        // it was, and loginout hides it again.
        if (user.agentId > 0) {
            orderContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses loginSuccess and also hides the invite text and order row. If Global.curr has no
     * user by this point, refreshNoticeStatus takes its else branch and hides both badges.
     */
    private void loginout() {
        notLoginView.setVisibility(View.VISIBLE);
        loginInfoView.setVisibility(View.GONE);
        inviteDesc.setVisibility(View.GONE);
        refreshNoticeStatus();
        orderContainer.setVisibility(View.GONE);
    }

    /**
     * Like the other launch methods below, this does nothing here when isLogin() returns false.
     */
    private void showUserMessage() {
        if (Global.curr.mainActivity.isLogin()) {
            Intent tmpIntent = new Intent(activity.getApplicationContext(), MessageActivity.class);
            activity.startActivity(tmpIntent);
        }
    }

    private void showUserForum() {
        if (Global.curr.mainActivity.isLogin()) {
            Intent intent = new Intent(getContext(), UserForumActivity.class);
            // The only launch in this class that sets FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Fans and like open the same UserFansActivity with the same title, uid and counts; only the
     * "type" extra, "fans" or "like", differs. curr_uid is sent as a String, and the two counts
     * keep their own field types.
     */
    private void showUserFans() {
        if (Global.curr.mainActivity.isLogin()) {
            Intent intent = new Intent(getContext(), UserFansActivity.class);
            intent.putExtra("type", "fans");
            intent.putExtra("title", "我的钓友");
            intent.putExtra("curr_uid", "" + Global.curr.getLoggedInUser().uid);
            intent.putExtra("fans_num", Global.curr.getLoggedInUser().fansNum);
            intent.putExtra("like_num", Global.curr.getLoggedInUser().likeNum);
            activity.startActivity(intent);
        }
    }

    private void showUserLike() {
        if (Global.curr.mainActivity.isLogin()) {
            Intent intent = new Intent(getContext(), UserFansActivity.class);
            intent.putExtra("type", "like");
            intent.putExtra("title", "我的钓友");
            intent.putExtra("curr_uid", "" + Global.curr.getLoggedInUser().uid);
            intent.putExtra("fans_num", Global.curr.getLoggedInUser().fansNum);
            intent.putExtra("like_num", Global.curr.getLoggedInUser().likeNum);
            activity.startActivity(intent);
        }
    }

    private void showSignInfo() {
        if (Global.curr.mainActivity.isLogin()) {
            Intent intent = new Intent(getContext(), TaskActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the address from UrlUtil in WebViewActivity under the "url" extra; showInviteHasGift
     * works the same way with a different address.
     */
    private void showGoldStore(){
        if (Global.curr.mainActivity.isLogin()) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", UrlUtil.goldStoreUrl());
            activity.startActivity(intent);
        }
    }

    private void showUserFavDiaoDian() {
        if (Global.curr.mainActivity.isLogin()) {
            Intent intent = new Intent(getContext(), UserDiaoActivity.class);
            activity.startActivity(intent);
        }
    }

    private void showUserFavStore() {
        if (Global.curr.mainActivity.isLogin()) {
            Intent intent = new Intent(getContext(), UserStoreActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Builds a local User with a fixed uid of 3 and a fixed nickname, not loaded from anywhere. It
     * is passed serialized under "friend", so ChatActivity opens a chat with that account.
     */
    private void showAppCallback() {
        if (Global.curr.mainActivity.isLogin()) {
            User user = new User();
            user.uid = 3;
            user.nickname = "乐钓app客服";

            Bundle bundle = new Bundle();
            bundle.putSerializable("friend", user);
            Intent intent = new Intent(getContext(), ChatActivity.class);
            intent.putExtras(bundle);

            getContext().startActivity(intent);
        }
    }

    private void showUserForumTemp() {
        if (Global.curr.mainActivity.isLogin()) {
            Intent intent = new Intent(getContext(), ForumTempActivity.class);
            getContext().startActivity(intent);
        }
    }

    private void showInviteHasGift() {
        if (Global.curr.mainActivity.isLogin()) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", UrlUtil.inviteHasGiftUrl());
            activity.startActivity(intent);
        }
    }

    private void showSystemSetting() {
        if (Global.curr.mainActivity.isLogin()) {
            Intent intent = new Intent(getContext(), SettingActivity.class);
            getContext().startActivity(intent);
        }
    }

    private void showUserOrder() {
        if (Global.curr.mainActivity.isLogin()) {
            Intent intent = new Intent(getContext(), OrderActivity.class);
            getContext().startActivity(intent);
        }
    }

    /**
     * Same as showUserOrder, which sends no extra, but adds the int "order_status" extra for
     * OrderActivity to read.
     */
    private void showUserOrderByStatus(int orderStatus) {
        if (Global.curr.mainActivity.isLogin()) {
            Intent intent = new Intent(getContext(), OrderActivity.class);
            intent.putExtra("order_status", orderStatus);
            getContext().startActivity(intent);
        }
    }

    private void showUserCoupon() {
        if (Global.curr.mainActivity.isLogin()) {
            Intent intent = new Intent(getContext(), UserCouponActivity.class);
            getContext().startActivity(intent);
        }
    }

    /**
     * Badges appear only when both a logged-in user and a notice exist; otherwise both are hidden.
     * A count above zero is written out and shown, e.g. a total of 7 shows "7". A zero or negative
     * count resets the text to "0" and hides the badge: the message badge by INVISIBLE visibility,
     * the fans badge by hide().
     */
    private void refreshNoticeStatus() {
        if (Global.curr.getLoggedInUser() != null && Global.data.notice != null) {
            Notice notice = Global.data.notice;
            if (notice.getTotalCoun() > 0) {
                noticeMesIcon.setText(notice.getTotalCoun()+"");
                noticeMesIcon.show();
            } else {
                noticeMesIcon.setText("0");
                noticeMesIcon.setVisibility(View.INVISIBLE);
            }

            if (notice.fansNum > 0) {
                noticeFansIcon.setText(notice.fansNum+"");
                noticeFansIcon.show();
            } else {
                noticeFansIcon.setText("0");
                noticeFansIcon.hide();
            }
        } else {
            noticeMesIcon.hide();
            noticeFansIcon.hide();
        }
    }

    /**
     * The event kind comes from the "action" string extra. Senders must set that extra, because a
     * switch on a null String throws NullPointerException. Unknown values are ignored.
     */
    public class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("FishView", "reveive login success");
            String action = intent.getStringExtra("action");
            switch (action) {
                case "com.diaoyu365.user.login.success":
                    loginSuccess();
                    break;
                case "com.diaoyu365.user.loginout":
                    loginout();
                    break;
                case "com.diaoyu365.user.profile":
                    checkLogin();
                    break;
                // Redraws only the figures, without switching panels or touching badges.
                case "com.diaoyu365.user.update":
                    showUserInfo();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any broadcast on the notice change action redraws the badges from Global.data.notice; the
     * intent's contents are never read.
     */
    class NoticeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNoticeStatus();
        }
    }
}
