/*
 * Builds the web page URLs the app opens for threads, articles, fishing spots, stores, user pages,
 * videos and rule pages. Most pass the finished URL, including query and fragment, through
 * ServerHttp.encryptUrl and return its result. The coin rule, duobao, product and tang helpers
 * return plain URLs instead. Viewer-dependent pages add a uid from the logged-in user, falling
 * back to 0 when nobody is logged in. The sign, gold store and invite pages take the uid from
 * getUser(true) instead.
 */
package com.solvara.diaoyu.util;

import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerHttp;

public class UrlUtil {
	
	public static String threadUrl(int tid){
		// For tid 42 with no logged-in user, this builds forum-htm-tid-42.html?appMode=1&uid=0
		// before encryption.
		String uid = "0";
		if(Global.curr.getLoggedInUser() != null){
			uid = "" + Global.curr.getLoggedInUser().uid;
		}
		String threadUrl = "https://www.fishapp.example/forum-htm-tid-" + tid + ".html?appMode=1&uid="+uid;
		String enThreadUrl = ServerHttp.getInstance().encryptUrl(threadUrl);
		return enThreadUrl;
	}
	
	public static String threadBottomUrl(int tid){
		String uid = "0";
		if(Global.curr.getLoggedInUser() != null){
			uid = "" + Global.curr.getLoggedInUser().uid;
		}
		// Same page as threadUrl with #post-detail appended before encryption, so the fragment is
		// part of the encrypted string.
		String threadUrl = "https://www.fishapp.example/forum-htm-tid-" + tid + ".html?appMode=1&uid="+uid+"#post-detail";
		String enThreadUrl = ServerHttp.getInstance().encryptUrl(threadUrl);
		return enThreadUrl;
	}
	
	public static String articleUrl(int aid){
		String articleUrl = "https://www.fishapp.example/article-htm-id-" + aid + ".html?appMode=1";
		String enArticleUrl = ServerHttp.getInstance().encryptUrl(articleUrl);
		return enArticleUrl;
	}
	
	public static String diaoDianUrl(int id){
		 String diaoDianUrl = "https://www.fishapp.example/diaodian/detail.html?id="+id+"&appMode=1";
		 String enDiaoDianUrl = ServerHttp.getInstance().encryptUrl(diaoDianUrl);
		 return enDiaoDianUrl;
	}
	
	public static String storeUrl(int id){
		 String storeUrl = "https://www.fishapp.example/store/detail.html?id="+id+"&appMode=1";
		 String enStoreUrl = ServerHttp.getInstance().encryptUrl(storeUrl);
		 return enStoreUrl;
	}

	public static String signUrl() {
		// Takes the uid from getUser(true) with no fallback to 0.
		String uid = "" + Global.curr.getUser(true).uid;
		String signUrl = "https://www.fishapp.example/appuser/index.html?uid=" + uid;
		String enSignUrl = ServerHttp.getInstance().encryptUrl(signUrl);
		return enSignUrl;
	}
	
	public static String goldStoreUrl(){
		String uid = "" + Global.curr.getUser(true).uid;
		String signUrl = "https://www.fishapp.example/appuser/index.html?type=coin&uid=" + uid;
		String enSignUrl = ServerHttp.getInstance().encryptUrl(signUrl);
		return enSignUrl;
	}
	
	public static String inviteHasGiftUrl(){
		String uid = "" + Global.curr.getUser(true).uid;
		String signUrl = "https://www.fishapp.example/invite.html?uid=" + uid;
		String enSignUrl = ServerHttp.getInstance().encryptUrl(signUrl);
		return enSignUrl;
	}
	
	
	public static String messageReplyUrl(int tid,int replyId){
		String uid = "0";
		if(Global.curr.getLoggedInUser() != null){
			uid = "" + Global.curr.getLoggedInUser().uid;
		}
		// replyId fills the pid parameter next to tid and uid.
		String messageReplyUrl ="https://www.fishapp.example/?ct=forum&ac=postReply&tid=" + tid + "&pid=" +replyId  + "&uid="+uid;
		String enMessageReplyUrl =  ServerHttp.getInstance().encryptUrl(messageReplyUrl);
		return enMessageReplyUrl;
	}
	
	public static String videoUrl(String type){
		// type is concatenated as given, without URL encoding.
		String videoUrl = "https://www.fishapp.example/dianshi/index.html?type="+type;
		String enVideoUrl =  ServerHttp.getInstance().encryptUrl(videoUrl);
		return enVideoUrl;
	}
	
	public static String videoDetailUrl(int videoId){
		String uid = "0";
		if(Global.curr.getLoggedInUser() != null){
			uid = "" + Global.curr.getLoggedInUser().uid;
		}
		String videoDetailUrl = "https://www.fishapp.example/dianshi/videoDetail.html?id="+videoId+"&uid="+uid;
		String enVideoDetailUrl =  ServerHttp.getInstance().encryptUrl(videoDetailUrl);
		return enVideoDetailUrl;
	}
	
	public static String coinRuleUrl(){
		// Returned as is, not passed through encryptUrl.
		String coinRuleUrl = "https://www.fishapp.example/index/coinRule.html?fish_type=1";
		return coinRuleUrl;
	}
	
	public static String speThankUrl(){
		String speThankUrl ="https://www.fishapp.example/index/speThank.html?fish_type=1";
		String enSpeThankUrl = ServerHttp.getInstance().encryptUrl(speThankUrl);
		return enSpeThankUrl;
	}
	
	public static String registerProtocol(){
		String protocolUrl =  "https://www.fishapp.example/index/userProtocol.html?fish_type=1";
		String enProtocolUrl = ServerHttp.getInstance().encryptUrl(protocolUrl);
		return enProtocolUrl;
	}
	
	public static String cashDuobaoRule(){
 		return "https://www.fishapp.example/index/duobaoRule.html?fish_type=1";
	}
	
	public static String cashDuobaoHelp(){
 		return "https://www.fishapp.example/index/duobaoHelp.html?fish_type=1";
	}
	
	public static String cashDuobaoGood(int duobaoId){
 	// duobaoId fills id, e.g. 7 gives duobaoGood.html?id=7&fish_type=1, unencrypted.
 	return "https://www.fishapp.example/index/duobaoGood.html?id="+duobaoId+"&fish_type=1";
	}
	
	public static String cashDuobaoWinInfo(int duobaoId){
		return "https://www.fishapp.example/index/duobaoTip.html?id="+duobaoId+"&fish_type=1";
	}
	
	public static String product(int pid){
		return "https://www.fishapp.example/index/product.html?id="+pid+"&fish_type=1";
	}

	public static String getDaYuanTangUrl(){
		// Plain http on the m. host, returned without encryption.
		return "http://m.fishapp.example/tang.html";
	}
}
