/*
 * Gives fragments lazy loading tied to visibility. A subclass calls setViewReady once its view
 * exists and setLoadAlready once its data is filled. The base class then calls lazyLoadData when
 * the fragment is visible, prepared and not yet loaded, or onResumeShow when it becomes visible
 * again after loading. Only the subclass sets the flags, so without setLoadAlready lazyLoadData
 * runs on every visible change. Separately, onHiddenChanged runs onFirstLoadData the first time
 * the fragment is unhidden.
 */
package com.solvara.diaoyu;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {

    protected boolean isViewPrepared = false; // 标识fragment视图已经初始化完毕
    protected boolean isLoadDataCompleted = false; // 标识已加载完毕
    protected Activity activity;
    protected boolean isFirstAdd = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            Log.i("FishView","curr curr fragment is create");
        }
        // Captured once at creation for subclasses to use as their host activity. It is not
        // refreshed later.
        this.activity = getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns Fragment's default view, which is null, so subclasses supply their own layout.
        View layoutView = super.onCreateView(inflater, container, savedInstanceState);
        return layoutView;
    }

    public void show(String searchStr){

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isViewPrepared && !isLoadDataCompleted) {
            // 双重条件判定，防止用户来回切换时出现重复加载数据的问题
            lazyLoadData();
        }else if(isVisibleToUser && isViewPrepared && isLoadDataCompleted){
            // Data is already loaded, so only the refresh hook runs when the fragment becomes
            // visible again.
            onResumeShow();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads here when the view is ready but data is not yet loaded. Visibility is not checked
        // on this path.
        if ( isViewPrepared && !isLoadDataCompleted ) {
            lazyLoadData();
        }
        Log.i("FishViewLoad","set onActivityCreated, " +
                "isViewPrepared "+isViewPrepared+", isLoadDataComplete "+isLoadDataCompleted);

    }

    /**
     * 设置界面已经初始化完成
     */
    protected void setViewReady(){
        this.isViewPrepared = true;
    }

    /**
     * 填充加载完成数据
     */
    protected void setLoadAlready(){
        this.isLoadDataCompleted = true;
    }

    /**
     * 子类实现填充加载数据函数
     */
    protected void lazyLoadData(){

    }

    /**
     * 子类重写函数,当界面已经填充完数据时-当显示时调用
     */
    protected void onResumeShow(){

    }

    /**
     * 重写当fragment 首次添加到activity
     */
    protected void onFirstLoadData(){

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isFirstAdd is cleared before the hook runs, so onFirstLoadData fires once per instance
        // however often the fragment is shown.
        if(!hidden){
            if(isFirstAdd){
                isFirstAdd = false;
                onFirstLoadData();
            }
        }
    }
}
