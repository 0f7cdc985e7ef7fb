/*
 * Plays user 2's videos in VideoPlayerActivity under Robolectric and checks the SelfVideoView
 * cells: seeking, tap to play and pause, moving on when a video ends, error handling, and release.
 * String events on EventBus name a video as parent id + "/" + video id, for example "PlayVideo" +
 * id + 4. Keys records these events so their order can be checked, and the test also posts such
 * keys to drive the cells. Time advances by idling the main looper in steps. Observed values are
 * collected into strings and compared in a single assert.
 */
package com.bravivio.shangyuan.views;

import static android.view.MotionEvent.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.*;
import android.widget.SeekBar;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.android.base.views.list.BravivioSwipeRefreshRecyclerView;
import com.bravivio.shangyuan.*;
import com.bravivio.shangyuan.activity.VideoPlayerActivity;
import com.google.android.exoplayer2.*;

import java.io.IOException;
import java.util.*;

import org.greenrobot.eventbus.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SelfVideoViewTest {

    /**
     * Collects every String event in posting order, so indexOf gives the relative order of the
     * play and stop keys.
     */
    public static class Keys {
        final List<Object> list = new ArrayList<>();

        @Subscribe
        public void on(String key) {
            list.add(key);
        }
    }

    /**
     * 用户 2 的视频 4、1：4 是 2.4 s 的 MP3，暂停着等到时长，进度条松手时跳过去，点按播放、暂停、播放，
     * 放到结尾停下，转到 1；1 是读不了的假视频，报错停下；之后像播放器那样回调
     */
    @Test
    public void videoCell() {
        Keys keys = new Keys();
        EventBus.getDefault().register(keys);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent()
                .putExtra(VideoPlayerActivity.EXTRA_USER_ID, 2).putExtra(VideoPlayerActivity.EXTRA_FIRST_VIDEO_ID, 4)).setup().get();
        RecyclerView list = ((BravivioSwipeRefreshRecyclerView<?>) activity.findViewById(R.id.recyclerView)).getSuperRecyclerView();
        // The player screen has no action bar.
        assertNull(activity.getSupportActionBar());
        TestUtils.waitFor(() -> list.getChildCount() > 0);
        SelfVideoView cell = list.getChildAt(0).findViewById(R.id.videoView);
        String id = cell.getParentId() + "/";
        // Pausing all videos first keeps the cell paused while it waits for the duration.
        EventBus.getDefault().post("OnPauseAllVideo");
        SeekBar bar = cell.findViewById(R.id.seekBar);
        // 2400 is the 2.4 s length in milliseconds, set as the seek bar's max once the duration is
        // known.
        play(() -> bar.getMax() == 2400);
        long t = SystemClock.uptimeMillis();
        // A press and a release at x = width / 2, y = 5 seek to about the middle. The assert
        // accepts any progress strictly between 600 and 1800.
        for (int action : new int[]{ACTION_DOWN, ACTION_UP}) {
            bar.dispatchTouchEvent(obtain(t, t, action, bar.getWidth() / 2f, 5, 0));
        }
        int at = bar.getProgress();
        // After 200 ms the bar still shows the seek position because the video is paused, and the
        // mask is GONE (8).
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        View mask4 = cell.findViewById(R.id.flMask);
        String moved = bar.getProgress() + " " + mask4.getVisibility();
        String screenOn = "";
        // Three taps play, pause and play again, so keepScreenOn reads true, false, true.
        for (int i = 0; i < 3; i++) {
            tap(cell.findViewById(R.id.flEvent));
            screenOn += cell.getKeepScreenOn() + " ";
        }
        // Advances time until video 1 has both started and stopped. Video 1 cannot be read, so it
        // stops on its error.
        play(() -> keys.list.contains("PlayVideo" + id + 1) && keys.list.contains("OnStopPlayVideo" + id + 1));
        EventBus.getDefault().unregister(keys);
        int stop = keys.list.indexOf("OnStopPlayVideo" + id + 4);
        // Video 4 must start, then stop, and only then may video 1 start.
        assertTrue(at > 600 && at < 1800 && keys.list.indexOf("PlayVideo" + id + 4) < stop && stop < keys.list.indexOf("PlayVideo" + id + 1));
        // Once playback has moved on, the mask of video 4 is VISIBLE (0) and its seek bar is GONE
        // (8).
        assertEquals(at + " 8 true false true 0 8", moved + " " + screenOn + mask4.getVisibility() + " " + bar.getVisibility());

        // The views are looked up again from the list's current first child.
        SelfVideoView video = list.getChildAt(0).findViewById(R.id.videoView);
        View touch = video.findViewById(R.id.flEvent), mask = video.findViewById(R.id.flMask), texture = video.findViewById(R.id.textureView);
        // 就绪后显示进度，报错显示遮罩
        video.onPlaybackStateChanged(Player.STATE_READY);
        View seek = video.findViewById(R.id.seekBar);
        // When ready, the mask is GONE (8) and the seek bar is VISIBLE (0).
        String state = mask.getVisibility() + " " + seek.getVisibility();
        video.onPlayerError(ExoPlaybackException.createForSource(new IOException()));
        // 报错后进度不再刷新；停着的视频不因全部暂停、再恢复而播放
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        EventBus.getDefault().post("OnPauseAllVideo");
        EventBus.getDefault().post("OnResumeVideo" + video.getParentId());
        // After the error the mask shows, the seek bar hides, and keepScreenOn stays false even
        // after pause-all and resume.
        assertEquals("8 0 0 8 false", state + " " + mask.getVisibility() + " " + seek.getVisibility() + " " + video.getKeepScreenOn());

        // 别的视频播放时、离开窗口时释放
        state = "" + texture.getVisibility();
        // Another video's play key makes this cell release its surface, and the texture goes from
        // 0 to 8.
        EventBus.getDefault().post("PlayVideo" + id + 4);
        state += " " + texture.getVisibility();
        // A tap brings the texture back, and removing the list from the window hides it again.
        tap(touch);
        state += " " + texture.getVisibility();
        ((ViewGroup) list.getParent()).removeView(list);
        assertEquals("0 8 0 8", state + " " + texture.getVisibility());
    }

    /**
     * 每次走 50 ms，直到 done 成立（播放器在自己的线程上按这个时钟走）
     */
    private static void play(java.util.function.BooleanSupplier done) {
        TestUtils.waitFor(() -> {
            // Each poll advances the main looper by 50 ms before checking the condition.
            ShadowLooper.idleMainLooper(50, MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    /**
     * 从窗口点一下，等过双击的时限
     */
    private static void tap(View view) {
        TestUtils.tap(view);
        ShadowLooper.idleMainLooper(400, MILLISECONDS);
    }
}
