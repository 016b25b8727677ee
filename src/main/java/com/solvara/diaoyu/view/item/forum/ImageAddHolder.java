/*
 * Keeps the context and layout view passed to its constructor, which then runs initView and
 * addEventListeners in that order.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.view.View;

public class ImageAddHolder {

  private Context mContext;
  private View layoutView;
  public ImageAddHolder(Context context, View layoutView){
    this.mContext = context;
    this.layoutView = layoutView;
    initView();
    addEventListeners();
  }

  public void setImage(String image){

  }

  private void initView(){

  }

  private void addEventListeners(){

  }
}
