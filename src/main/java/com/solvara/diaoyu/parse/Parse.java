/*
 * Converts org.json objects into the app's model objects: users, forum posts, replies, fishing
 * spots, stores, articles, weather, videos, live streams, gifts, lottery rounds, addresses,
 * products, carts, orders and coupons. Most public methods locate an array by key, loop over it
 * and delegate each element to a private or public per-item parser. The per-item parsers throw
 * JSONException so that the enclosing list method decides what to do: usually print the trace and
 * return whatever was collected before the failure. Two methods, parseAd(JSONObject) and
 * parseForumCategory, also write their results into the shared Global.data holder instead of
 * returning them.
 */
package com.solvara.diaoyu.parse;

import android.util.Log;

import com.solvara.diaoyu.collect.ArticleCollect;
import com.solvara.diaoyu.collect.DiaoDianCollect;
import com.solvara.diaoyu.collect.ForumCateCollect;
import com.solvara.diaoyu.collect.MessageCollect;
import com.solvara.diaoyu.collect.StoreCollect;
import com.solvara.diaoyu.collect.ad.AdCollect;
import com.solvara.diaoyu.collect.ad.AdCollectItem;
import com.solvara.diaoyu.collect.article.ArticleCollectItem;
import com.solvara.diaoyu.collect.duobao.DuobaoCollectItem;
import com.solvara.diaoyu.collect.duobao.DuobaoLogCollectItem;
import com.solvara.diaoyu.collect.forum.ForumCollect;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.collect.item.DiaoDianCollectItem;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.collect.item.GiftCollectItem;
import com.solvara.diaoyu.collect.item.IndexIconCollectItem;
import com.solvara.diaoyu.collect.item.StoreCollectItem;
import com.solvara.diaoyu.collect.live.ChatCollectItem;
import com.solvara.diaoyu.collect.live.GiftRecordCollectItem;
import com.solvara.diaoyu.collect.live.LiveCateItem;
import com.solvara.diaoyu.collect.live.LiveCateListItem;
import com.solvara.diaoyu.collect.live.LiveCollect;
import com.solvara.diaoyu.collect.live.LiveCollectItem;
import com.solvara.diaoyu.collect.live.LiveRechargeCollectItem;
import com.solvara.diaoyu.collect.live.LiveWatchCollectItem;
import com.solvara.diaoyu.collect.message.LikeItem;
import com.solvara.diaoyu.collect.message.MessageCollectItem;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.collect.order.CartCollectItem;
import com.solvara.diaoyu.collect.order.CouponCollectItem;
import com.solvara.diaoyu.collect.order.CouponUserCollectItem;
import com.solvara.diaoyu.collect.order.OrderCollectItem;
import com.solvara.diaoyu.collect.order.OrderDetailCollectItem;
import com.solvara.diaoyu.collect.order.OrderExpressDescCollectItem;
import com.solvara.diaoyu.collect.product.ProductCateCollectItem;
import com.solvara.diaoyu.collect.product.ProductCollectItem;
import com.solvara.diaoyu.collect.product.ProductDetailCollectItem;
import com.solvara.diaoyu.collect.product.ProductRecommendCollect;
import com.solvara.diaoyu.collect.sale.BuylimitCollectItem;
import com.solvara.diaoyu.collect.user.Notice;
import com.solvara.diaoyu.collect.user.TaskCollectItem;
import com.solvara.diaoyu.collect.user.TaskRewardCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserAddressCollectItem;
import com.solvara.diaoyu.collect.user.UserCollect;
import com.solvara.diaoyu.collect.user.UserFriendCollectItem;
import com.solvara.diaoyu.collect.user.UserRankCollectItem;
import com.solvara.diaoyu.collect.video.VideoCateItem;
import com.solvara.diaoyu.collect.video.VideoCateListItem;
import com.solvara.diaoyu.collect.video.VideoCollectItem;
import com.solvara.diaoyu.collect.weather.WeacherCollect;
import com.solvara.diaoyu.collect.weather.WeatherCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.util.DateUtil;
import com.solvara.diaoyu.view.item.message.ChatMsgEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless static helpers; the only shared state they touch is Global.data, and parseUser writes
 * into the JSONObject it is given.
 */
public class Parse {

    /**
     * Reads the nested "user" object and builds a User from it with avatar override on. Returns
     * null only when "user" is missing or not an object. Field-level errors inside parseUser are
     * caught there, so they still yield a non-null, partly filled User.
     */
    public static User parseUserInitData( JSONObject jo ) {
        User user = new User();
        try {
            JSONObject userJson = jo.getJSONObject("user");
            user = parseUser(userJson);
        }catch ( JSONException e) {
            e.printStackTrace();
            // The User created above is discarded, so callers can tell a missing "user" block
            // apart from an incomplete one by checking for null.
            user = null;
        }
        return user;
    }

