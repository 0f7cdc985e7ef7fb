/*
 * Puts the three video lists in a pager under a segment tab bar and keeps the two in step both
 * ways. Selecting a tab moves the pager, and swiping the pager moves the tab. TITLES and
 * PAGE_TYPES are parallel arrays indexed by tab position. Reselect handling depends on that order:
 * position 1 is the city tab and position 2 the industry tab. Reselecting position 0 does nothing.
 */
package com.bravivio.shangyuan.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.extend.adapter.BravivioPageFragmentAdapter;
import com.bravivio.android.base.views.control.BravivioViewPager;
import com.bravivio.shangyuan.R;
import com.bravivio.shangyuan.fragment.video.VideoListFragment;
import com.bravivio.shangyuan.server.ServerRequest;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * 首页：推荐、同城、行业三个视频列表（VideoListFragment 的 pageType 0、1、4）。
 * 已选中的同城、行业再点一次，打开选城市、选行业的页面
 */
public class MainIndexFragment extends Fragment {

    /**
     * Must stay the same length as PAGE_TYPES and in the same order. Entry i labels the page built
     * from PAGE_TYPES[i], for example "同城" with pageType 1.
     */
    private static final String[] TITLES = {"推荐", "同城", "行业"};
    private static final int[] PAGE_TYPES = {0, 1, 4};

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_index, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final BravivioViewPager viewPager = view.findViewById(R.id.vpIndex);
        final SegmentTabLayout segmentTab = view.findViewById(R.id.segmentTab);
        // 页面切换时 setUserVisibleHint 让列表只在显示时加载，离开的列表停止播放
        BravivioPageFragmentAdapter pageAdapter = new BravivioPageFragmentAdapter(getChildFragmentManager());
        // The pages are made in array order, so pager index i holds pageType PAGE_TYPES[i]. Each
        // fragment receives its type only through the "pageType" argument.
        for (int pageType : PAGE_TYPES) {
            Fragment fragment = new VideoListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pageType", pageType);
            fragment.setArguments(bundle);
            pageAdapter.getFragments().add(fragment);
        }
        // The fragment list is filled before setAdapter, so all three pages are counted when the
        // pager first reads the adapter.
        viewPager.setAdapter(pageAdapter);
        segmentTab.setTabData(TITLES);
        segmentTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
                // Position numbers are hard-coded here. Reordering TITLES or PAGE_TYPES would make
                // the wrong tab open the city or industry page. For example, reselecting "同城"
                // gives position 1, which opens selectCityUrl.
                if (position == 1) {
                    AIntent.startBrowser(getContext(), ServerRequest.selectCityUrl());
                } else if (position == 2) {
                    AIntent.startBrowser(getContext(), ServerRequest.selectIndustryUrl());
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Without this line, swiping the pager would leave the old tab highlighted.
                segmentTab.setCurrentTab(position);
            }
        });
    }
}
