/*
 * Supplies a ViewPager with fragments from a list that the caller fills directly through
 * getFragments. A position maps straight to a list index, and the page count is the list size.
 */
package com.bravivio.android.base.extend.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的 Fragment 适配器，页面即 getFragments() 中的 Fragment
 */
public class BravivioPageFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    /**
     * 页面切换时会调用 Fragment 的 setUserVisibleHint
     */
    public BravivioPageFragmentAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    /**
     * 页面列表，设置给 ViewPager 之前添加
     */
    public List<Fragment> getFragments() {
        // Returns the live list, not a copy. Changing it after the pager is attached needs
        // notifyDataSetChanged before the pager sees the change.
        return fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
