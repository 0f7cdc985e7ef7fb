/*
 * Plays a list of videos in a sliding activity. It adds a VideoListFragment to flFrameContainer
 * and passes userId and firstVideoId from the intent extras named by EXTRA_USER_ID and
 * EXTRA_FIRST_VIDEO_ID.
 */
package com.bravivio.shangyuan.activity;

import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bravivio.android.base.activity.BravivioBaseSlidingActivity;
import com.bravivio.shangyuan.R;
import com.bravivio.shangyuan.fragment.video.VideoListFragment;

public class VideoPlayerActivity extends BravivioBaseSlidingActivity {

    public static String EXTRA_USER_ID = "extra_user_id";
    public static String EXTRA_FIRST_VIDEO_ID = "extra_first_video_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        Fragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        // A missing extra reaches the fragment as -1, for both the user id and the first video id.
        bundle.putInt("userId", getIntent().getIntExtra(EXTRA_USER_ID, -1));
        bundle.putInt("firstVideoId", getIntent().getIntExtra(EXTRA_FIRST_VIDEO_ID, -1));
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.flFrameContainer, fragment);
        transaction.commit();
    }
}
