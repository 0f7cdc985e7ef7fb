package com.bravivio.shangyuan.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bravivio.shangyuan.R;
import com.bravivio.shangyuan.fragment.video.VideoListFragment;

/**
 * 首页：全部视频的列表（VideoListFragment，pageType 0）
 */
public class MainIndexFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_index, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated view keeps the list fragment the child manager already holds.
        if (getChildFragmentManager().findFragmentById(R.id.flIndexContainer) != null) {
            return;
        }
        Fragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageType", 0);
        fragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().add(R.id.flIndexContainer, fragment).commit();
    }
}
