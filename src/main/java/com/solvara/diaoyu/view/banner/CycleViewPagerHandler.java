/*
 * A Handler subclass that holds the Context passed at construction and overrides no message
 * handling.
 */
package com.solvara.diaoyu.view.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

/**
 * CycleViewPager的Handler
 */
@SuppressLint("HandlerLeak")
public class CycleViewPagerHandler extends Handler{
	Context context;
	
	public CycleViewPagerHandler(Context context){
		this.context=context;
	}
	

}
