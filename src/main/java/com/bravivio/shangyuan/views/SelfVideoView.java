/*
 * Plays one video with ExoPlayer into a TextureView and overlays a thumbnail, a mask that starts
 * playback, a seek bar and tap gestures. The player is built on demand by initDataSource, from
 * preload or play, and its callbacks then drive the loading spinner, the mask and a 50 ms progress
 * poll. Views coordinate through EventBus string keys built from parentId and videoId: a play
 * posts a key that makes every other attached view release its player, and host screens post
 * pause, resume and destroy keys per parent. The view listens only while attached, and detaching
 * releases the player.
 */
package com.bravivio.shangyuan.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bravivio.android.base.utils.ImageUtils;
import com.bravivio.shangyuan.R;
import com.bravivio.shangyuan.SYApplication;
import com.bravivio.shangyuan.utils.LikeViewHelper;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

public class SelfVideoView extends FrameLayout implements View.OnClickListener, Player.Listener {

    /**
     * Empty or null makes initDataSource do nothing, so play() then changes only state and flags;
     * it is also the thumbnail fallback in setThumbUrl.
     */
    private String videoUrl;

    /**
     * Null until initDataSource builds it and set back to null by release, so a view can be played
     * again after a release.
     */
    private SimpleExoPlayer player;
    private TextureView textureView;
    private ImageView imgVideoThumb;
    private AspectRatioFrameLayout contentFrame;
    private SeekBar seekBar;
    private FrameLayout flMask;

    /**
     * Joined with parentId in every per-video event key, so views sharing a parent need distinct
     * ids or they will not release each other.
     */
    private int videoId = -1;
    private int parentId;
    private Runnable onDbClick;

    public OnPlayerListener getOnPlayerListener() {
        return onPlayerListener;
    }

    public void setOnPlayerListener(OnPlayerListener onPlayerListener) {
        this.onPlayerListener = onPlayerListener;
    }

    private OnPlayerListener onPlayerListener;

    public enum VideoPlayState {
        NONE, PAUSE, PLAYING, STOP, RELEASE
    }

    /**
     * Starts at NONE; play sets PLAYING, pause sets PAUSE, stop sets STOP and release ends at
     * RELEASE. The event handler's pause and resume branches depend on it.
     */
    private VideoPlayState videoPlayState = VideoPlayState.NONE;


    public SelfVideoView(Context context) {
        super(context);
        initView();
    }

