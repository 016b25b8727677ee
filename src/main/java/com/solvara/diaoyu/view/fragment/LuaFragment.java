/*
 * Reads the "luafile" string from the fragment arguments into a field and returns no view, and
 * because getArguments() is not checked for null, the arguments must be set before the view is
 * created.
 */
package com.solvara.diaoyu.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvara.diaoyu.BaseFragment;

public class LuaFragment extends BaseFragment {

    private String luaFile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        luaFile = getArguments().getString("luafile");

        return null;
    }
}