    /**
     * Reads the counter block under "sta". If any key is missing, the assignment below never
     * happens, and the caller gets a fresh Notice with its default fields rather than a partly
     * filled one.
     */
    public static Notice parseNoticeOnly( JSONObject result ) {
        Notice notice = new Notice();
        try {
            JSONObject jsonObject = result.getJSONObject("sta");
            notice = parseNotice(jsonObject);
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return notice;
    }

    /**
     * All four counters are required; a missing one throws and is handled by parseNoticeOnly.
     */
    private static Notice parseNotice(JSONObject jsonObject) throws JSONException{
        Notice notice = new Notice();
        notice.messageNum = jsonObject.getInt("message_num");
        // The reply count is read from the key "replay_num", not "reply_num".
        notice.replyNum = jsonObject.getInt("replay_num");
        notice.likeNum = jsonObject.getInt("like_num");
        notice.fansNum = jsonObject.getInt("new_fans");
        return notice;
    }

    /**
     * Builds the whole advert collection locally and publishes it to Global.data only after every
     * entry has parsed. A failure anywhere leaves the previously stored Global.data.adCollect
     * untouched, rather than replacing it with a partial list.
     */
    public static void parseAd(JSONObject ADObj) {
        try {
            JSONArray adList = ADObj.getJSONArray("adlist");
            AdCollect adCollect = new AdCollect();
            for( int i = 0; i < adList.length(); i++ ) {
                JSONObject adItem = adList.getJSONObject(i);
                adCollect.addItem(parseAdItem(adItem));
            }
            // Assigned only after the loop completes, so readers of Global.data never see a
            // half-filled collection from this call.
            Global.data.adCollect = adCollect;
        } catch ( JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the adverts under the given key instead of storing them globally. On a parse error,
     * the entries added before the bad one are kept and returned; a missing key yields an empty
     * list.
     */
    public static ArrayList<AdCollectItem> parseAd( JSONObject ADObj, String key ) {
        ArrayList<AdCollectItem> arrList = new ArrayList<AdCollectItem>();
        try {
            JSONArray adList = ADObj.getJSONArray(key);
            for( int i = 0; i < adList.length(); i++ ) {
                JSONObject adItem = adList.getJSONObject(i);
                arrList.add(parseAdItem(adItem));
            }
        } catch ( JSONException e) {
            e.printStackTrace();
        }
        return arrList;
    }

    /**
     * title, pic and url are required. tid defaults to 0 and type defaults to "1" when absent.
     */
    private static AdCollectItem parseAdItem(JSONObject item) throws JSONException{
        AdCollectItem adItem = new AdCollectItem();
        adItem.tid = item.has("tid")?item.getInt("tid"):0;
        adItem.title = item.getString("title");
        adItem.pic = item.getString("pic");
        adItem.url = item.getString("url");
        adItem.type = item.has("type")?item.getString("type"):"1";
        // Forces type "2" whenever "gold" occurs in the url past its first character, overriding
        // any type sent in the data. For example, url "/mall/gold/3" has "gold" at index 6, so
        // type becomes "2" even if the JSON said "1".
        if(item.getString("url").indexOf("gold")>0) {
            adItem.type = "2";
        }
        return adItem;
    }

    /**
     * Parses the icon entries under the key. A bad entry stops the loop, and the icons before it
     * are still returned.
     */
    public static ArrayList<IndexIconCollectItem> parseIndexIconList( JSONObject jsonObject, String key ) {
        ArrayList<IndexIconCollectItem> arr = new ArrayList<IndexIconCollectItem>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for( int i = 0; i < jsonArray.length(); i++ ) {
                arr.add(parseIndexIconItem(jsonArray.getJSONObject(i)));
            }
        }catch(JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Every one of the seven fields is required; a missing key throws and ends the caller's loop
     * at this entry.
     */
    private static IndexIconCollectItem parseIndexIconItem(JSONObject jsonObject) throws JSONException {
        IndexIconCollectItem item = new IndexIconCollectItem();
        item.id = jsonObject.getInt("id");
        item.title = jsonObject.getString("title");
        item.pic = jsonObject.getString("pic");
        item.type = jsonObject.getInt("type");
        item.tid = jsonObject.getInt("tid");
        item.url = jsonObject.getString("url");
        item.tag = jsonObject.getString("tag");
        return item;
    }

    /**
     * Replaces Global.data.forumCateCollect with the categories from "list", then appends the
     * "spe_list" entries to that same global object. The order matters: the special entries are
     * added only after the global reference points at the new collection.
     */
    public static void parseForumCategory(JSONObject cateObj) {
        try {
            ForumCateCollect forumCateCollect = new ForumCateCollect();
            JSONArray forumCateList = cateObj.getJSONArray("list");
            for( int i = 0; i < forumCateList.length(); i++ ) {
                JSONObject cate = forumCateList.getJSONObject(i);
                forumCateCollect.addForumCate(parseForumCateItem(cate));
            }
            // Published before "spe_list" is read. If "spe_list" is missing or bad, the global
            // collection already holds the regular categories but has no special ones, or only
            // those parsed before the failure.
            Global.data.forumCateCollect = forumCateCollect;

            // The variable is reused for the second array; these entries go through
            // addForumCateSpe on the global object, not the local one.
            forumCateList = cateObj.getJSONArray("spe_list");
            for( int i = 0; i < forumCateList.length(); i++ ) {
                JSONObject cate = forumCateList.getJSONObject(i);
                Global.data.forumCateCollect.addForumCateSpe(parseForumCateItem(cate));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps "desc" to describe and "day_num" to postNum, the latter kept as a string. All five keys
     * are required.
     */
    private static ForumCateCollectItem parseForumCateItem(JSONObject cate) throws JSONException{
        ForumCateCollectItem forumCateCollectItem = new ForumCateCollectItem();
        forumCateCollectItem.cateId = cate.getInt("id");
        forumCateCollectItem.title = cate.getString("title");
        forumCateCollectItem.describe = cate.getString("desc");
        forumCateCollectItem.postNum = cate.getString("day_num");
        forumCateCollectItem.icon = cate.getString("icon");
        return forumCateCollectItem;
    }

    /**
     * Parses posts under the fixed key "postlist". It returns the posts parsed before any failure.
     */
    public static ForumCollect parseForum( JSONObject result ) {
        ForumCollect forumCollect = new ForumCollect();
        try {
            JSONArray postList = result.getJSONArray("postlist");
            for( int i = 0; i < postList.length(); i++ ) {
                JSONObject post = postList.getJSONObject(i);
                forumCollect.addList(parseForumItem(post));
            }
        }catch ( JSONException e) {
            e.printStackTrace();
        }
        return forumCollect;
    }

    /**
     * Same as the single-argument form, but the caller names the array key.
     */
    public static ForumCollect parseForum(JSONObject result, String key) {
        ForumCollect forumCollect = new ForumCollect();
        try {
            JSONArray postList = result.getJSONArray(key);
            for( int i = 0; i < postList.length(); i++ ) {
                JSONObject post = postList.getJSONObject(i);
                forumCollect.addList(parseForumItem(post));
            }
        }catch ( JSONException e) {
            e.printStackTrace();
        }
        return forumCollect;
    }

    /**
     * Same loop for a caller that already holds the post array.
     */
    public static ForumCollect parseForum(JSONArray array) {
        ForumCollect forumCollect = new ForumCollect();
        try {
            for(int i=0;i<array.length();i++) {
                JSONObject post = array.getJSONObject(i);
                forumCollect.addList(parseForumItem(post));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return forumCollect;
    }

    /**
     * Public and throwing, so callers such as parseUserFriendList can reuse it inside their own
     * error handling. Only "id", "uid" and "title" are required; every other field has a default.
     * Nested pictures, replies and likers are parsed only when their keys are present.
     */
    public static ForumCollectItem parseForumItem(JSONObject post) throws JSONException {
        ForumCollectItem forumCollectItem = new ForumCollectItem();
        forumCollectItem.tid = post.getInt("id");
        forumCollectItem.uid = post.getInt("uid");
        forumCollectItem.nickname = post.has("nickname") ? post.getString("nickname") : "";
        forumCollectItem.avatar = post.has("avatar") ? post.getString("avatar") : "";
        forumCollectItem.title = post.getString("title");
        forumCollectItem.content = post.has("content")?post.getString("content"):"";
        forumCollectItem.time = post.has("time")?post.getString("time"):"";
        // A post without "flag" gets the fixed label string shown here as its flag, not an empty
        // string.
        forumCollectItem.flag = post.has("flag")?post.getString("flag"):"置顶";
        forumCollectItem.cateId = post.has("catid")?post.getInt("catid"):0;
        forumCollectItem.cateTitle = post.has("cat_name")?post.getString("cat_name"):"";
        forumCollectItem.postNum = post.has("post_num")?post.getInt("post_num"):0;
        forumCollectItem.likeNum = post.has("goodusernum")?post.getInt("goodusernum"):0;
        forumCollectItem.readNum = post.has("click_num")?post.getInt("click_num"):0;
        forumCollectItem.city = post.has("city")?post.getString("city"):"";
        // Starts false and changes only in the "pictures" branch below, so a post without that key
        // never reports images.
        forumCollectItem.hasImage = false;
        forumCollectItem.eliteLevel = post.has("is_cream")?post.getInt("is_cream"):0;
        forumCollectItem.imageTotalNum = post.has("pictures_num")?post.getInt("pictures_num"):0;
        // Any positive "recommended" value counts as liked; 0, negative or absent means not liked.
        forumCollectItem.isLike = post.has("recommended")?post.getInt("recommended")>0:false;
        forumCollectItem.videoUrl = post.has("video")?post.getString("video"):"";
        // canPostDel follows the same rule: true only for a positive "post_del".
        forumCollectItem.canPostDel = post.has("post_del")?post.getInt("post_del")>0:false;
        forumCollectItem.pondId = post.has("pond_id")?post.getInt("pond_id"):0;
        forumCollectItem.score = post.has("score")?post.getInt("score"):0;
        forumCollectItem.isBanZhu = post.has("is_banzhu")?post.getInt("is_banzhu"):0;
        forumCollectItem.level = post.has("level")?post.getInt("level"):1;
        if (post.has("pictures")) {
            JSONArray imageList = post.getJSONArray("pictures");
            for ( int j = 0; j < imageList.length(); j++ ) {
                forumCollectItem.addImg(imageList.getString(j));
            }
            // Set from the list actually built, so an empty "pictures" array leaves hasImage false
            // even though the key exists.
            forumCollectItem.hasImage = forumCollectItem.getImageList().size() > 0;
        }
        if (post.has("reply_list")) {
            JSONArray replyList = post.getJSONArray("reply_list");
            for ( int j = 0; j < replyList.length(); j++ ) {
                // Replies use the same item parser as the reply notices, so a reply without "id"
                // throws and aborts the whole post.
                forumCollectItem.addReply(parseUserReplyItem(replyList.getJSONObject(j)));
            }
        }
        if (post.has("like_list")) {
            JSONArray likeList = post.getJSONArray("like_list");
            for ( int j = 0; j < likeList.length(); j++ ) {
                // Each liker goes through parseUser with avatar override, which writes "avatar"
                // into that nested JSON object when it has "pic".
                forumCollectItem.addLike(parseUser(likeList.getJSONObject(j)));
            }
        }
        return forumCollectItem;
    }

    /**
     * Wraps each element of the named array in a UserCollect. parseUser swallows its own field
     * errors, so only a non-object element or a missing key ends this loop early.
     */
    public static UserCollect parseUserCollect( JSONObject jsonObject, String key ) {
        UserCollect userCollect = new UserCollect();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for( int i = 0; i < jsonArray.length(); i++ ) {
                userCollect.addUser(parseUser(jsonArray.getJSONObject(i)));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return userCollect;
    }

    /**
     * Same as parseUserCollect but returns a plain list. A missing key gives an empty list, which
     * callers such as parseUserFriendList rely on.
     */
    public static ArrayList<User> parseUserList( JSONObject jsonObject, String key ) {
        ArrayList<User> userArrayList = new ArrayList<User>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for( int i = 0; i < jsonArray.length(); i++ ) {
                userArrayList.add(parseUser(jsonArray.getJSONObject(i)));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return userArrayList;
    }

    /**
     * Defaults to copying "pic" over "avatar"; use the two-argument form when "pic" means
     * something else in the same object.
     */
    public static User parseUser( JSONObject jsonObject) {
        return parseUser(jsonObject,true);
    }

    /**
     * Fills fields in order and stops at the first JSONException. The fields already set are kept
     * and the rest keep their User defaults. For example, an object with "uid" and "nickname" but
     * neither "avatar" nor "pic" returns a User with uid, nickname and level set, and nothing
     * after them.
     */
    public static User parseUser( JSONObject jsonObject, boolean overrPic ) {
        User user = new User();
        try {
            // Required: without "uid" the exception fires before any field is set, and the
            // returned User is entirely default.
            user.uid = jsonObject.getInt("uid");
            user.nickname = jsonObject.has("nickname")?jsonObject.getString("nickname"):"";
            user.level = jsonObject.has("level")?jsonObject.getInt("level"):0;

            // When requested, the pic field replaces the avatar field
            if (overrPic && jsonObject.has("pic")) {
                String tmpAvatar = jsonObject.getString("pic");
                // This writes into the caller's JSONObject. Anything that later reads "avatar"
                // from the same object, including a second parseUser call, sees the "pic" value.
                jsonObject.put("avatar", tmpAvatar);
            }

            // Required unless "pic" was copied in above; it is the first field whose absence cuts
            // the parse short.
            user.avatar = jsonObject.getString("avatar");
            user.postNum = jsonObject.has("post_num")?jsonObject.getInt("post_num"):0;
            // Fan count comes from "funs_num".
            user.fansNum = jsonObject.has("funs_num")?jsonObject.getInt("funs_num"):0;
            // likeNum is taken from "follow_num", the count of users this user follows.
            user.likeNum = jsonObject.has("follow_num")?jsonObject.getInt("follow_num"):0;
            user.sex = jsonObject.has("sex")?jsonObject.getString("sex"):"0";
            user.coin = jsonObject.has("coin")?jsonObject.getString("coin"):"0";
            user.score = jsonObject.has("scores")?jsonObject.getString("scores"):"0";
            user.dayCoin = jsonObject.has("day_coin")?jsonObject.getString("day_coin"):"0";
            user.mobile = jsonObject.has("telphone")?jsonObject.getString("telphone"):"";
            user.followType = jsonObject.has("is_follow")?jsonObject.getInt("is_follow"):0;

            // "is_follow" wins when it is non-zero. Only a missing or zero "is_follow" falls back
            // to "follow_type", and that defaults to 0 when also absent.
            if( user.followType == 0 ) {
                user.followType = jsonObject.has("follow_type")?jsonObject.getInt("follow_type"):0;
            }


            user.distance = jsonObject.has("distance")?jsonObject.getString("distance"):"";
            user.time = jsonObject.has("timespan")?jsonObject.getString("timespan"):"";
            user.reUid = jsonObject.has("re_uid")?jsonObject.getInt("re_uid"):0;
            user.localProvince = jsonObject.has("province")?jsonObject.getString("province"):"";
            user.localCity = jsonObject.has("city")?jsonObject.getString("city"):"";
            user.localDistrice = jsonObject.has("district")?jsonObject.getString("district"):"";
            user.fishingWay = jsonObject.has("fishing_way")?jsonObject.getString("fishing_way"):"";
            user.fishingAge = jsonObject.has("fishing_age")?jsonObject.getString("fishing_age"):"";
            user.encryptCode = jsonObject.has("encrypt_code")?jsonObject.getString("encrypt_code"):"";
            // The bind flags are true only for the exact string "1"; any other value, including
            // "true", gives false.
            user.bindQQ = jsonObject.has("bind_qq")?jsonObject.getString("bind_qq").equals("1"):false;
            user.bindWX = jsonObject.has("bind_wx")?jsonObject.getString("bind_wx").equals("1"):false;
            user.verifyStatus = jsonObject.has("verify_status")?jsonObject.getInt("verify_status"):0;
            // Coin amounts are read as long, so values beyond the int range are kept.
            user.liveCoin = jsonObject.has("live_coin")?jsonObject.getLong("live_coin"):0;
            user.incomeCoin = jsonObject.has("income_coin")?jsonObject.getLong("income_coin"):0;
            user.incomeCoinTotal = jsonObject.has("income_coin_total")?jsonObject.getLong("income_coin_total"):0;
            user.expendCoin = jsonObject.has("expend_coin")?jsonObject.getLong("expend_coin"):0;
            // cash arrives as a string and is parsed to float. A non-numeric string throws
            // NumberFormatException, which the JSONException handler below does not catch, so it
            // propagates to the caller.
            user.cash = jsonObject.has("cash")?Float.parseFloat(jsonObject.getString("cash")):0;
            user.agentId = jsonObject.has("buid")?jsonObject.getInt("buid"):0;
        } catch ( JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Reads the "fans" array. The catch block is empty, so a failure is silent and returns the
     * users parsed so far.
     */
    public static UserCollect parseUserFans( JSONObject jsonObject ) {
        UserCollect userCollect = new UserCollect();
        try {
            JSONArray userArr = jsonObject.getJSONArray("fans");
            for ( int i = 0; i < userArr.length(); i++ ) {
                userCollect.addUser(parseUser(userArr.getJSONObject(i)));
            }
        }catch ( JSONException e ) {

        }
        return userCollect;
    }

    /**
     * Reads the "follow" array. In each entry, the followed user's id is in "fuid", not "uid".
     */
    public static UserCollect parseUserLike( JSONObject jsonObject ) {
        UserCollect userCollect = new UserCollect();
        try {
            JSONArray userArr = jsonObject.getJSONArray("follow");
            for ( int i = 0; i < userArr.length(); i++ ) {
                User user = parseUser(userArr.getJSONObject(i));
                // Overwrites the uid that parseUser set from "uid". If "fuid" is missing, the loop
                // ends before this user is added, and the failure is silent.
                user.uid = userArr.getJSONObject(i).getInt("fuid");
                userCollect.addUser(user);
            }
        }catch ( JSONException e ) {

        }
        return userCollect;
    }

    /**
     * Builds the conversation list from the "message" array, keeping the entries parsed before any
     * failure.
     */
    public static MessageCollect parseUserMessage( JSONObject jsonObject ) {
        MessageCollect messageCollect = new MessageCollect();
        try {
            JSONArray messageArr = jsonObject.getJSONArray("message");
            for( int i = 0; i < messageArr.length(); i++ ) {
                JSONObject item = messageArr.getJSONObject(i);
                MessageCollectItem messageItem = parseUserMessageItem(item);
                messageCollect.addMessageItem(messageItem);
            }
        }catch(JSONException e) {
            e.printStackTrace();
        }
        return messageCollect;
    }

    /**
     * Every field except "unreadnum" is required. "msg" becomes desc and "to_fuid" becomes
     * friendUid; unReadNum defaults to 0.
     */
    private static MessageCollectItem parseUserMessageItem( JSONObject jsonObject ) throws JSONException {
        MessageCollectItem messageCollectItem = new MessageCollectItem();
        messageCollectItem.id = jsonObject.getInt("id");
        messageCollectItem.uid = jsonObject.getInt("uid");

        messageCollectItem.userAvatar = jsonObject.getString("avatar");
        messageCollectItem.userNickname = jsonObject.getString("nickname");
        messageCollectItem.time = jsonObject.getString("time");
        messageCollectItem.desc = jsonObject.getString("msg");
        messageCollectItem.friendUid = jsonObject.getInt("to_fuid");
        messageCollectItem.unReadNum = jsonObject.has("unreadnum")?jsonObject.getInt("unreadnum"):0;
        return messageCollectItem;
    }

    /**
     * Collects the reply notices under "post_notices" into the reply side of a MessageCollect.
     */
    public static MessageCollect parseUserReply( JSONObject jsonObject ) {
        MessageCollect messageCollect = new MessageCollect();
        try {
            JSONArray arr = jsonObject.getJSONArray("post_notices");
            for( int i = 0; i < arr.length(); i++ ) {
                messageCollect.addReplyItem(parseUserReplyItem(arr.getJSONObject(i)));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return messageCollect;
    }

    /**
     * Returns replies under the caller's key as a plain list, using the same item parser as the
     * notices.
     */
    public static ArrayList<ReplyCollectItem> parseReplyList(JSONObject jsonObject, String key) {
        ArrayList<ReplyCollectItem> replyCollectItems = new ArrayList<ReplyCollectItem>();
        try {
            JSONArray arr = jsonObject.getJSONArray(key);
            for( int i = 0; i < arr.length(); i++ ) {
                replyCollectItems.add(parseUserReplyItem(arr.getJSONObject(i)));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return replyCollectItems;
    }

    /**
     * Shared by reply notices, post replies, and fishing-spot and store replies. Only "id" is
     * required; every other field has a default. "replymsg" is the reply text, "msg" becomes title
     * and "p_content" becomes desc.
     */
    private static ReplyCollectItem parseUserReplyItem( JSONObject jsonObject) throws JSONException{
        ReplyCollectItem replyCollectItem = new ReplyCollectItem();
        replyCollectItem.id = jsonObject.getInt("id");
        replyCollectItem.time = jsonObject.has("time")?jsonObject.getString("time"):"";
        replyCollectItem.userId = jsonObject.has("userid")?jsonObject.getInt("userid"):0;
        replyCollectItem.nickname = jsonObject.has("nickname")?jsonObject.getString("nickname"):"";
        replyCollectItem.avatar = jsonObject.has("avatar")?jsonObject.getString("avatar"):"";
        replyCollectItem.msg = jsonObject.has("replymsg")?jsonObject.getString("replymsg"):"";

        // A missing level defaults to 1, not 0.
        replyCollectItem.userLevel = jsonObject.has("level")?jsonObject.getInt("level"):1;
        replyCollectItem.score = jsonObject.has("score")?jsonObject.getInt("score"):0;

        // "avatar" is read a second time into userAvatar, so avatar and userAvatar always hold the
        // same value. The nicknames differ: "nickname" versus "fnickname".
        replyCollectItem.userAvatar = jsonObject.has("avatar")?jsonObject.getString("avatar"):"";
        replyCollectItem.userNickname = jsonObject.has("fnickname")?jsonObject.getString("fnickname"):"";

        // The "f"-prefixed keys fill uid and userNickname, while "userid" and "nickname" fill
        // userId and nickname.
        replyCollectItem.uid = jsonObject.has("fuid")?jsonObject.getInt("fuid"):0;
        replyCollectItem.title = jsonObject.has("msg")?jsonObject.getString("msg"):"";
        replyCollectItem.desc = jsonObject.has("p_content")?jsonObject.getString("p_content"):"";

        replyCollectItem.type = jsonObject.has("type")?jsonObject.getInt("type"):0;
        replyCollectItem.fid = jsonObject.has("fid")?jsonObject.getInt("fid"):0;
        // The isNull check matters because "postid" may be present as JSON null, and getInt would
        // throw on it. Both absent and null give 0.
        replyCollectItem.postId = jsonObject.has("postid") && !jsonObject.isNull("postid") ?jsonObject.getInt("postid"):0;

        // Picture URLs are appended to the item's own picList in array order.
        if (jsonObject.has("pictures")) {
            JSONArray jsonArray = jsonObject.getJSONArray("pictures");
            for (int j = 0; j < jsonArray.length(); j++) {
                replyCollectItem.picList.add(jsonArray.getString(j));
            }
        }
        return replyCollectItem;
    }

    /**
     * Collects like notices under "like_notices" into the like side of a MessageCollect.
     */
    public static MessageCollect parseUserMessageLike( JSONObject jsonObject ) {
        MessageCollect messageCollect = new MessageCollect();
        try {
            JSONArray arr = jsonObject.getJSONArray("like_notices");
            for( int i = 0; i < arr.length(); i++ ) {
                messageCollect.addLikeItem(parseUserMessageLikeItem(arr.getJSONObject(i)));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return messageCollect;
    }

    /**
     * Stricter than the reply parser: "fuid", "fnickname", "avatar", "time", "msg" and "p_content"
     * are all required.
     */
    private static LikeItem parseUserMessageLikeItem( JSONObject jsonObject) throws JSONException {
        LikeItem likeItem = new LikeItem();
        likeItem.id = jsonObject.getInt("id");
        likeItem.uid = jsonObject.getInt("fuid");
        likeItem.userNickname = jsonObject.getString("fnickname");
        likeItem.userAvatar = jsonObject.getString("avatar");
        likeItem.time = jsonObject.getString("time");
        likeItem.desc = jsonObject.getString("msg");
        likeItem.pContent = jsonObject.getString("p_content");

        likeItem.type = jsonObject.has("type")?jsonObject.getInt("type"):0;
        likeItem.fid = jsonObject.has("fid")?jsonObject.getInt("fid"):0;

        // "postid" is required here and has no null check, so a like notice whose postid is
        // missing or null throws and ends the list.
        likeItem.postId = jsonObject.getInt("postid");
        return likeItem;
    }

    /**
     * Uses the fixed key "pondslist".
     */
    public static DiaoDianCollect parseDiaoDian(JSONObject jsonObject) {
        return parseDiaoDian(jsonObject,"pondslist");
    }

    /**
     * Loops over the named array and keeps the spots parsed before any failure.
     */
    public static DiaoDianCollect parseDiaoDian(JSONObject jsonObject,String key) {
        DiaoDianCollect diaoDianCollect = new DiaoDianCollect();
        try {
            JSONArray diaoDianArr = jsonObject.getJSONArray(key);
            for( int i = 0; i < diaoDianArr.length(); i++ ) {
                diaoDianCollect.addList(parseDiaoDianItem(diaoDianArr.getJSONObject(i)));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return diaoDianCollect;
    }

    /**
     * Public and throwing so it can be used on a single object. "id", "name", "address",
     * "score_fish" and "fisrtpic" are required; the rest have defaults.
     */
    public static DiaoDianCollectItem parseDiaoDianItem(JSONObject jsonObject) throws JSONException {
        DiaoDianCollectItem item = new DiaoDianCollectItem();
        item.id                 = jsonObject.getInt("id");
        item.title              = jsonObject.getString("name");
        // "address" fills both desc and address. desc reads it unguarded, so the guarded address
        // read below always finds the key by the time it runs.
        item.desc               = jsonObject.getString("address");
        item.content            = jsonObject.has("contents") ? jsonObject.getString("contents") : "";
        item.address            = jsonObject.has("address") ? jsonObject.getString("address") : "";
        item.tel                = jsonObject.has("telephone") ? jsonObject.getString("telephone") : "";
        // The rating comes from "score_fish" into startLeve.
        item.startLeve          = jsonObject.getInt("score_fish");
        item.paytype            = jsonObject.has("paytypename") ? jsonObject.getString("paytypename"): "";
        item.distance           = jsonObject.has("distance") ? jsonObject.getString("distance") : "";
        // The first picture is read from the key spelled "fisrtpic".
        item.pic                = jsonObject.getString("fisrtpic");
        item.lng                = jsonObject.has("longt") ? jsonObject.getString("longt") : "";
        item.lat                = jsonObject.has("lat") ? jsonObject.getString("lat")   : "";
        item.replyNum           = jsonObject.has("replynum") ? jsonObject.getInt("replynum") : 0;
        // A missing state defaults to 2, not 0.
        item.status             = jsonObject.has("state") ? jsonObject.getInt("state") : 2;
        item.isFollow           = jsonObject.has("is_follow") ? jsonObject.getInt("is_follow")>0 : false;
        // True only when "recommended" exists and is greater than 0.
        item.isLike             = jsonObject.has("recommended") && jsonObject.getInt("recommended")>0 ? true : false;
        item.statusDesc         = jsonObject.has("state_desc") ? jsonObject.getString("state_desc") : "";
        // The gallery, the replies and the phone numbers are each optional and parsed only when
        // their key exists.
        if ( jsonObject.has("piclist") ) {
            JSONArray imgArr        = jsonObject.getJSONArray("piclist");
            for( int i = 0; i < imgArr.length(); i++ ) {
                item.addImage(imgArr.getString(i));
            }
        }
        if ( jsonObject.has("replylist") ) {
            JSONArray replyArr      = jsonObject.getJSONArray("replylist");
            for( int i = 0; i < replyArr.length(); i++ ) {
                item.addReply(parseUserReplyItem(replyArr.getJSONObject(i)));
            }
        }
        if (jsonObject.has("telephone_list")) {
            JSONArray teleArr = jsonObject.getJSONArray("telephone_list");
            for (int i = 0; i < teleArr.length(); i++) {
                item.telephoneList.add(teleArr.getString(i));
            }
        }
        return item;
    }

    /**
     * Uses the same default key "pondslist" as parseDiaoDian.
     */
    public static StoreCollect parseStore(JSONObject jsonObject) {
        return parseStore(jsonObject,"pondslist");
    }

    /**
     * Same loop as parseDiaoDian, building StoreCollect items instead.
     */
    public static StoreCollect parseStore(JSONObject jsonObject,String key) {
        StoreCollect storeCollect = new StoreCollect();
        try {
            JSONArray diaoDianArr = jsonObject.getJSONArray(key);
            for( int i = 0; i < diaoDianArr.length(); i++ ) {
                storeCollect.addItem(parseStoreItem(diaoDianArr.getJSONObject(i)));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return storeCollect;
    }

    /**
     * Reads exactly the keys parseDiaoDianItem reads, except "paytypename", which stores do not
     * have. The same required keys and defaults apply.
     */
    public static StoreCollectItem parseStoreItem(JSONObject jsonObject) throws JSONException {
        StoreCollectItem item = new StoreCollectItem();
        item.id = jsonObject.getInt("id");
        item.title = jsonObject.getString("name");
        item.desc = jsonObject.getString("address");
        item.content = jsonObject.has("contents") ? jsonObject.getString("contents") : "";
        item.address = jsonObject.has("address") ? jsonObject.getString("address") : "";
        item.tel = jsonObject.has("telephone") ? jsonObject.getString("telephone") : "";
        item.startLeve = jsonObject.getInt("score_fish");
        item.distance = jsonObject.has("distance") ? jsonObject.getString("distance") : "";
        item.pic = jsonObject.getString("fisrtpic");
        item.lng = jsonObject.has("longt") ? jsonObject.getString("longt") : "";
        item.lat = jsonObject.has("lat") ? jsonObject.getString("lat") : "";
        item.replyNum = jsonObject.has("replynum") ? jsonObject.getInt("replynum") : 0;
        item.status = jsonObject.has("state") ? jsonObject.getInt("state") : 2;
        item.isFollow = jsonObject.has("is_follow") ? jsonObject.getInt("is_follow") > 0 : false;
        item.isLike = jsonObject.has("recommended") && jsonObject.getInt("recommended") > 0 ? true : false;
        item.statusDesc = jsonObject.has("state_desc") ? jsonObject.getString("state_desc") : "";
        if (jsonObject.has("piclist")) {
            JSONArray imgArr = jsonObject.getJSONArray("piclist");
            for (int i = 0; i < imgArr.length(); i++) {
                item.addImage(imgArr.getString(i));
            }
        }
        if (jsonObject.has("replylist")) {
            JSONArray replyArr = jsonObject.getJSONArray("replylist");
            for (int i = 0; i < replyArr.length(); i++) {
                item.addReply(parseUserReplyItem(replyArr.getJSONObject(i)));
            }
        }
        if (jsonObject.has("telephone_list")) {
            JSONArray teleArr = jsonObject.getJSONArray("telephone_list");
            for (int i = 0; i < teleArr.length(); i++) {
                item.telephoneList.add(teleArr.getString(i));
            }
        }
        return item;
    }

    /**
     * The array sits one level down, at result[fileStr]["list"]. If either level is missing, an
     * empty collection comes back.
     */
    public static ArticleCollect parseArticle(JSONObject result,String fileStr) {
        ArticleCollect articleCollect = new ArticleCollect();
        try {
            JSONArray arr = result.getJSONObject(fileStr).getJSONArray("list");
            for ( int i = 0; i < arr.length(); i++ ) {
                articleCollect.addList(parseArticleItem(arr.getJSONObject(i)));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return articleCollect;
    }

    /**
     * For responses where the article array sits directly under the given key.
     */
    public static ArticleCollect parseArticleList(JSONObject result,String fileStr) {
        ArticleCollect articleCollect = new ArticleCollect();
        try {
            JSONArray arr = result.getJSONArray(fileStr);
            for ( int i = 0; i < arr.length(); i++ ) {
                articleCollect.addList(parseArticleItem(arr.getJSONObject(i)));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return articleCollect;
    }

    /**
     * For responses whose top level has "list".
     */
    public static ArticleCollect parseArticle(JSONObject result) {
        ArticleCollect articleCollect = new ArticleCollect();
        try {
            JSONArray arr = result.getJSONArray("list");
            for ( int i = 0; i < arr.length(); i++ ) {
                articleCollect.addList(parseArticleItem(arr.getJSONObject(i)));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return articleCollect;
    }

    /**
     * "id", "fulltime", "pic" and "title" are required. The click count stays a string and
     * defaults to "".
     */
    private static ArticleCollectItem parseArticleItem( JSONObject jsonObject ) throws JSONException {
        ArticleCollectItem articleCollectItem = new ArticleCollectItem();
        articleCollectItem.id = jsonObject.getInt("id");
        articleCollectItem.time = jsonObject.getString("fulltime");
        articleCollectItem.pic = jsonObject.getString("pic");
        articleCollectItem.title = jsonObject.getString("title");
        articleCollectItem.clickNum = jsonObject.has("click_num")?jsonObject.getString("click_num"):"";
        articleCollectItem.cateId = jsonObject.has("cateid")?jsonObject.getInt("cateid"):0;
        return articleCollectItem;
    }

    /**
     * Logs the number of entries under "list" and parses each one. The per-item parser catches its
     * own errors, so only a non-object element can end the loop early.
     */
    public static WeacherCollect parseWeather( JSONObject jsonObject ) {
        WeacherCollect weacherCollect = new WeacherCollect();
        try {
            JSONArray weatherJsonList = jsonObject.getJSONArray("list");
            Log.i("FishView","weather size "+weatherJsonList.length());
            for( int i = 0; i < weatherJsonList.length(); i++ ) {
                weacherCollect.addItem(parseWeatherItem(weatherJsonList.getJSONObject(i)));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return weacherCollect;
    }

    /**
     * Catches its own exception and always returns an item. If a key is missing, the fields after
     * it keep their defaults; for example, a missing "hum" leaves hum, pres, wind and astro fields
     * unset while code, temperature, day, desc and score are filled.
     */
    public static WeatherCollectItem parseWeatherItem(JSONObject jsonObject) {
        WeatherCollectItem item = new WeatherCollectItem();
        try {
            item.code = jsonObject.getString("cond_code");
            item.temperature = jsonObject.has("tmp") ? jsonObject.getString("tmp") : "";
            // The raw "day" string goes through DateUtil.getDayWeek before it is stored.
            item.day = DateUtil.getDayWeek(jsonObject.getString("day"));
            item.desc = jsonObject.getString("cond_txt");
            item.score = jsonObject.getInt("score");
            item.hum = jsonObject.getString("hum");
            item.pres = jsonObject.getString("pres");
            item.windDir = jsonObject.getString("wind_dir");
            item.windSc = jsonObject.getString("wind_sc");

            item.astroStart = jsonObject.getString("astro_sr");
            item.astroEnd = jsonObject.getString("astro_ss");
            item.tempMin = jsonObject.getString("tmp_min");
            item.tempMax = jsonObject.getString("tmp_max");
        }catch ( JSONException e ) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Turns the "list" array into chat entities in array order, keeping the entries parsed before
     * any failure.
     */
    public static ArrayList<ChatMsgEntity> parsePrivateMessage(JSONObject jsonObject) {
        ArrayList<ChatMsgEntity> arr = new ArrayList<ChatMsgEntity>();
        try{
            JSONArray messageArr = jsonObject.getJSONArray("list");
            for( int i = 0; i < messageArr.length(); i++ ) {
                arr.add(parsePrivateMessageItem(messageArr.getJSONObject(i)));
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * "content" and "sender" are required. The avatar falls back from one key to another, and the
     * nickname may be empty.
     */
    private static ChatMsgEntity parsePrivateMessageItem(JSONObject jsonObject) throws JSONException {
        String strMsg = jsonObject.getString("content");
        // optString returns an empty string for a missing key, so a missing nickname never throws.
        String nickname = jsonObject.optString("tonickname");
        String avatar = "";
        // Prefers "toavatersmall"; "avatersmall" is read only when the first key is absent, and it
        // must then exist.
        if( jsonObject.has("toavatersmall")) {
            avatar = jsonObject.getString("toavatersmall");
        } else {
            avatar = jsonObject.getString("avatersmall");
        }
        // Every sender value other than exactly "self" is treated as the other party, including a
        // missing-case variant such as "Self".
        boolean fromOther = !jsonObject.getString("sender").equals("self");
        ChatMsgEntity message = new ChatMsgEntity(nickname,strMsg,fromOther,avatar);
        return message;
    }

    /**
     * Uses the fixed key "list"; the per-category parser swallows its own errors.
     */
    public static ArrayList<VideoCateItem> parseVideoCateList( JSONObject jsonObject ) {
        ArrayList<VideoCateItem> arr = new ArrayList<VideoCateItem>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for(int i=0;i<jsonArray.length();i++) {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                arr.add(parseVideoCate(jsonItem));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Same as above with a caller-chosen key.
     */
    public static ArrayList<VideoCateItem> parseVideoCateList(JSONObject jsonObject,String strKey) {
        ArrayList<VideoCateItem> arr = new ArrayList<VideoCateItem>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(strKey);
            for(int i=0;i<jsonArray.length();i++) {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                arr.add(parseVideoCate(jsonItem));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Catches its own errors and returns a partly filled category. "id" and "title" are required;
     * both pictures are optional.
     */
    public static VideoCateItem parseVideoCate(JSONObject jsonItem) {
        VideoCateItem cateItem = new VideoCateItem();
        try {
            cateItem.id = jsonItem.getInt("id");
            cateItem.pic = jsonItem.has("pic")?jsonItem.getString("pic"):"";
            cateItem.picBig = jsonItem.has("pic_big")?jsonItem.getString("pic_big"):"";
            cateItem.title = jsonItem.getString("title");
            if( jsonItem.has("flag") ) {
                // Splits on commas. "3,5" gives {"3","5"}, and an empty string gives a one-element
                // array holding "". Without "flag", flags keeps its VideoCateItem default.
                cateItem.flags = jsonItem.getString("flag").split(",");
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return cateItem;
    }

    /**
     * Reads a single category object under the key rather than an array element. Here "pic" and
     * "flag" are required.
     */
    public static VideoCateItem parseVideoCate(JSONObject jsonObject, String strKey) {
        VideoCateItem cateItem = new VideoCateItem();
        try {
            JSONObject jsonItem = jsonObject.getJSONObject(strKey);
            cateItem.id = jsonItem.getInt("id");
            cateItem.pic = jsonItem.getString("pic");
            cateItem.picBig = jsonItem.has("pic_big")?jsonItem.getString("pic_big"):"";
            cateItem.title = jsonItem.getString("title");
            String strFlag = jsonItem.getString("flag");
            // An empty flag string leaves flags at its default. This differs from the one-argument
            // form, which would store {""}.
            if( strFlag.length() > 0 ) {
                // A comma after the first character triggers a split. For example, "3,5" gives
                // {"3","5"}, while "7" takes the else branch and gives {"7"}.
                if( strFlag.indexOf(",") > 0 ) {
                    cateItem.flags = strFlag.split(",");
                } else {
                    cateItem.flags = new String[]{strFlag};
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return cateItem;
    }

    /**
     * Parses the video array under "list", keeping items parsed before any failure.
     */
    public static ArrayList<VideoCollectItem> parseVideoList( JSONObject jsonObject ) {
        ArrayList<VideoCollectItem> arr = new ArrayList<VideoCollectItem>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for(int i=0;i<jsonArray.length();i++) {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                VideoCollectItem videoCollectItem = parseVideoItem(jsonItem);
                arr.add(videoCollectItem);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * "id", "cateid", "pic" and "title" are required; the counts default to 0 and the text fields
     * to "".
     */
    public static VideoCollectItem parseVideoItem( JSONObject jsonItem ) throws JSONException{
        VideoCollectItem videoCollectItem = new VideoCollectItem();
        videoCollectItem.id = jsonItem.getInt("id");
        videoCollectItem.cateId = jsonItem.getInt("cateid");
        videoCollectItem.pic = jsonItem.getString("pic");
        videoCollectItem.title = jsonItem.getString("title");
        videoCollectItem.content = jsonItem.has("content")?jsonItem.getString("content"):"";
        videoCollectItem.time = jsonItem.has("time")?jsonItem.getString("time"):"";
        videoCollectItem.clickNum = jsonItem.has("click_num")?jsonItem.getInt("click_num"):0;
        videoCollectItem.replyNum = jsonItem.has("replynum")?jsonItem.getInt("replynum"):0;
        videoCollectItem.goodNum = jsonItem.has("goodusernum")?jsonItem.getInt("goodusernum"):0;
        return videoCollectItem;
    }

    /**
     * Each element is a category that carries its own "list" of videos. The category part cannot
     * throw, but a missing "list" aborts the whole loop, and that category is not added.
     */
    public static ArrayList<VideoCateListItem> parseVideoIndexCateList(JSONObject jsonObject, String strKey) {
        ArrayList<VideoCateListItem> videoCateList = new ArrayList<VideoCateListItem>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(strKey);
            for( int i = 0; i < jsonArray.length(); i++ ) {
                VideoCateListItem item = new VideoCateListItem();
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                item.cateItem = Parse.parseVideoCate(jsonItem);
                JSONArray videoList = jsonItem.getJSONArray("list");
                for( int j = 0; j < videoList.length(); j++ ) {
                    item.addVideoItem(parseVideoItem(videoList.getJSONObject(j)));
                }
                videoCateList.add(item);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return videoCateList;
    }

    /**
     * Builds a LiveCollect from the named array of live entries.
     */
    public static LiveCollect parseLiveCollect( JSONObject jsonObject, String strKey ) {
        LiveCollect liveCollect = new LiveCollect();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(strKey);
            for( int i = 0; i < jsonArray.length(); i++ ) {
                LiveCollectItem liveCollectItem = parseLiveItem(jsonArray.getJSONObject(i));
                liveCollect.addLive(liveCollectItem);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return liveCollect;
    }

    /**
     * Mirrors parseVideoIndexCateList for live streams: a category header plus its nested "list"
     * of streams per element.
     */
    public static ArrayList<LiveCateListItem> parseLiveIndexCateList(JSONObject jsonObject, String strKey) {
        ArrayList<LiveCateListItem> videoCateList = new ArrayList<LiveCateListItem>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(strKey);
            for( int i = 0; i < jsonArray.length(); i++ ) {
                LiveCateListItem item = new LiveCateListItem();
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                item.cateItem = Parse.parseLiveCate(jsonItem);
                JSONArray videoList = jsonItem.getJSONArray("list");
                for( int j = 0; j < videoList.length(); j++ ) {
                    item.addItem(parseLiveItem(videoList.getJSONObject(j)));
                }
                videoCateList.add(item);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return videoCateList;
    }

    /**
     * Only "title" and "type" are read; a missing one leaves that field at its default, without
     * throwing.
     */
    public static LiveCateItem parseLiveCate(JSONObject jsonItem) {
        LiveCateItem cateItem = new LiveCateItem();
        try {
            cateItem.title = jsonItem.getString("title");
            cateItem.type = jsonItem.getInt("type");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return cateItem;
    }

    /**
     * Every key is optional, so this throws only from the "share" block or the nested user.
     */
    public static LiveCollectItem parseLiveItem( JSONObject jsonItem ) throws JSONException{
        LiveCollectItem liveCollectItem = new LiveCollectItem();
        liveCollectItem.uid = jsonItem.has("uid")?jsonItem.getInt("uid"):0;
        liveCollectItem.liveId = jsonItem.has("id")?jsonItem.getInt("id"):0;
        liveCollectItem.title = jsonItem.has("title")?jsonItem.getString("title"):"";
        liveCollectItem.pic = jsonItem.has("pic")?jsonItem.getString("pic"):"";
        liveCollectItem.time = jsonItem.has("time")?jsonItem.getString("time"):"";
        liveCollectItem.clickNum = jsonItem.has("click_num")?jsonItem.getInt("click_num"):0;
        liveCollectItem.screenType = jsonItem.has("screen_type")?jsonItem.getInt("screen_type"):0;
        liveCollectItem.playUrl = jsonItem.has("play_url")?jsonItem.getString("play_url"):"";
        liveCollectItem.streamUrl = jsonItem.has("stream_url")?jsonItem.getString("stream_url"):"";
        liveCollectItem.pastPlayUrl = jsonItem.has("past_play_url")?jsonItem.getString("past_play_url"):"";
        // user is null, not an empty User, when there is no "user" key; callers must check for
        // null.
        liveCollectItem.user = jsonItem.has("user") ? Parse.parseUser(jsonItem.getJSONObject("user")):null;
        liveCollectItem.status = jsonItem.has("status") ? jsonItem.getInt("status") : 0;
        liveCollectItem.intervalTime = jsonItem.has("duratime") ? jsonItem.getString("duratime") : "";

        // When "share" is present, all four of its keys are required.
        if (jsonItem.has("share")) {
            JSONObject shareObj = jsonItem.getJSONObject("share");
            liveCollectItem.sharePic = shareObj.getString("pic");
            liveCollectItem.shareTitle = shareObj.getString("title");
            liveCollectItem.shareUrl = shareObj.getString("url");
            liveCollectItem.shareText = shareObj.getString("desc");
        }

        return liveCollectItem;
    }

    /**
     * Collects viewer entries under the named key.
     */
    public static ArrayList<LiveWatchCollectItem> parseWatchList(JSONObject result, String key) {
        ArrayList<LiveWatchCollectItem> watchList = new ArrayList<LiveWatchCollectItem>();
        try {
            JSONArray jsonArray = result.getJSONArray(key);
            for( int i = 0; i < jsonArray.length(); i++ ) {
                watchList.add(parseWatchItem(jsonArray.getJSONObject(i)));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return watchList;
    }

    private static LiveWatchCollectItem parseWatchItem(JSONObject obj) throws JSONException {
        LiveWatchCollectItem item = new LiveWatchCollectItem();
        item.watchId = obj.getInt("id");
        // The viewer's user fields sit in the same flat object as the watch id, so parseUser reads
        // them from obj, and obj gets "avatar" overwritten if it has "pic".
        item.user = Parse.parseUser(obj);
        return item;
    }

    /**
     * Collects chat messages under the named key.
     */
    public static ArrayList<ChatCollectItem> parseChatList(JSONObject result, String key) {
        ArrayList<ChatCollectItem> chatCollectItems = new ArrayList<ChatCollectItem>();
        try {
            JSONArray chatArr = result.getJSONArray(key);
            for( int i = 0; i < chatArr.length(); i++ ) {
                ChatCollectItem item = parseChatCollectItem(chatArr.getJSONObject(i));
                chatCollectItems.add(item);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return chatCollectItems;
    }

    /**
     * "id", "type" and "msg" are required. The sender's fields are read from the same flat object.
     */
    private static ChatCollectItem parseChatCollectItem(JSONObject obj) throws JSONException {
        ChatCollectItem item = new ChatCollectItem();
        item.id = obj.getInt("id");
        item.type = obj.getInt("type");
        item.message = obj.getString("msg");
        item.time = obj.has("time") ? obj.getString("time") : "";
        // Uses avatar override, so a chat entry carrying "pic" shows that picture as the sender's
        // avatar.
        item.user = Parse.parseUser(obj);
        return item;
    }

    /**
     * Collects gift-giving records under the named key.
     */
    public static ArrayList<GiftRecordCollectItem> parseGiftRecordList(JSONObject result, String key) {
        ArrayList<GiftRecordCollectItem> giftRecordArr = new ArrayList<GiftRecordCollectItem>();
        try {
            JSONArray recordArr = result.getJSONArray(key);
            for( int i = 0; i < recordArr.length(); i++ ) {
                GiftRecordCollectItem item = parseGiftRecordItem(recordArr.getJSONObject(i));
                giftRecordArr.add(item);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return giftRecordArr;
    }

    private static GiftRecordCollectItem parseGiftRecordItem(JSONObject obj) throws JSONException {
        GiftRecordCollectItem item = new GiftRecordCollectItem();
        item.id = obj.getInt("id");
        // Override is off here because "pic" in this object is the gift's picture, read two lines
        // below. With override on, the gift image would replace the sender's avatar.
        item.user = Parse.parseUser(obj,false);
        item.pic = obj.getString("pic");
        item.giftName = obj.getString("gift_name");
        return item;
    }

    /**
     * Collects the available gifts under the named key.
     */
    public static ArrayList<GiftCollectItem> parseGiftList(JSONObject result, String key) {
        ArrayList<GiftCollectItem> giftList = new ArrayList<GiftCollectItem>();
        try {
            JSONArray jsonArr = result.getJSONArray(key);
            for( int i = 0; i < jsonArr.length(); i++ ) {
                GiftCollectItem giftCollectItem = parseGiftCollectItem(jsonArr.getJSONObject(i));
                giftList.add(giftCollectItem);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return giftList;
    }

    /**
     * All four fields are required; the price "coin" is read as long.
     */
    private static GiftCollectItem parseGiftCollectItem(JSONObject obj) throws JSONException {
        GiftCollectItem giftCollectItem = new GiftCollectItem();
        giftCollectItem.giftId = obj.getInt("id");
        giftCollectItem.name = obj.getString("name");
        giftCollectItem.pic = obj.getString("pic");
        giftCollectItem.coin = obj.getLong("coin");
        return giftCollectItem;
    }

    /**
     * Takes the array directly; the caller has already located it.
     */
    public static ArrayList<LiveRechargeCollectItem> parseRechargeList(JSONArray jsonArr) {
        ArrayList<LiveRechargeCollectItem> rechargeList = new ArrayList<LiveRechargeCollectItem>();
        try {
            for ( int i = 0; i < jsonArr.length(); i++ ) {
                rechargeList.add(parseRechargeItem(jsonArr.getJSONObject(i)));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return rechargeList;
    }

    private static LiveRechargeCollectItem parseRechargeItem(JSONObject jsonObject) throws JSONException {
        LiveRechargeCollectItem liveRechargeCollectItem = new LiveRechargeCollectItem();
        liveRechargeCollectItem.id = jsonObject.getInt("reid");
        // "cash" is a string parsed to float; a non-numeric value throws NumberFormatException,
        // which the caller's JSONException handler does not catch.
        liveRechargeCollectItem.cash = Float.parseFloat(jsonObject.getString("cash"));
        liveRechargeCollectItem.liveCoin = jsonObject.getInt("live_coin");
        return liveRechargeCollectItem;
    }

    /**
     * Builds each task inline. All six fields are required, and "flag" fills taskFlag.
     */
    public static ArrayList<TaskCollectItem> parseTaskList(JSONObject jsonObject,String strKey) {
        ArrayList<TaskCollectItem> arr = new ArrayList<TaskCollectItem>();

        try {
            JSONArray jsonArray = jsonObject.getJSONArray(strKey);
            for(int i=0;i<jsonArray.length();i++) {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                TaskCollectItem item = new TaskCollectItem();
                item.taskFlag = jsonItem.getInt("flag");
                item.title = jsonItem.getString("title");
                item.describe = jsonItem.getString("describe");
                item.totalNum = jsonItem.getInt("total_num");
                item.currNum = jsonItem.getInt("curr_num");
                item.status = jsonItem.getInt("state");
                arr.add(item);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Returns a partly filled reward if "msg" or "coin" is missing, never null.
     */
    public static TaskRewardCollectItem parseTaskReward(JSONObject jsonObject) {
        TaskRewardCollectItem item = new TaskRewardCollectItem();
        try {
            item.msg = jsonObject.getString("msg");
            item.coin = jsonObject.getInt("coin");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Builds each rank entry inline. A missing field ends the list at that entry.
     */
    public static ArrayList<UserRankCollectItem> parseUserRank(JSONObject jsonObject,String strKey) {
        ArrayList<UserRankCollectItem> arr = new ArrayList<UserRankCollectItem>();
        try{
            JSONArray jsonArray = jsonObject.getJSONArray(strKey);
            for(int i=0;i<jsonArray.length();i++) {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                UserRankCollectItem userRankCollectItem = new UserRankCollectItem();
                userRankCollectItem.uid = jsonItem.getInt("uid");
                userRankCollectItem.nickname = jsonItem.getString("nickname");
                userRankCollectItem.avatar = jsonItem.getString("avatar");
                userRankCollectItem.num = jsonItem.getInt("num");
                userRankCollectItem.coin = jsonItem.getInt("coin");
                arr.add(userRankCollectItem);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Collects lottery rounds under the named key.
     */
    public static ArrayList<DuobaoCollectItem> parseDuobaoList(JSONObject jsonObject, String key) {
        ArrayList<DuobaoCollectItem> arrayList = new ArrayList<DuobaoCollectItem>();
        try{
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for( int i = 0; i < jsonArray.length(); i++ ) {
                arrayList.add(parseDuobaoItem(jsonArray.getJSONObject(i)));
            }
        }catch ( JSONException e ) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * "id", "index", "title", "fund_type", "cash", "total_num", "play_num" and "status" are
     * required; the rest are optional.
     */
    public static DuobaoCollectItem parseDuobaoItem(JSONObject jsonObject) throws JSONException {
        DuobaoCollectItem duobaoCollectItem = new DuobaoCollectItem();
        duobaoCollectItem.duobaoId = jsonObject.getInt("id");
        duobaoCollectItem.index = jsonObject.getString("index");
        duobaoCollectItem.title = jsonObject.getString("title");
        duobaoCollectItem.content = jsonObject.has("content") ? jsonObject.getString("content") : "";
        // "fund_type" is read here into coinType and again further down into fundType, so both
        // fields always hold the same value.
        duobaoCollectItem.coinType = jsonObject.getInt("fund_type");
        duobaoCollectItem.cash = Float.parseFloat(jsonObject.getString("cash"));
        duobaoCollectItem.totalNum = jsonObject.getInt("total_num");
        duobaoCollectItem.playNum = jsonObject.getInt("play_num");
        duobaoCollectItem.status = jsonObject.getInt("status");
        duobaoCollectItem.firstPic = jsonObject.has("first_pic")?jsonObject.getString("first_pic"):"";
        duobaoCollectItem.startTime = jsonObject.has("startime")?jsonObject.getString("startime"):"";

        // Null, not an empty User, when there is no winner object.
        duobaoCollectItem.winUser = jsonObject.has("win_user")?parseUser(jsonObject.getJSONObject("win_user")):null;
        duobaoCollectItem.winTime = jsonObject.has("win_time")?jsonObject.getString("win_time"):"";
        duobaoCollectItem.winCode = jsonObject.has("q_user_code")?jsonObject.getString("q_user_code"):"";

        // parseDuobaoLogList catches its own errors, so a bad log entry never aborts this round;
        // the round simply keeps the log entries parsed before it.
        duobaoCollectItem.winUserLogList = jsonObject.has("win_user_logs") ? parseDuobaoLogList(jsonObject,"win_user_logs") : new ArrayList<DuobaoLogCollectItem>();
        duobaoCollectItem.fundType = jsonObject.getInt("fund_type");

        if ( jsonObject.has("pictures") ) {
            JSONArray picArr = jsonObject.getJSONArray("pictures");
            for(int i = 0; i < picArr.length(); i++) {
                duobaoCollectItem.picList.add(picArr.getString(i));
            }
        }

        return duobaoCollectItem;
    }

    /**
     * Returns the log entries under the key. A missing key or bad entry yields what was parsed up
     * to that point.
     */
    public static ArrayList<DuobaoLogCollectItem> parseDuobaoLogList(JSONObject jsonObject, String key) {
        ArrayList<DuobaoLogCollectItem> arrayList = new ArrayList<DuobaoLogCollectItem>();
        try{
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for(int i = 0; i < jsonArray.length(); i++) {
                arrayList.add(parseDuobaoLogItem(jsonArray.getJSONObject(i)));
            }
        }catch ( JSONException e ) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Only "code" is required; user is null when absent and the counters default to 0.
     */
    private static DuobaoLogCollectItem parseDuobaoLogItem(JSONObject jsonObject) throws JSONException {
        DuobaoLogCollectItem logCollectItem = new DuobaoLogCollectItem();
        logCollectItem.time = jsonObject.has("time")?jsonObject.getString("time"):"";
        logCollectItem.code = jsonObject.getString("code");
        logCollectItem.user = jsonObject.has("user")?parseUser(jsonObject.getJSONObject("user")):null;
        logCollectItem.status = jsonObject.has("status")?jsonObject.getInt("status"):0;
        logCollectItem.num = jsonObject.has("num")?jsonObject.getInt("num"):0;
        return logCollectItem;
    }

    /**
     * Collects the user's saved addresses under the named key.
     */
    public static ArrayList<UserAddressCollectItem> parseUserAddress(JSONObject jsonObject, String key) {
        ArrayList<UserAddressCollectItem> addressList = new ArrayList<UserAddressCollectItem>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for( int i = 0; i < jsonArray.length(); i++ ) {
                addressList.add(parseUserAddressItem(jsonArray.getJSONObject(i)));
            }
        }catch ( JSONException e ) {
            e.printStackTrace();
        }
        return addressList;
    }

    /**
     * Only "id" is required; every other field defaults to "".
     */
    public static UserAddressCollectItem parseUserAddressItem(JSONObject jsonObject) throws JSONException {
        UserAddressCollectItem userAddressCollectItem = new UserAddressCollectItem();
        userAddressCollectItem.id = jsonObject.getInt("id");
        userAddressCollectItem.nickname = jsonObject.has("consignee")?jsonObject.getString("consignee"):"";
        userAddressCollectItem.mobile = jsonObject.has("mobile")?jsonObject.getString("mobile"):"";
        userAddressCollectItem.province = jsonObject.has("province")?jsonObject.getString("province"):"";
        userAddressCollectItem.city = jsonObject.has("city")?jsonObject.getString("city"):"";
        userAddressCollectItem.district = jsonObject.has("district")?jsonObject.getString("district"):"";
        userAddressCollectItem.address = jsonObject.has("address")?jsonObject.getString("address"):"";
        userAddressCollectItem.zipcode = jsonObject.has("zipcode")?jsonObject.getString("zipcode"):"";
        // The default flag is true only when "status" reads as the string "1".
        userAddressCollectItem.isDefault = jsonObject.has("status") ? jsonObject.getString("status").equals("1") : false;
        return userAddressCollectItem;
    }

    /**
     * Unlike its neighbours, this declares JSONException rather than catching it. Any bad entry
     * aborts the whole call, and no partial list reaches the caller.
     */
    public static ArrayList<UserFriendCollectItem> parseUserFriendList(JSONObject jsonObject, String key) throws JSONException {
        ArrayList<UserFriendCollectItem> userFriendList = new ArrayList<UserFriendCollectItem>();
        JSONArray jsonArray = jsonObject.getJSONArray(key);
        for( int i = 0; i < jsonArray.length(); i++ ) {
            JSONObject item = jsonArray.getJSONObject(i);
            UserFriendCollectItem friendCollectItem = new UserFriendCollectItem();
            // The post fields sit in the same object as the friend data, so the whole entry is
            // parsed as a forum post.
            friendCollectItem.forumCollectItem = parseForumItem(item);
            // parseUserList catches its own errors, so a missing "like_list" gives an empty list
            // here rather than aborting. parseForumItem above has already read the same array into
            // the post's likes.
            friendCollectItem.userList = parseUserList(item,"like_list");
            // Required: a missing "is_follow" throws out of the method.
            friendCollectItem.isFollow = item.getInt("is_follow")>0;
            userFriendList.add(friendCollectItem);
        }
        return userFriendList;
    }

    /**
     * Collects product categories under the named key.
     */
    public static ArrayList<ProductCateCollectItem> parseProductCateList(JSONObject jsonObject, String key) {
        ArrayList<ProductCateCollectItem> cateList = new ArrayList<ProductCateCollectItem>();
        try {
            JSONArray arr = jsonObject.getJSONArray(key);
            for( int i = 0; i < arr.length(); i++ ) {
                cateList.add(parseProductCateItem(arr.getJSONObject(i)));
            }
        }catch ( JSONException e ) {
            e.printStackTrace();
        }
        return cateList;
    }

    /**
     * Both "cateid" and "name" are required.
     */
    private static ProductCateCollectItem parseProductCateItem( JSONObject jsonObject ) throws JSONException {
        ProductCateCollectItem item = new ProductCateCollectItem();
        item.cateId = jsonObject.getInt("cateid");
        item.name = jsonObject.getString("name");
        return item;
    }

    /**
     * Collects products under the named key. parseBuylimitItem also uses it for each sale's
     * "list".
     */
    public static ArrayList<ProductCollectItem> parseProductList(JSONObject jsonObject, String key) {
        ArrayList<ProductCollectItem> proList = new ArrayList<ProductCollectItem>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for( int i = 0; i < jsonArray.length(); i++ ) {
                proList.add(parseProductItem(jsonArray.getJSONObject(i)));
            }
        }catch ( JSONException e ) {
            e.printStackTrace();
        }
        return proList;
    }

    /**
     * Unlike the list parsers, this returns null, not an empty object, when the key is missing or
     * the product fails to parse.
     */
    public static ProductCollectItem parseProductItem(JSONObject jsonObject,String key) {
        ProductCollectItem productCollectItem = null;
        try {
            JSONObject result = jsonObject.getJSONObject(key);
            productCollectItem = parseProductItem(result);
        }catch (JSONException e ) {
            e.printStackTrace();
        }
        return productCollectItem;
    }

    /**
     * "pid", "name", "ori_price" and "sell_price" are required; the prices arrive as strings and
     * are parsed to float.
     */
    public static ProductCollectItem parseProductItem(JSONObject jsonObject) throws JSONException {
        ProductCollectItem productCollectItem = new ProductCollectItem();
        productCollectItem.pid                  = jsonObject.getInt("pid");
        productCollectItem.name                 = jsonObject.getString("name");
        productCollectItem.firstPic             = jsonObject.has("first_pic") ? jsonObject.getString("first_pic") : "";
        productCollectItem.postNum              = jsonObject.has("post_num") ? jsonObject.getInt("post_num") : 0;
        productCollectItem.cateId               = jsonObject.has("cateid") ? jsonObject.getInt("cateid") : 0;
        productCollectItem.oriPrice             = Float.parseFloat(jsonObject.getString("ori_price"));
        productCollectItem.sellPrice            = Float.parseFloat(jsonObject.getString("sell_price"));
        productCollectItem.sellCount            = jsonObject.has("sell_month") ? jsonObject.getInt("sell_month") : 0;
        // When the product object itself carries "pd_id", it also describes the chosen variant.
        // The same object is then parsed as a detail, which additionally requires "model".
        if ( jsonObject.has("pd_id") ) {
            productCollectItem.selectProductDetail = parseProductDetailItem(jsonObject);
        }
        if ( jsonObject.has("pics") ) {
            JSONArray imgArr = jsonObject.getJSONArray("pics");
            for(int i=0;i<imgArr.length();i++) {
                productCollectItem.addPic(imgArr.getString(i));
            }
        }
        // Variants listed under "list" are each parsed with the detail parser and appended in
        // order.
        if ( jsonObject.has("list") ) {
            JSONArray detailArr = jsonObject.getJSONArray("list");
            for (int i = 0; i < detailArr.length(); i++) {
                productCollectItem.addDetail(parseProductDetailItem(detailArr.getJSONObject(i)));
            }
        }
        return productCollectItem;
    }

    /**
     * "pd_id", "model" and both prices are required; "pic" defaults to "".
     */
    private static ProductDetailCollectItem parseProductDetailItem(JSONObject jsonObj) throws JSONException {
        ProductDetailCollectItem item = new ProductDetailCollectItem();
            item.detailId = jsonObj.getInt("pd_id");
            item.model      = jsonObj.getString("model");
            item.oriPrice   = Float.parseFloat(jsonObj.getString("ori_price"));
            item.sellPrice  = Float.parseFloat(jsonObj.getString("sell_price"));
            item.pic        = jsonObj.has("pic") ? jsonObj.getString("pic") : "";
        return item;
    }

    /**
     * Collects recommendation groups under the named key.
     */
    public static ArrayList<ProductRecommendCollect> parseProductRecommend(JSONObject jsonObject, String key) {
        ArrayList<ProductRecommendCollect> proRecommendList = new ArrayList<ProductRecommendCollect>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for ( int i = 0; i < jsonArray.length(); i++ ) {
                proRecommendList.add(parseProductRecommendItem(jsonArray.getJSONObject(i)));
            }
        }catch ( JSONException e ) {
            e.printStackTrace();
        }
        return proRecommendList;
    }

    /**
     * Each group has "id", "title", "pic" and a required "list" of full product objects.
     */
    private static ProductRecommendCollect parseProductRecommendItem(JSONObject jsonObject) throws JSONException {
        ProductRecommendCollect proRecommendCollect = new ProductRecommendCollect();
        proRecommendCollect.cateId = jsonObject.getInt("id");
        proRecommendCollect.title = jsonObject.getString("title");
        proRecommendCollect.pic = jsonObject.getString("pic");
        // A missing "list" throws, so that group and all groups after it are dropped by
        // parseProductRecommend.
        JSONArray jsonArray = jsonObject.getJSONArray("list");
        for( int i = 0; i < jsonArray.length(); i++ ) {
            proRecommendCollect.addProduct(parseProductItem(jsonArray.getJSONObject(i)));
        }
        return proRecommendCollect;
    }

    /**
     * Collects cart lines under the named key.
     */
    public static ArrayList<CartCollectItem> parseCartList(JSONObject jsonObject, String key) {
        ArrayList<CartCollectItem> cartList = new ArrayList<CartCollectItem>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for( int i = 0; i < jsonArray.length(); i++ ) {
                cartList.add(parseCartItem(jsonArray.getJSONObject(i)));
            }
        }catch ( JSONException e ) {
            e.printStackTrace();
        }
        return cartList;
    }

    /**
     * All fields are required. The picture comes from "first_pic" and the product name from
     * "name".
     */
    private static CartCollectItem parseCartItem(JSONObject jsonObject) throws JSONException {
        CartCollectItem cartCollectItem = new CartCollectItem();
        cartCollectItem.cartId = jsonObject.getInt("id");
        cartCollectItem.detailId = jsonObject.getInt("pd_id");
        cartCollectItem.num = jsonObject.getInt("num");
        cartCollectItem.pic = jsonObject.getString("first_pic");
        cartCollectItem.proName = jsonObject.getString("name");
        cartCollectItem.model = jsonObject.getString("model");
        cartCollectItem.oriPrice = Float.parseFloat(jsonObject.getString("ori_price"));
        cartCollectItem.sellPrice = Float.parseFloat(jsonObject.getString("sell_price"));
        return cartCollectItem;
    }

    /**
     * Collects orders under the named key.
     */
    public static ArrayList<OrderCollectItem> parseOrderList(JSONObject jsonObject, String key) {
        ArrayList<OrderCollectItem> orderList = new ArrayList<OrderCollectItem>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for( int i = 0; i < jsonArray.length(); i++ ) {
                orderList.add(parseOrderItem(jsonArray.getJSONObject(i)));
            }
        }catch ( JSONException e ) {
            e.printStackTrace();
        }
        return orderList;
    }

    /**
     * Most keys are required, including the express fields. The line items under "list" are
     * optional.
     */
    public static OrderCollectItem parseOrderItem(JSONObject jsonObject) throws JSONException {
        OrderCollectItem orderCollectItem = new OrderCollectItem();
        orderCollectItem.orderId = jsonObject.getInt("order_id");
        orderCollectItem.orderNumber = jsonObject.getString("order_number");
        orderCollectItem.status = jsonObject.getInt("status");
        orderCollectItem.time = jsonObject.getString("time");
        orderCollectItem.cName = jsonObject.getString("c_nickname");
        orderCollectItem.cMobile = jsonObject.getString("c_mobile");
        orderCollectItem.cAddress = jsonObject.getString("c_address");

        // The three amounts are strings parsed to float; non-numeric text throws
        // NumberFormatException, which is not a JSONException.
        orderCollectItem.totalCash = Float.parseFloat(jsonObject.getString("total_cash"));
        orderCollectItem.discountCash = Float.parseFloat(jsonObject.getString("discount_cash"));
        orderCollectItem.expressCash = Float.parseFloat(jsonObject.getString("express_cash"));

        orderCollectItem.expressCompany = jsonObject.getString("express_company");
        orderCollectItem.expressNumber = jsonObject.getString("express_number");
        orderCollectItem.expressStatus = jsonObject.getString("express_status");

        // getString turns a JSON null into the text "null", so both a JSON null and the literal
        // string "null" skip the tracking list. The key itself must still exist, or getString
        // throws.
        if ( !"null".equals(jsonObject.getString("express_content")) ) {
            JSONArray expressDescArr = jsonObject.getJSONArray("express_content");
            for( int i = 0; i < expressDescArr.length(); i++ ) {
                JSONObject jsonExpress = expressDescArr.getJSONObject(i);
                OrderExpressDescCollectItem exDescItem = new OrderExpressDescCollectItem();
                exDescItem.title = jsonExpress.getString("context");
                exDescItem.time = jsonExpress.getString("time");
                orderCollectItem.expressList.add(exDescItem);
            }
        }
        // Line items are appended to the list returned by getDetailList, in array order.
        if (jsonObject.has("list")) {
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for( int i = 0; i < jsonArray.length(); i++ ) {
                orderCollectItem.getDetailList().add(parseOrderDetailItem(jsonArray.getJSONObject(i)));
            }
        }
        return orderCollectItem;
    }

    /**
     * All fields are required.
     */
    private static OrderDetailCollectItem parseOrderDetailItem(JSONObject jsonObject) throws JSONException {
        OrderDetailCollectItem item = new OrderDetailCollectItem();
        item.id = jsonObject.getInt("id");
        item.proName = jsonObject.getString("name");
        item.pic = jsonObject.getString("first_pic");
        item.model = jsonObject.getString("model");
        item.oriPrice = Float.parseFloat(jsonObject.getString("ori_price"));
        // The paid price is read from "price", not "sell_price" as in products and carts.
        item.sellPrice = Float.parseFloat(jsonObject.getString("price"));
        item.num = jsonObject.getInt("num");
        item.discuss = jsonObject.getInt("is_discuss");
        return item;
    }

    /**
     * Collects coupon offers under the named key.
     */
    public static ArrayList<CouponCollectItem> parseCouponConfigList(JSONObject jsonObject, String key) {
        ArrayList<CouponCollectItem> couponList = new ArrayList<CouponCollectItem>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for( int i = 0; i < jsonArray.length(); i++ ) {
                couponList.add(parseCouponConfigItem(jsonArray.getJSONObject(i)));
            }
        }catch ( JSONException e ) {
            e.printStackTrace();
        }
        return couponList;
    }

    /**
     * All nine fields are required. "coid" fills id, and both fee amounts are strings parsed to
     * float.
     */
    private static CouponCollectItem parseCouponConfigItem(JSONObject jsonObject) throws JSONException {
        CouponCollectItem item = new CouponCollectItem();
        item.id = jsonObject.getInt("coid");
        item.name = jsonObject.getString("name");
        item.tag = jsonObject.getString("tag");
        item.desc = jsonObject.getString("desc");
        item.minFee = Float.parseFloat(jsonObject.getString("min_fee"));
        item.fee = Float.parseFloat(jsonObject.getString("fee"));
        item.totalNum = jsonObject.getInt("total_num");
        item.num = jsonObject.getInt("num");
        // getBoolean fails on a missing key or a value it cannot read as a boolean, which ends the
        // list at this coupon.
        item.have = jsonObject.getBoolean("have");
        return item;
    }

    /**
     * Collects the coupons the user holds under the named key.
     */
    public static ArrayList<CouponUserCollectItem> parseUserCouponList(JSONObject jsonObject, String key) {
        ArrayList<CouponUserCollectItem> couponList = new ArrayList<CouponUserCollectItem>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for( int i = 0; i < jsonArray.length(); i++ ) {
                couponList.add(parseCouponItem(jsonArray.getJSONObject(i)));
            }
        }catch ( JSONException e ) {
            e.printStackTrace();
        }
        return couponList;
    }

    /**
     * All fields are required. The discount amount comes from the key "fee".
     */
    private static CouponUserCollectItem parseCouponItem(JSONObject jsonObject) throws JSONException {
        CouponUserCollectItem item = new CouponUserCollectItem();
        item.couponId = jsonObject.getInt("coid");
        item.name = jsonObject.getString("name");
        item.tag = jsonObject.getString("tag");
        item.time = jsonObject.getString("time");
        item.desc = jsonObject.getString("desc");
        item.minFee = Float.parseFloat(jsonObject.getString("min_fee"));
        item.discountFee = Float.parseFloat(jsonObject.getString("fee"));
        return item;
    }

    /**
     * Collects limited-time sale blocks under the named key.
     */
    public static ArrayList<BuylimitCollectItem> parseBuyLimitList(JSONObject jsonObject, String key) {
        ArrayList<BuylimitCollectItem> buylimitList = new ArrayList<BuylimitCollectItem>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for( int i = 0; i < jsonArray.length(); i++ ) {
                buylimitList.add(parseBuylimitItem(jsonArray.getJSONObject(i)));
            }
        }catch ( JSONException e ) {
            e.printStackTrace();
        }
        return buylimitList;
    }

    /**
     * "name", "title", "status" and "limitime" are required. The products come from the block's
     * own "list".
     */
    private static BuylimitCollectItem parseBuylimitItem(JSONObject jsonObject) throws JSONException {
        BuylimitCollectItem item = new BuylimitCollectItem();
        item.name = jsonObject.getString("name");
        item.title = jsonObject.getString("title");
        item.status = jsonObject.getInt("status");
        item.limitTime = jsonObject.getInt("limitime");
        // parseProductList catches its own errors, so a missing or bad "list" gives this sale an
        // empty or partial product list instead of failing the block.
        item.setProducts(parseProductList(jsonObject, "list"));
        return item;
    }
}
