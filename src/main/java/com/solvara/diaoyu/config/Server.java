/*
 * Holds the server endpoints the app calls, each as a public static final String that is a
 * complete HTTPS URL; the class has no methods and no mutable state, so callers only read these
 * fields. Every URL spells out the same host and api path prefix in full rather than joining a
 * shared base, so pointing the app at another server means editing each field, and any field left
 * unchanged keeps its requests on the old host. Because each field is a compile-time constant,
 * javac copies its value into every class that reads it, so a changed URL takes effect only once
 * those classes are recompiled too. The Chinese comments each label the field or run of fields
 * directly below them.
 */
package com.solvara.diaoyu.config;

/**
 * No constructor is declared, so Java adds a public no-argument one; an instance carries nothing,
 * since every member is static.
 */
public class Server {
    /**
     * Each value is already an absolute URL, so callers use it as is; nothing in this class adds a
     * base, query string or parameters to it.
     */
    public static final String INDEX = "https://www.app-server.example/api/index.html";
    //index 界面icon
    public static final String INDEX_ICON = "https://www.app-server.example/api/stats/indexIcon.html";
    /**
     * INDEX_NOTIFY sits in the index folder, the same folder as SEARCH, LOCAL_PLAZA and most
     * entries from LIVE_INDEX on, whereas INDEX above is a single page directly under the api
     * path.
     */
    public static final String INDEX_NOTIFY = "https://www.app-server.example/api/index/notify.html";
    //发送位置数据
    public static final String POSITION_SEND_TO_SERVER = "https://www.app-server.example/api/stats/Positions.html";
    //获取本地数据
    public static final String LOCAL_DATA_GET = "https://www.app-server.example/api/stats/local.html";
    //首页广告
    public static final String INDEX_AD = "https://www.app-server.example/api/ad.html";
    //图片上传地址
    public static final String IMAGE_UPLOAD_URL = "https://www.app-server.example/api/upload.html";
    //文章分类列表
    public static final String ARTICLE_CATE_LIST = "https://www.app-server.example/api/article/alist.html";
    //文章列表信息
    public static final String ARTICLE_LIST = "https://www.app-server.example/api/article.html";
    //版本更新
    public static final String VERSION = "https://www.app-server.example/api/stats/version.html";
    //用户登陆
    public static final String USER_LOGIN = "https://www.app-server.example/api/login.html";
    //注册
    public static final String USER_REGISTER = "https://www.app-server.example/api/reg.html";
    //用户更新接口
    public static final String USER_UPDATE = "https://www.app-server.example/api/user/setUserInfo.html";
    //获取验证码
    public static final String CAPTCHA_CODE = "https://www.app-server.example/api/captcha/send.html";
    //用户绑定手机号
    public static final String USER_BIND_MOBILE = "https://www.app-server.example/api/user/bindTel.html";
    //忘记密码
    public static final String USER_FORGET_PASSWD = "https://www.app-server.example/api/user/updatePwd.html";
    //添加收藏
    public static final String FAVORITE_ADD = "https://www.app-server.example/api/fav/add.html";
    //获取收藏列表
    public static final String USER_FAV = "https://www.app-server.example/api/fav/my.html";
    //用户首页
    public static final String USER_HOME = "https://www.app-server.example/api/user/getUserInfo.html";
    //签到
    public static final String USER_SIGN = "https://www.app-server.example/api/qiandao.html";
    //获取消息数字
    public static final String NOTICE_MESSAGE = "https://www.app-server.example/api/user/getMessageNum.html";
    //消息列表
    public static final String MESSAGE_LIST = "https://www.app-server.example/api/user/messageList.html";
    //已读消息
    public static final String NOTICE_READ = "https://www.app-server.example/api/notice/readNotice.html";
    //签到情况
    public static final String USER_SIGN_STATUS = "https://www.app-server.example/api/qiandao/getStatus.html";
    //钓点列表
    public static final String DIAO_DIAN_LIST = "https://www.app-server.example/api/diaodian.html";
    /**
     * DIAO_YOU_NEARY points into the friend folder, not the diaodian folder of the line above; the
     * 钓点列表 comment labels DIAO_DIAN_LIST only.
     */
    public static final String DIAO_YOU_NEARY = "https://www.app-server.example/api/friend/getFriendSide.html";
    //意见反馈
    public static final String FEEDBACK = "https://www.app-server.example/api/feedback/add.html";
    //关注/取消关注
    public static final String FOLLOW_ADD = "https://www.app-server.example/api/follow/add.html";
    /**
     * FOLLOW_DEL is the second half of the pair labelled 关注/取消关注 above, differing from FOLLOW_ADD
     * only in its last path segment.
     */
    public static final String FOLLOW_DEL = "https://www.app-server.example/api/follow/del.html";
    //粉丝/关注列表
    public static final String USER_FANS_AND_FOLLOE = "https://www.app-server.example/api/follow/getFriendList.html";
    //任务相关
    public static final String TASK_LIST = "https://www.app-server.example/api/user/taskList.html";
    /**
     * TASK_GET_REWARD shares the user folder with TASK_LIST and maps to the finishTask page.
     */
    public static final String TASK_GET_REWARD = "https://www.app-server.example/api/user/finishTask.html";
    //天气相关
    public static final String WEATHER_GET_PIC = "https://www.app-server.example/api/weather/getPic.html";
    /**
     * WEATHER_SIMPLE and WEATHER_FULL share the weather folder with WEATHER_GET_PIC and differ
     * only in the final page name, index versus getday.
     */
    public static final String WEATHER_SIMPLE = "https://www.app-server.example/api/weather/index.html";
    public static final String WEATHER_FULL = "https://www.app-server.example/api/weather/getday.html";
    /**
     * LOCAL_PLAZA sits under the weather label but points back into the index folder, at a page
     * named piazza.
     */
    public static final String LOCAL_PLAZA = "https://www.app-server.example/api/index/piazza.html";
    //会员专区
    public static final String STAR_USER_LIST = "https://www.app-server.example/api/user/starUser.html";
    //搜索
    public static final String SEARCH = "https://www.app-server.example/api/index/search.html";
    //商城
    public static final String MALL_INDEX = "https://www.app-server.example/api/mall/index.html";
    /**
     * The mall entries from here down to MALL_CART_LIST carry no labels of their own; all of them
     * point into the mall folder, each at its own page.
     */
    public static final String MALL_PRODUCT_CATE = "https://www.app-server.example/api/mall/category.html";
    public static final String MALL_PRODUCT_LIST = "https://www.app-server.example/api/mall/productList.html";
    public static final String MALL_PRODUCT_DETAIL = "https://www.app-server.example/api/mall/product.html";
    public static final String MALL_ORDER_LIST = "https://www.app-server.example/api/mall/orderList.html";
    public static final String MALL_ORDER_DETAIL = "https://www.app-server.example/api/mall/order.html";
    /**
     * Increasing, decreasing and adding to the cart are three separate pages, incCart, subCart and
     * addCart, so each kind of change goes out as its own request.
     */
    public static final String MALL_CART_INC = "https://www.app-server.example/api/mall/incCart.html";
    public static final String MALL_CART_SUB = "https://www.app-server.example/api/mall/subCart.html";
    public static final String MALL_CART_ADD = "https://www.app-server.example/api/mall/addCart.html";
    /**
     * The 商城购物车 label below sits above MALL_CART_DEL only, yet this entry and the three above it
     * point at cart pages too.
     */
    public static final String MALL_CART_LIST = "https://www.app-server.example/api/mall/cart.html";
    //商城购物车
    public static final String MALL_CART_DEL = "https://www.app-server.example/api/mall/delCart.html";
    /**
     * MALL_CREATE_ORDER leaves the mall folder for the goods folder and maps to createGoodOrder,
     * not the createOrder page of CREATE_ORDER, so swapping the two sends the request to a
     * different endpoint.
     */
    public static final String MALL_CREATE_ORDER = "https://www.app-server.example/api/goods/createGoodOrder.html";
    //商城领取优惠券
    public static final String MALL_COUPON_RECEIVE = "https://www.app-server.example/api/mall/receiveCoupon.html";
    /**
     * MALL_COUPON_LIST sits under the 领取 label but points at the coupon page, separate from
     * receiveCoupon and userCoupon.
     */
    public static final String MALL_COUPON_LIST = "https://www.app-server.example/api/mall/coupon.html";
    //商城用户优惠券
    public static final String MALL_COUPON_USER = "https://www.app-server.example/api/mall/userCoupon.html";
    //商城限时购买
    public static final String MALL_BUY_LIMIT = "https://www.app-server.example/api/mall/buyLimit.html";
    //商城发起退款申请
    public static final String MALL_ORDER_REFUND = "https://www.app-server.example/api/mall/applyRefund.html";
    //商城确认收货
    public static final String MALL_ORDER_RECEIVE = "https://www.app-server.example/api/mall/recieverGood.html";
    //商城订单取消
    public static final String MALL_ORDER_CANCEL = "https://www.app-server.example/api/mall/cancelGoodOrder.html";
    //商城使用可用优惠券
    public static final String MALL_COUPON_CAN_USE = "https://www.app-server.example/api/mall/canUseCoupon.html";
    //夺宝
    public static final String DUOBAO_DETAIL = "https://www.app-server.example/api/business/lotteryDetail.html";
    /**
     * Both DUOBAO entries point into the business folder, at the lotteryDetail and lottery pages.
     */
    public static final String DUOBAO_INDEX = "https://www.app-server.example/api/business/lottery.html";
    //交易
    public static final String CHECK_ORDER = "https://www.app-server.example/api/goods/checkOrder.html";
    /**
     * CHECK_ORDER and CREATE_ORDER share the goods folder with MALL_CREATE_ORDER and
     * LIVE_RECHARGE_LIST.
     */
    public static final String CREATE_ORDER = "https://www.app-server.example/api/goods/createOrder.html";
    //发送消息
    public static final String MESSAGE_SEND = "https://www.app-server.example/api/message/add.html";
    /**
     * MESSAGE_CURR_MESSAGE and MESSAGE_TIME_GET join MESSAGE_SEND in the message folder, apart
     * from MESSAGE_LIST and NOTICE_MESSAGE, which point into the user folder.
     */
    public static final String MESSAGE_CURR_MESSAGE = "https://www.app-server.example/api/message/getLimitMessage.html";
    public static final String MESSAGE_TIME_GET = "https://www.app-server.example/api/message/getMessage.html";
    //钓点添加
    public static final String DIAO_DIAN_ADD = "https://www.app-server.example/api/diaodian/add.html";
    //钓点详情
    public static final String DIAO_DIAN_DETAIL = "https://www.app-server.example/api/diaodian/detail.html";
    //钓点回复列表
    public static final String REPLY_LIST = "https://www.app-server.example/api/diaodian/replylist.html";

