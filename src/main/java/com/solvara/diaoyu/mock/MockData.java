/*
 * Fills the shared collections under Global.data with fixed sample records for forum posts, ads,
 * forum categories, fishing spots, articles, messages, fellow anglers and users. Each public
 * create method builds items through a private factory and passes them to the add method of the
 * matching collection. Most loops run a single pass; createAdList adds three identical ads and
 * createCateList adds eight categories. The same uid values recur across records: 7941 on the
 * forum post, message and user, and 9764 on the reply, like and angler entry.
 */
package com.solvara.diaoyu.mock;

import com.solvara.diaoyu.collect.ad.AdCollectItem;
import com.solvara.diaoyu.collect.article.ArticleCollectItem;
import com.solvara.diaoyu.collect.diao_you.DiaoYouCollectItem;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.collect.item.DiaoDianCollectItem;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.collect.message.LikeItem;
import com.solvara.diaoyu.collect.message.MessageCollectItem;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;

public class MockData {
    /**
     * Adds one forum post; the loop bound of 1 means a single pass.
     */
    public static void createForumList() {
        for (int i = 0; i < 1; i++) {
            Global.data.forumCollect.addList(createForumCollectItem());
        }
    }

    /**
     * Builds one post with fixed ids, counts and text plus three image URLs added through addImg;
     * time is a preformatted display string, not a timestamp.
     */
    private static ForumCollectItem createForumCollectItem() {
        ForumCollectItem item = new ForumCollectItem();
        item.tid = 2580;
        item.uid = 7941;
        item.nickname = "钓友甲";
        item.avatar = "http://avatar.example/000/00/79/41.jpg-110";
        item.title = "抽空解毒，痛杀奶鲫";
        item.content = "砖厂停工，老头暂时失业，本来以为可以回家痛痛快快钓钓鱼、看看奥运、看看中超了。然而到家这几天，恰逢赶海的黄金时段，外女一家...";
        item.postNum = 55;
        item.likeNum = 26;
        item.readNum = 65;
        item.time = "08月16日";
        item.addImg("http://static.example/upload/2016/08/2016081613311657b2a52472855.png");
        item.addImg("http://static.example/upload/2016/08/2016081613321857b2a5620cb25.png");
        item.addImg("http://static.example/upload/2016/08/2016081613340357b2a5cb3446c.png");
        return item;
    }

    /**
     * Adds three ads, each a separate object but with the same tid and pic.
     */
    public static void createAdList() {
        for (int i = 0; i < 3; i++) {
            Global.data.adCollect.addItem(createAdCollectItem());
        }
    }


    private static AdCollectItem createAdCollectItem() {

        AdCollectItem item = new AdCollectItem();
        item.tid = 110;
        item.pic = "http://cdn.example/upload/2016/08/2016081514594957b168653ebd0.png";
        return item;
    }

    /**
     * Adds eight categories whose cateId is the loop index, 0 to 7; every other field is identical
     * across the eight.
     */
    public static void createCateList() {
        for (int i = 0; i < 8; i++) {
            Global.data.forumCateCollect.addForumCate(createCateItem(i));
        }
    }

    private static ForumCateCollectItem createCateItem(int i) {
        ForumCateCollectItem item = new ForumCateCollectItem();
        item.cateId = i;
        item.icon = "http://static.example/upload/images/icon-faq2.png";
        item.title = "渔获战报";
        item.describe = "分享精彩渔获，记录垂钓日记";
        // postNum is set as the String "46" here, unlike the int counts on the forum item.
        item.postNum = "46";
        return item;
    }

    /**
     * A single pass, so the only spot created gets index 0.
     */
    public static void createDiaoList() {
        for (int i = 0; i < 1; i++) {
            Global.data.diaoCollect.addList(createDiaoItem(i));
        }
    }

    private static DiaoDianCollectItem createDiaoItem(int i) {
        DiaoDianCollectItem item = new DiaoDianCollectItem();
        // The title is the fixed prefix followed by the index, so the one spot built ends in 0.
        item.title = "钓点" + i;
        item.pic = "http://static.example/upload/diaodian/14482536773234.jpg";
        item.desc = "钓场环境优雅，设有钓鱼，单车，自助烤土鸡等休闲娱乐项目，是放松身心，置身大自然，领略大自然的魅力和欢乐之绝佳场所";
        item.startLeve = 2;
        item.distance = "1000米";
        return item;
    }