    public SelfVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SelfVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_video, this);
        seekBar = this.findViewById(R.id.seekBar);
        contentFrame = this.findViewById(R.id.contentFrame);
        textureView = this.findViewById(R.id.textureView);
        flMask = this.findViewById(R.id.flMask);
        imgVideoThumb = this.findViewById(R.id.imgVideoThumb);
        flMask.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress and max are both in player milliseconds, so the thumb position maps
                // straight to a seek target; seeking happens only when the drag ends.
                if (player != null) {
                    player.seekTo(seekBar.getProgress());
                }
            }
        });

        RelativeLayout eventLayout = findViewById(R.id.flEvent);

        // The detector reads touches on the flEvent layout, which tells single taps apart from
        // double taps.
        GestureDetector gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {

                    // 双击的第二下Touch down时触发
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        LikeViewHelper.showLike(e, eventLayout);
                        if (getOnDbClick() != null) {
                            getOnDbClick().run();
                        }
                        return true;
                    }

                    // 手指离开屏幕时触发(长按、滚动、滑动时，不会触发这个手势)
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // A single tap toggles: any state other than PLAYING, including STOP and
                        // RELEASE, starts playback again.
                        if (videoPlayState == VideoPlayState.PLAYING) {
                            pause();
                        } else {
                            play();
                        }
                        return true;
                    }
                });
        eventLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result lets it keep receiving the gesture's later
                // events once it consumes the down event.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }


    /**
     * Spinner and play icon are swapped; any failure while finding them is swallowed.
     */
    public void showLoading() {
        try {
            this.findViewById(R.id.pbWaiting).setVisibility(VISIBLE);
            this.findViewById(R.id.imgPlayIcon).setVisibility(GONE);
        } catch (Exception e) {

        }
    }

    public void hideLoading() {
        try {
            this.findViewById(R.id.pbWaiting).setVisibility(GONE);
            this.findViewById(R.id.imgPlayIcon).setVisibility(VISIBLE);
        } catch (Exception e) {

        }
    }


    public void showLikeImage(float x, float y) {


    }

    public Runnable getOnDbClick() {
        return onDbClick;
    }

    public SelfVideoView setOnDbClick(Runnable onDbClick) {
        this.onDbClick = onDbClick;
        return this;
    }

    /**
     * Registration is tied to the window so the view receives events only while shown.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistering before release keeps a detached view from reacting to later keys while its
        // player is torn down.
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flMask:
                play();
                break;
        }
    }

    /**
     * Runs both when loading ends and when the player reaches READY. The STOP guard keeps a late
     * callback from restarting polling or hiding the mask, and removing the pending poll first
     * keeps only one polling loop alive.
     */
    private void playReady() {
        if (videoPlayState == VideoPlayState.STOP) {
            return;
        }
        removeCallbacks(playing);

        seekBar.setMax((int) (player.getDuration()));

        updateProgress();

        hideMask();
    }

    private Runnable playing = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };


    /**
     * Each pass reschedules itself until the player reports ENDED, which then stops the view and
     * posts the stop event. Example: 40% buffered of a 20000 ms video gives secondary progress 0.4
     * × 20000 = 8000.
     */
    private void updateProgress() {
        if (player == null) {
            return;
        }
        double bufferedPercent = player.getBufferedPercentage() / 100.0;
        seekBar.setSecondaryProgress((int) (bufferedPercent * (int) (player.getDuration())));
        seekBar.setProgress((int) player.getCurrentPosition());
        seekBar.setVisibility(VISIBLE);
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            stop(true);
        } else {
            postDelayed(playing, 50);
        }
        // The listener gets duration and position every 50 ms, but only while the state is
        // PLAYING, not while paused.
        if (videoPlayState == VideoPlayState.PLAYING) {
            if (getOnPlayerListener() != null) {
                getOnPlayerListener().onPlaying(player.getDuration(), player.getCurrentPosition());
            }
        }
    }

    /**
     * Rewinds to 0 and shows the mask, but keeps the player; a second call returns at the guard,
     * so the event is posted once per stop.
     */
    public void stop(boolean postEvent) {
        if (videoPlayState == VideoPlayState.STOP) {
            return;
        }
        videoPlayState = VideoPlayState.STOP;
        // A stop from a playback error ends the progress polling too.
        removeCallbacks(playing);
        if (player != null) {
            player.setPlayWhenReady(false);
            player.seekTo(0);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setVisibility(GONE);
        }
        showMask();
        hideLoading();
        if (postEvent) {
            // The key joins parentId and videoId with "/", matching the keys in play() and onEvent.
            EventBus.getDefault().post("OnStopPlayVideo" + parentId + "/" + videoId);
        }
        setKeepScreenOn(false);
    }

    /**
     * Passes false to stop so releasing does not post a stop event. Even when already stopped it
     * still frees the player, hides the texture, clears both progress values and ends in RELEASE.
     * Any exception here is swallowed.
     */
    public void release() {
        try {
            removeCallbacks(playing);
            stop(false);
            if (player != null) {
                player.setPlayWhenReady(false);
                player.release();
                player = null;
            }
            if (textureView != null) {
                textureView.destroyDrawingCache();
                textureView.setVisibility(GONE);
            }
            if (seekBar != null) {
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
            }
            videoPlayState = VideoPlayState.RELEASE;
            Log.d("VTAG", "release: " + parentId + "//" + videoId);
        } catch (Exception ex) {

        }
    }

    public void pause() {
        // PAUSE is set even from NONE or STOP. The pause events call this only for a playing view,
        // so a later OnResumeVideo for this parent plays only the views that were playing.
        if (videoPlayState == VideoPlayState.PAUSE) {
            return;
        }
        videoPlayState = VideoPlayState.PAUSE;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        setKeepScreenOn(false);
    }

    public void showMask() {
        View view = this.findViewById(R.id.flMask);
        if (view == null) {
            return;
        }
        view.setVisibility(VISIBLE);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        // Loading can also end while paused, so playReady may run without playback and will hide
        // the mask then too.
        if (!isLoading) {
            playReady();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // A playback error is treated as a normal stop: rewind, show the mask, post the stop
        // event.
        stop(true);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY) {
            playReady();
            hideLoading();
        } else if (state == Player.STATE_BUFFERING) {
            showLoading();
        }
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Call setVideoUrl first if the fallback matters, because an empty url is replaced by the
     * current videoUrl.
     */
    public void setThumbUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            url = videoUrl;
        }
        Log.d("STAG", "视频缩略图：" + url);
        ImageUtils.displayImage(imgVideoThumb, url);
    }

    /**
     * Builds and prepares the player so buffering can begin, but never calls play or sets the
     * state to PLAYING.
     */
    public void preload() {
        initDataSource();
    }

    /**
     * The state is set before the player exists, so it reads PLAYING even when no URL is set. The
     * posted key reaches this view too, but it matches this view's own key, so only the others
     * release.
     */
    public void play() {
        setKeepScreenOn(true);
        videoPlayState = VideoPlayState.PLAYING;
        initDataSource();
        if (player != null) {
            player.play();
            player.setPlayWhenReady(true);
        }
        EventBus.getDefault().post("PlayVideo" + parentId + "/" + videoId);
        Log.d("VTAG", "play: " + parentId + "//" + videoId);
    }

    /**
     * Returns at once if a player already exists, so repeated play or preload calls reuse one
     * player. The URL goes through the application's proxy before ExoPlayer sees it, and the media
     * source is progressive with DRM disabled. Failures are only printed and leave player as it
     * was.
     */
    private void initDataSource() {
        try {
            if (StringUtils.isEmpty(videoUrl) || player != null) {
                return;
            }
            textureView.setVisibility(VISIBLE);
            player = new SimpleExoPlayer.Builder(getContext()).build();
            ExoPlayer.VideoComponent videoComponent = player.getVideoComponent();
            if (videoComponent != null) {
                videoComponent.setVideoTextureView(textureView);
            }

            player.addListener(this);
            DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter.Builder(getContext()).build();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), getContext().getApplicationInfo().name), defaultBandwidthMeter);
            String url = SYApplication.getProxy(getContext()).getProxyUrl(videoUrl);
            Log.d("STAG", "播放视频：" + videoUrl);
            Uri uri = Uri.parse(url);
            ProgressiveMediaSource progressiveMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).
                    setDrmSessionManager(DrmSessionManager.DRM_UNSUPPORTED).
                            createMediaSource(MediaItem.fromUri(uri));
            player.setMediaSource(progressiveMediaSource);
            player.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {


        // A zero dimension falls back to square. Example: 1920×1080 with pixel ratio 1 gives
        // 1.778; with a 90° unapplied rotation it becomes 1/1.778 = 0.5625.
        float videoAspectRatio = (videoSize.height == 0 || videoSize.width == 0)
                ? 1
                : (videoSize.width * videoSize.pixelWidthHeightRatio) / videoSize.height;
        // A 90/270 degree rotation swaps the output video's width and height.
        if (videoSize.unappliedRotationDegrees == 90 || videoSize.unappliedRotationDegrees == 270) {
            videoAspectRatio = 1 / videoAspectRatio;
        }
        contentFrame.setAspectRatio(videoAspectRatio);
        applyTextureViewRotation(textureView, videoSize.unappliedRotationDegrees);
    }


    /**
     * Rotates the texture about its centre, then rescales so the rotated picture fills the view
     * again. Example: a 1080×1920 view rotated 90° maps to a 1920×1080 rect, so the scale is
     * 1080/1920 = 0.5625 by 1920/1080 ≈ 1.778. A zero size or zero rotation clears the transform
     * instead.
     */
    private void applyTextureViewRotation(TextureView textureView, int textureViewRotation) {
        float textureViewWidth = textureView.getWidth();
        float textureViewHeight = textureView.getHeight();
        if (textureViewWidth == 0 || textureViewHeight == 0 || textureViewRotation == 0) {
            textureView.setTransform(null);
        } else {
            Matrix transformMatrix = new Matrix();
            float pivotX = textureViewWidth / 2;
            float pivotY = textureViewHeight / 2;
            transformMatrix.postRotate(textureViewRotation, pivotX, pivotY);

            // After rotation, scale the rotated texture to fit the TextureView size.
            RectF originalTextureRect = new RectF(0, 0, textureViewWidth, textureViewHeight);
            RectF rotatedTextureRect = new RectF();
            transformMatrix.mapRect(rotatedTextureRect, originalTextureRect);
            transformMatrix.postScale(
                    textureViewWidth / rotatedTextureRect.width(), textureViewHeight / rotatedTextureRect.height(), pivotX, pivotY);
            textureView.setTransform(transformMatrix);
        }
    }

    public void hideMask() {
        View view = this.findViewById(R.id.flMask);
        if (view == null) {
            return;
        }
        view.setVisibility(GONE);
    }

    public int getVideoId() {
        return videoId;
    }

    /**
     * Returns this so calls can be chained with setOnDbClick.
     */
    public SelfVideoView setVideoId(int videoId) {
        this.videoId = videoId;
        return this;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    @Subscribe
    public void onEvent(String key) {
        // Any PlayVideo key that is not this view's own releases it, whatever its parent, so at
        // most one view keeps a player after each play.
        if (key.startsWith("PlayVideo")) {
            if (!key.equals("PlayVideo" + parentId + "/" + videoId)) {
                release();
            }
        } else if (key.equals("OnDestroyVideo" + parentId)) {
            release();
        } else if (key.equals("OnPauseVideo" + parentId)) {
            if (videoPlayState == VideoPlayState.PLAYING) {
                pause();
            }
        } else if (key.equals("OnResumeVideo" + parentId)) {
            // Only views left in PAUSE resume, so a view that was stopped or never played stays as
            // it is.
            if (videoPlayState == VideoPlayState.PAUSE) {
                play();
            }
        } else if (key.equals("OnPlayVideo" + parentId + "/" + videoId)) {
            // Plays this exact video unless it is already PLAYING.
            if (videoPlayState != VideoPlayState.PLAYING) {
                play();
            }
        } else if (key.equals("OnPauseAllVideo")) {
            if (videoPlayState == VideoPlayState.PLAYING) {
                pause();
            }
        }


    }


    /**
     * Receives the duration and current position in milliseconds from each progress poll while the
     * state is PLAYING.
     */
    public interface OnPlayerListener {
        public void onPlaying(long allTime, long hasTime);
    }
}
