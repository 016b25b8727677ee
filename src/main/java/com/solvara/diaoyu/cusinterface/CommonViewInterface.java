/*
 * Two hooks a screen implements: initView for its views, loadData for its data.
 */
package com.solvara.diaoyu.cusinterface;

public interface CommonViewInterface {
     public void initView();
     public void loadData(); //将网络获取数据操作放到该方法内部
}