    public static void createArticleList() {
        for (int i = 0; i < 1; i++) {
            Global.data.articleCollect.addList(createArticleItem(i));
        }
    }

    /**
     * The index parameter is not read; id 607 and the other fields are the same on every call.
     */
    private static ArticleCollectItem createArticleItem(int i) {
        ArticleCollectItem item = new ArticleCollectItem();
        item.id = 607;
        item.pic = "http://static.example/upload/2016/08/2016082309443157bbaa7f19a5d.jpg";
        item.title = "钓鲤鱼的饵料搭配技巧";
        item.desc = "虽然鲤鱼是淡水中常见的一种鱼类，但由于鲤鱼习性太狡猾，所以钓鱼在饵料和钓法上都有一定的讲究。因此，为了帮助钓友总";
        item.time = "2016-08-25 15:23:20";
        item.clickNum = "10";
        return item;
    }

    /**
     * Each pass adds one entry to each of the three lists in messageCollect, in the order message,
     * reply, like.
     */
    public static void createMessageList() {
        for (int i = 0; i < 1; i++) {
            Global.data.messageCollect.addMessageItem(createMessageItme());
            Global.data.messageCollect.addReplyItem(createReplyItem());
            Global.data.messageCollect.addLikeItem(createLikeItem());
        }
    }

    private static MessageCollectItem createMessageItme() {
        MessageCollectItem item = new MessageCollectItem();
        item.userAvatar = "http://avatar.example/000/00/96/74.jpg-110";
        item.uid = 7941;
        item.id = 100;
        item.userNickname = "示例客服";
        item.desc = "第1期回贴大赛前100名钓友";
        item.time = "08月19日";
        return item;
    }

    /**
     * Reply record from uid 9764 with type 1 and fid 1952; time is a display string.
     */
    private static ReplyCollectItem createReplyItem() {
        ReplyCollectItem item = new ReplyCollectItem();
        item.uid = 9764;
        item.userAvatar = "http://avatar.example/000/00/96/74.jpg-110";
        item.userNickname = "钓友乙";
        item.desc = "赌塘黑坑钓鱼的五大技巧经验之谈";
        item.time = "昨天 11:21";
        item.type = 1;
        item.fid = 1952;
        return item;
    }

    private static LikeItem createLikeItem() {
        LikeItem item = new LikeItem();
        item.uid = 9764;
        item.userAvatar = "http://avatar.example/000/00/96/74.jpg-110";
        item.userNickname = "钓友乙";
        // The inner double quotes are escaped so they end up as literal quote characters in desc.
        item.desc = "\"钓友丙\" 赞了你 \"贴黑坑钓鱼的部分\"";
        item.time = "今天 11:21";
        return item;
    }

    /**
     * Adds one angler entry for uid 9764, the same user as on the reply and like.
     */
    public static void createDiaoYouList() {
        for (int i = 0; i < 1; i++) {
            Global.data.diaoYouCollect.addItem(createDiaoYouItem());
        }
    }

    private static DiaoYouCollectItem createDiaoYouItem() {
        DiaoYouCollectItem item = new DiaoYouCollectItem();
        item.uid = 9764;
        item.avatar = "http://avatar.example/000/00/96/74.jpg-110";
        item.nickname = "钓友乙";
        item.level = "11";
        item.distance = "110米";
        item.time = "昨天 11:21";
        item.state = 1;
        return item;
    }

    public static void createUserList() {
        for (int i = 0; i < 1; i++) {
            Global.data.userCollect.addUser(createUser());
        }
    }

    /**
     * Builds the user record with uid 7941, matching the author of the forum post and the sender
     * of the message.
     */
    private static User createUser() {
        User user = new User();
        user.uid = 7941;
        user.nickname = "钓友甲";
        user.avatar = "http://avatar.example/000/00/79/41.jpg-110";
        user.level = 5;
        user.likeNum = 55;
        user.fansNum = 26;
        user.postNum = 65;
        return user;
    }
}
