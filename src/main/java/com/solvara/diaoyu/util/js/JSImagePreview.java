/*
 * Collects image URLs reported by a WebView's script and opens ImagePreviewActivity with the whole
 * list and the tapped image. insertImage appends each URL in call order, duplicates included, and
 * openImage sends that list along with currImg.
 */
package com.solvara.diaoyu.util.js;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.activity.ImagePreviewActivity;
import com.solvara.diaoyu.config.Global;

import java.util.ArrayList;

public class JSImagePreview {

	/**
	 * Kept for the bridge's lifetime; nothing here removes entries, so it holds every URL inserted
	 * so far.
	 */
	private ArrayList<String> imgList;
	private BaseActivity mActivity;
	public JSImagePreview(BaseActivity activity){
		mActivity = activity;
		imgList = new ArrayList<String>();
	}
	
	@JavascriptInterface
	public void insertImage(String imgUrl) {
		Log.i("FishView", "add imgurl " + imgUrl);
		imgList.add(imgUrl);
	}

	@JavascriptInterface
	public void openImage(String currImg) {
		Log.i("FishView", "open url " + currImg);
		Bundle info = new Bundle();
		info.putStringArrayList("image_list", imgList);
		info.putString("curr_image", currImg);
		Intent intent = new Intent(mActivity.getApplicationContext(),
				ImagePreviewActivity.class);
		intent.putExtras(info);
		Global.curr.mainActivity.startActivity(intent);
	}

}
