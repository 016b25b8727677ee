/*
 * Holds shared app state in public fields: login type, QQ and WeChat token strings, invite title,
 * order source, location and one collection object per content area. Each collection is created
 * empty along with the instance. weacherCollect and notifyExtra start as null, and loginType and
 * the token fields stay null until assigned. The open action string sits behind a setter and
 * getter and starts empty.
 */
package com.solvara.diaoyu.collect;

import com.solvara.diaoyu.collect.ad.AdCollect;
import com.solvara.diaoyu.collect.diao_you.DiaoYouCollect;
import com.solvara.diaoyu.collect.forum.ForumCollect;
import com.solvara.diaoyu.collect.item.Position;
import com.solvara.diaoyu.collect.order.CartCollect;
import com.solvara.diaoyu.collect.user.Notice;
import com.solvara.diaoyu.collect.user.UserCollect;
import com.solvara.diaoyu.collect.weather.WeacherCollect;
import com.solvara.diaoyu.collect.weather.WeatherCollectItem;
import com.solvara.diaoyu.mock.MockData;

import java.util.Map;

public class Data {
    public String loginType; //登录方式

    /**
     * Unlike the collections below it starts null, so readers must check it before use.
     */
    public WeacherCollect weacherCollect = null;

    public String inviteTitle = ""; //邀请标题

    public String qqOpenId;
    public String qqAccessToken;
    public String qqExpireIn;

    public String wxAccessToken;
    public String wxOpenId;
    public String wxUnionid;
    public String wxExpireIn;
    public String wxRefreshToken;

    private String openActionStr = "";

    /*
    * 订单来源
    * */
    public int mallFrom = 0;

    /*
    * 经纬度信息
    * */
    public Position position = new Position();
    public ForumCollect forumCollect = new ForumCollect();
    public ForumCateCollect forumCateCollect = new ForumCateCollect();
    public DiaoDianCollect diaoCollect = new DiaoDianCollect();
    public ArticleCollect articleCollect = new ArticleCollect();
    public MessageCollect messageCollect = new MessageCollect();
    public DiaoYouCollect diaoYouCollect = new DiaoYouCollect();
    public UserCollect userCollect = new UserCollect();
    public AdCollect adCollect = new AdCollect();
    /* 新消息通知 */
    public Notice notice = new Notice();
    /* 天气 */
    public WeatherCollectItem weather = new WeatherCollectItem();

    public ForumCollect notifyForumCollect = new ForumCollect();

    public Map<String,String> notifyExtra; //通知栏传的参数 map类型

    public CartCollect cartCollect = new CartCollect();

    /**
     * Runs the MockData builders in this fixed order; what each one fills is decided in MockData,
     * not here.
     */
    public void createMock() {
        MockData.createForumList();
        MockData.createAdList();
        MockData.createCateList();
        MockData.createDiaoList();
        MockData.createArticleList();
        MockData.createMessageList();
        MockData.createDiaoYouList();
        MockData.createUserList();
    }

    public void setOpenAction(String openAction){
        openActionStr = openAction;
    }

    public String getOpenAction(){
        return openActionStr;
    }
}