    //钓店添加
    public static final String STORE_ADD = "https://www.app-server.example/api/store/add.html";
    //钓店列表
    public static final String STORE_LIST = "https://www.app-server.example/api/store.html";
    /**
     * STORE_DETAIL shares the store folder with STORE_ADD, while STORE_LIST is a single page
     * directly under the api path.
     */
    public static final String STORE_DETAIL = "https://www.app-server.example/api/store/detail.html";
    //视频列表
    public static final String VIDEO_INDEX = "https://www.app-server.example/api/video/index.html";
    public static final String VIDEO_BANNER = "https://www.app-server.example/api/video/banner.html";
    /**
     * VIDEO_INDEX_LIST points at videoIndex, not the index page of VIDEO_INDEX, so the two are
     * separate endpoints in the same video folder.
     */
    public static final String VIDEO_INDEX_LIST = "https://www.app-server.example/api/video/videoIndex.html";
    /**
     * VIDEO_CATE and VIDEO_CATEGORY_LIST are likewise distinct pages, category versus
     * categoryList.
     */
    public static final String VIDEO_CATE = "https://www.app-server.example/api/video/category.html";
    public static final String VIDEO_CATEGORY_LIST = "https://www.app-server.example/api/video/categoryList.html";
    public static final String VIDEO_DETAIL = "https://www.app-server.example/api/video/detail.html";
    public static final String VIDEO_CHANGE_LIST = "https://www.app-server.example/api/video/changeList.html";
    //论坛列表
    public static final String FORUM_INDEX = "https://www.app-server.example/api/feed.html";
    /**
     * The forum entries point into the feed folder, not a folder named forum; FORUM_INDEX above is
     * the feed page directly under the api path.
     */
    public static final String FORUM_DETAIL = "https://www.app-server.example/api/feed/detail.html";
    public static final String FORUM_FAVORITE = "https://www.app-server.example/api/feed/toggleFavThread.html";
    public static final String FORUM_REPLY = "https://www.app-server.example/api/feed/reply.html";
    public static final String FORUM_LIKE = "https://www.app-server.example/api/feed/addLike.html";
    public static final String FORUM_MOVE = "https://www.app-server.example/api/feed/moveCate.html";
    public static final String FORUM_DEL = "https://www.app-server.example/api/feed/setDelete.html";
    /**
     * FORUM_POST_DEL and FORUM_DEL map to different pages, applyDelPost and setDelete, so using
     * one in place of the other reaches another endpoint.
     */
    public static final String FORUM_POST_DEL = "https://www.app-server.example/api/feed/applyDelPost.html";
    public static final String FORUM_ADD = "https://www.app-server.example/api/feed/add.html";
    public static final String USER_FORUM = "https://www.app-server.example/api/feed/userfeed.html";
    public static final String FORUM_CATEGORY = "https://www.app-server.example/api/feed/category.html";
    public static final String FORUM_ELITE = "https://www.app-server.example/api/feed/setScream.html";
    /**
     * FORUM_REWARD is the one forum-named entry outside the feed folder; it points into the
     * auction folder.
     */
    public static final String FORUM_REWARD = "https://www.app-server.example/api/auction/reward.html";
    //通讯录
    public static final String USER_FRIEND_LIST = "https://www.app-server.example/api/feed/friendIndex.html";
    //收货地址
    public static final String USER_ADDRESS = "https://www.app-server.example/api/user/address.html";
    /**
     * The address add, edit and delete entries share the user folder with USER_ADDRESS, each at
     * its own page.
     */
    public static final String USER_ADDRESS_ADD = "https://www.app-server.example/api/user/addAddress.html";
    public static final String USER_ADDRESS_EDIT = "https://www.app-server.example/api/user/updateAddress.html";
    public static final String USER_ADDRESS_DEL = "https://www.app-server.example/api/user/delAddress.html";
    //直播相关
    public static final String LIVE_INDEX = "https://www.app-server.example/api/index/liveIndex.html";
    public static final String LIVE_DETAIL = "https://www.app-server.example/api/index/liveDetail.html";
    /**
     * USER_RANK_LIST sits among the live entries and, like most of them, points into the index
     * folder.
     */
    public static final String USER_RANK_LIST = "https://www.app-server.example/api/index/userRank.html";
    public static final String LIVE_LIST = "https://www.app-server.example/api/index/liveList.html";
    public static final String LIVE_RANK = "https://www.app-server.example/api/index/liveRank.html";
    public static final String LIVE_SEND_GIFT = "https://www.app-server.example/api/index/sendGift.html";
    public static final String LIVE_SEND_CHAT = "https://www.app-server.example/api/index/sendLiveChat.html";
    /**
     * LIVE_RECHARGE_LIST is the one live-named entry outside the index folder; it points into the
     * goods folder.
     */
    public static final String LIVE_RECHARGE_LIST = "https://www.app-server.example/api/goods/rechargeList.html";
    public static final String LIVE_GIFT_LIST = "https://www.app-server.example/api/index/giftList.html";
    public static final String LIVE_TICK = "https://www.app-server.example/api/index/liveTick.html";
    public static final String LIVE_EXIT_ROOM = "https://www.app-server.example/api/index/exitLiveRoom.html";
    public static final String LIVE_CREATE = "https://www.app-server.example/api/index/createLive.html";
    public static final String LIVE_CLOSE = "https://www.app-server.example/api/index/closeLive.html";
    public static final String LIVE_DOING = "https://www.app-server.example/api/index/getDoingLive.html";
    public static final String LIVE_PAST = "https://www.app-server.example/api/index/getPastLive.html";
    public static final String LIVE_USER = "https://www.app-server.example/api/index/userLive.html";
    /**
     * UPLOAD_TOKEN is separate from IMAGE_UPLOAD_URL near the top, which points at the upload page
     * directly under the api path rather than into the index folder.
     */
    public static final String UPLOAD_TOKEN = "https://www.app-server.example/api/index/uploadToken.html";
    /**
     * THREAD_REPORT is a report page in the index folder, unlike the forum entries, which point
     * into the feed folder.
     */
    public static final String THREAD_REPORT = "https://www.app-server.example/api/index/report.html";
}
