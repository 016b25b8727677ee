package com.solvara.diaoyu;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.solvara.diaoyu.view.fragment.DiscoverFragment;
import com.solvara.diaoyu.view.fragment.HomeFragment;
import com.solvara.diaoyu.view.fragment.LocalFragment;
import com.solvara.diaoyu.view.fragment.MallHomeFragment;
import com.solvara.diaoyu.view.fragment.ProfileFragment;

/**
 * 首页底部tab碎片管理
 * 0 首页 HomeFragment, 1 本地 LocalFragment, 2 商城 MallHomeFragment, 3 发现 DiscoverFragment, 4 我的 ProfileFragment
 * Each fragment is added on first use and then only shown or hidden, so it keeps its state. The local
 * tab loads on position broadcasts only, so it is added at once and hears the device's fix at start.
 */
public class FragmentController {

    private static FragmentController controller;

    private int containerId;
    private FragmentActivity activity;
    private FragmentManager fm;
    private BaseFragment[] fragments = new BaseFragment[5];

    private FragmentController(FragmentActivity activity, int containerId) {
        this.containerId = containerId;
        this.activity = activity;
        this.fm = activity.getSupportFragmentManager();
        // After a restore the manager brings the old tabs back; reuse them instead of adding twice.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = (BaseFragment) fm.findFragmentByTag("tab" + i);
        }
        added(1);
    }

    public static FragmentController getInstance(FragmentActivity activity, int containerId) {
        // One controller per activity: a new MainActivity gets its own.
        if (controller == null || controller.activity != activity) {
            controller = new FragmentController(activity, containerId);
        }
        return controller;
    }

    private BaseFragment createFragment(int index) {
        switch (index) {
            case 1:
                return new LocalFragment();
            case 2:
                return new MallHomeFragment();
            case 3:
                return new DiscoverFragment();
            case 4:
                return new ProfileFragment();
            default:
                return new HomeFragment();
        }
    }

    /**
     * 显示index对应的碎片并隐藏其它碎片
     * @param index 0-4
     * @return 当前显示的碎片
     */
    public BaseFragment showFragment(int index) {
        BaseFragment fragment = added(index);
        FragmentTransaction ft = fm.beginTransaction();
        for (BaseFragment item : fragments) {
            if (item != null && item != fragment) {
                ft.hide(item);
            }
        }
        ft.show(fragment);
        ft.commitAllowingStateLoss();
        // Run now, so the fragment's receivers are registered before the caller's broadcast.
        fm.executePendingTransactions();
        return fragment;
    }

    private BaseFragment added(int index) {
        BaseFragment fragment = fragments[index];
        if (fragment == null) {
            // Added hidden first, so the first show reaches onHiddenChanged(false) and its
            // onFirstLoadData.
            fragment = createFragment(index);
            fragments[index] = fragment;
            fm.beginTransaction().add(containerId, fragment, "tab" + index).hide(fragment).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * 释放碎片, 下次getInstance重新创建
     */
    public void destroy() {
        fragments = new BaseFragment[5];
        fm = null;
        controller = null;
    }
}
