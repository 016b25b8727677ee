/*
 * Bridge object that a WebView's script calls to open a forum thread. openForumDetail parses the
 * thread id, builds its URL with UrlUtil.threadUrl and starts ThreadDetailActivity from the global
 * main activity. A non-numeric tid throws NumberFormatException.
 */
package com.solvara.diaoyu.util.js;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solvara.diaoyu.activity.forum.ThreadDetailActivity;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.util.UrlUtil;

public class JSForumMessage {

	private WebView webView;
	
	public JSForumMessage(WebView webView) {
		this.webView = webView;
	}


	@JavascriptInterface
	public void openForumDetail(String tid) {
		Intent intent = new Intent(Global.curr.mainActivity, ThreadDetailActivity.class);
		intent.putExtra("url", UrlUtil.threadUrl(Integer.parseInt(tid)));
		Global.curr.mainActivity.startActivity(intent);
	}
	
	
}
