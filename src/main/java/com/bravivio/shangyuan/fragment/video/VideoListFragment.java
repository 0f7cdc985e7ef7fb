/*
 * Shows a vertical list of videos that snaps one row at a time, loads its pages from one of two
 * server lists, and drives each row's SelfVideoView through string events on the default EventBus.
 * Each event carries this fragment's hashCode, the same value each video view gets as its parent
 * id, so two instances showing the same video build different keys. When scrolling comes to rest,
 * autoPlay posts a play event for the first visible row after 200 ms, and a matching stop event
 * moves the list on to the next row. Pause, hide and destroy are posted the same way. Each row
 * also watches playback progress to pop up a red packet or coupon, and keeps a praise toggle whose
 * state is held in the praise image's tags.
 */
package com.bravivio.shangyuan.fragment.video;

import androidx.recyclerview.widget.PagerSnapHelper;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.activity.BravivioBrowserActivity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.listener.OnBravivioRecyclerDataListener;
import com.bravivio.android.base.listener.PageDataCallBack;
import com.bravivio.android.base.utils.DensityUtils;
import com.bravivio.android.base.utils.DialogUtils;
import com.bravivio.android.base.utils.FileUtils;
import com.bravivio.android.base.utils.ImageUtils;
import com.bravivio.android.base.utils.MD5Encrypt;
import com.bravivio.android.base.utils.NumberUtils;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.android.base.utils.SelfStrUtils;
import com.bravivio.android.base.views.control.BravivioViewHolder;
import com.bravivio.android.base.views.list.BravivioSwipeRefreshRecyclerView;
import com.bravivio.shangyuan.R;
import com.bravivio.shangyuan.activity.BrowserUpActivity;
import com.bravivio.shangyuan.entity.VideoEntity;
import com.bravivio.shangyuan.fragment.BaseFragment;
import com.bravivio.shangyuan.server.ServerRequest;
import com.bravivio.shangyuan.utils.AppUtils;
import com.bravivio.shangyuan.views.BrowserView;
import com.bravivio.shangyuan.views.SelfVideoView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

public class VideoListFragment extends BaseFragment implements OnBravivioRecyclerDataListener<VideoEntity> {

    /**
     * Holds the loaded rows; autoPlay, the event handlers and the praise callbacks all read its
     * data list by position.
     */
    private BravivioSwipeRefreshRecyclerView<VideoEntity> recyclerView;
    /**
     * False until the first row bound after a page-1 load starts playing; onRenderView plays that
     * row and preloads every later one, and setUserVisibleHint only schedules autoPlay once this
     * is true.
     */
    private boolean initFirst;
    /**
     * Set on every scroll state change and cleared by autoPlay, so stop events that arrive
     * mid-scroll are ignored rather than jumping the list.
     */
    private boolean scrolling;
    /**
     * When this is at most zero the general list is requested; otherwise the per-user list. It
     * stays 0 if no arguments were given, and becomes -1 if arguments lack the key.
     */
    private int userId;
    private int firstVideoId;
    private int pageType;
    /**
     * Sent on every request; it keeps -1 until an OnChangeIndustry event sets it.
     */
    private int industryId = -1;

    // Plays the first visible video once scrolling has settled
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            scrolling = false;
            // With PagerSnapHelper a settled list shows one page, so the first visible position is
            // the row that was snapped to; it is -1 when nothing is laid out.
            int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (pos < 0) {
                return;
            }
            VideoEntity entity = recyclerView.getData().get(pos);
            // The key is "OnPlayVideo" + this fragment's hashCode + "/" + videoId. The hashCode is
            // the same value given to setParentId on each SelfVideoView, so two fragment instances
            // showing the same video produce different keys.
            EventBus.getDefault().post("OnPlayVideo" + VideoListFragment.this.hashCode() + "/" + entity.getVideoId());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getInt("userId", -1);
            firstVideoId = getArguments().getInt("firstVideoId", -1);
            pageType = getArguments().getInt("pageType", 0);
        }
        recyclerView = getView(R.id.recyclerView);
        recyclerView.setAutoLoad(false);
        recyclerView.setOnBravivioRecyclerDataListener(this);
        recyclerView.setOnLoadRefresh(false);
        recyclerView.getSuperRecyclerView().setVerticalScrollBarEnabled(false);
        recyclerView.getSuperRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Cancelling on every state change debounces playback: a drag, then settling, then
                // idle leaves only the idle post pending, so autoPlay runs once, 200 ms after the
                // list stops.
                handler.removeCallbacks(autoPlay);
                scrolling = true;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.postDelayed(autoPlay, 200L);
                }
            }
        });
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(recyclerView.getSuperRecyclerView());
    }

    @Subscribe
    public void onEventByAction(String action) {
        // Stop events from other fragments are filtered by the hashCode in the key below; while
        // scrolling, none of them are acted on.
        if (action.startsWith("OnStopPlayVideo") && !scrolling) {
            for (int i = 0; i < recyclerView.getData().size(); i++) {
                VideoEntity entity = recyclerView.getData().get(i);
                // Only the first row whose key matches moves the list; if that row is the last
                // one, the loop goes on without moving anything.
                if (("OnStopPlayVideo" + hashCode() + "/" + entity.getVideoId()).equals(action)) {
                    if (i + 1 < recyclerView.getData().size()) {
                        recyclerView.moveToPosition(i + 1);
                        return;
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEventByMap(Map<String, Object> map) {
        String action = SelfStrUtils.defaultValue(map.get("action"), "none");
        // Replaces the cached row for an updated video so counts and flags shown on screen follow
        // changes made elsewhere.
        if (action.equals(AppUtils.OnRefreshTargetInfo)) {
            int targetType = NumberUtils.formatToInt(map.get("targetType"));
            int targetId = NumberUtils.formatToInt(map.get("targetId"));
            // Type 12 is the same code this fragment passes to commentUrl for videos, so other
            // targets are ignored.
            if (targetType == 12) {
                for (int i = 0; i < recyclerView.getData().size(); i++) {
                    if (recyclerView.getData().get(i).getVideoId() == targetId) {
                        // The map's data is serialized and parsed back to turn it into a
                        // VideoEntity; only the first row with that id is replaced.
                        VideoEntity entity = JSON.parseObject(JSON.toJSONString(map.get("data")), VideoEntity.class);
                        recyclerView.getData().set(i, entity);
                        recyclerView.notifyItemChanged(i);
                        break;
                    }
                }
            }
        } else if (action.equals(AppUtils.OnChangeCity) && pageType == 1) {
            recyclerView.loadData(1);
        } else if (action.equals(AppUtils.OnChangeIndustry) && pageType == 4) {
            // The value is stored before the reload so the page-1 request built in getData carries
            // it.
            this.industryId = NumberUtils.formatToInt(map.get("industryId"), -1);
            recyclerView.loadData(1);
        }
    }

    @Override
    public void requestData() {
        recyclerView.loadData(1);
    }

    @Override
    public void getData(int page, PageDataCallBack<VideoEntity> callBack) {
        // A fresh first page resets initFirst, so the first row bound after the reload plays
        // instead of preloading.
        if (page == 1) {
            initFirst = false;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("type", pageType);
        params.put("industryId", industryId);
        // Both branches handle the reply the same way: success hands the list to the pager for
        // that page, failure ends the loading state and logs the message.
        if (userId <= 0) {
            ServerRequest.showVideoList(params, new SimpleHttpCallBack<List<VideoEntity>>() {
                @Override
                public void onCallBackEntity(boolean success, String message, List<VideoEntity> list) {
                    super.onCallBackEntity(success, message, list);
                    if (success) {
                        callBack.loadData(page, list);
                    } else {
                        callBack.loadDone();
                        Log.e("STAG", message);
                    }
                }
            });
        } else {
            params.put("userId", userId);
            // Sent with the user list only; it stays -1 when the argument is missing.
            params.put("firstVideoId", firstVideoId);
            ServerRequest.showUserVideoList(params, new SimpleHttpCallBack<List<VideoEntity>>() {
                @Override
                public void onCallBackEntity(boolean success, String message, List<VideoEntity> list) {
                    super.onCallBackEntity(success, message, list);
                    if (success) {
                        callBack.loadData(page, list);
                    } else {
                        callBack.loadDone();
                        Log.e("STAG", message);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells every video view with this parent id to tear down, since their fragment is going
        // away.
        EventBus.getDefault().post("OnDestroyVideo" + hashCode());
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().post("OnPauseVideo" + hashCode());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            handler.removeCallbacks(autoPlay);
            // Becoming hidden cancels any pending autoplay and posts the same destroy event, so a
            // fragment in a pager that is no longer visible stops its videos.
            EventBus.getDefault().post("OnDestroyVideo" + hashCode());
        } else if (initFirst) {
            handler.postDelayed(autoPlay, 200L);
        }
    }

    @Override
    public int getItemViewLayout(VideoEntity obj, int position, int bravivioViewType) {
        return R.layout.view_item_video;
    }

    @Override
    public void onRenderView(final VideoEntity obj, int position, int bravivioViewType, final BravivioViewHolder holder) {
        holder.setTextView(R.id.tvPraiseCount, obj.getCountPraise());
        holder.setTextView(R.id.tvCommentCount, obj.getCountComment());
        holder.setTextView(R.id.tvShareCount, obj.getCountShare());
        holder.setTextView(R.id.tvLocation,obj.getVideoAddress());
        holder.setTextView(R.id.tvVideoTitle, obj.getVideoTitle());
        if (obj.getUser() != null) {
            holder.setTextView(R.id.tvUserName, "@" + obj.getUser().getUserNickName());
            holder.displayImage(R.id.imgHead, obj.getUser().getUserHeadImg());
            holder.onClick(R.id.flUser, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AIntent.startBrowser(context, ServerRequest.personalUrl(obj.getUser().getUserCode(), obj.getVideoId()));
                }
            });
            holder.onClick(R.id.llMoreInfo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AIntent.startBrowser(context, ServerRequest.personalUrl(obj.getUser().getUserCode(), obj.getVideoId()));
                }
            });
        }
        // The attention icon is hidden for any entity whose toUserId is positive and shown
        // otherwise; both branches are needed because holders are reused.
        if (obj.getToUserId() > 0) {
            holder.setVisibility(R.id.imgAttention, View.GONE);
        } else {
            holder.setVisibility(R.id.imgAttention, View.VISIBLE);
        }

        // These two views are captured by the double-click, praise-button and network callbacks
        // below, so they act on whichever video the row shows when the reply arrives.
        final ImageView imgPraise = (ImageView) holder.getView(R.id.imgPraise);
        final TextView tvPraiseCount = (TextView) holder.getView(R.id.tvPraiseCount);
        checkPraise(imgPraise, obj.getVideoId());

        // A reused row drops the red or coupon popup that it showed for its previous video.
        ViewGroup flPopupContainer = (ViewGroup) holder.findViewById(R.id.flPopupContainer);
        if (flPopupContainer != null) {
            flPopupContainer.removeAllViews();
        }

        final SelfVideoView videoView = (SelfVideoView) holder.getView(R.id.videoView);
        // Holders are recycled, so the previous video's player is released before the view is
        // pointed at the new id and URL.
        videoView.release();
        videoView.setParentId(hashCode());
        videoView.setVideoId(obj.getVideoId());
        videoView.setVideoUrl(obj.getVideoFile());
        videoView.setThumbUrl(obj.getVideoFile());
        // A double tap always praises and never cancels, unlike the praise button below.
        videoView.setOnDbClick(new Runnable() {
            @Override
            public void run() {
                praise(imgPraise, tvPraiseCount, obj.getVideoId());
            }
        });
        // Progress callbacks drive the one-time red packet and coupon popups; each check keeps its
        // shown flag on the entity, not on the view.
        videoView.setOnPlayerListener(new SelfVideoView.OnPlayerListener() {
            @Override
            public void onPlaying(long duration, long position) {
                checkRedPackage(holder, obj, duration, position);
                checkCoupon(holder, obj, duration, position);
            }
        });
        if (!initFirst) {
            videoView.play();
            initFirst = true;
        } else {
            videoView.preload();
        }
        holder.onClick(R.id.llPraise, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image tag is the praise state: null means not praised, so tapping praises;
                // any tag means praised, so tapping cancels.
                if (imgPraise.getTag() == null) {
                    praise(imgPraise, tvPraiseCount, obj.getVideoId());
                } else {
                    cancelPraise(imgPraise, tvPraiseCount, obj.getVideoId());
                }
            }
        });
        holder.onClick(R.id.llComment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comments open in a separate browser activity for type 12 and this video's id.
                getActivity(BrowserUpActivity.class).putExtra(BravivioBrowserActivity.EXTRA_URL, ServerRequest.commentUrl(12, obj.getVideoId())).startActivity();
            }
        });
        holder.onClick(R.id.llShare, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserView view = new BrowserView(getContext());
                view.loadUrl(ServerRequest.shareSheetUrl(obj.getVideoId()));
                // The share sheet is a web page that slides up 220 dp tall.
                view.showFromBottom(DensityUtils.dip2px(220));
            }
        });
    }

    /**
     * Shows the red packet popup at most once per entity: it returns early without a red packet,
     * with a ratio of zero or less, or once redShowing is set.
     */
    private void checkRedPackage(BravivioViewHolder holder, final VideoEntity entity, long duration, long position) {
        if (entity.getRed() == null)
            return;
        if (entity.getShowVideoRedRatio() <= 0)
            return;
        if (entity.isRedShowing())
            return;
        // Compares progress as a fraction of length; with duration 20000 and position 10000, 0.5
        // meets a ratio of 0.5 and the popup is shown. With duration 0 and position 0 the fraction
        // is NaN and the test is false.
        if (position * 1.0 / duration >= entity.getShowVideoRedRatio()) {
            // Set before inflating so later progress callbacks for this entity return at the check
            // above.
            entity.setRedShowing(true);
            final View redView = LayoutInflater.from(context).inflate(R.layout.view_red_open, null);
            redView.findViewById(R.id.viewMask).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) redView.getParent()).removeView(redView);
                }
            });
            redView.findViewById(R.id.imgOpen).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.checkLogin(context)) {
                        ((ViewGroup) redView.getParent()).removeView(redView);
                        // The popup is removed and a progress shown before the request; the
                        // callback hides the progress whatever the outcome.
                        showProgress("领取红包中，请稍后……");
                        ServerRequest.takeRed(entity.getRedId(), new SimpleHttpCallBack<Object>() {
                            @Override
                            public void onCallBack(boolean success, String message, Object data) {
                                super.onCallBack(success, message, data);
                                hideProgress();
                                if (success) {
                                    // Success shows the server message in an alert dialog; failure
                                    // shows it only as a toast.
                                    VideoListFragment.this.alert(message);
                                } else {
                                    toast(message);
                                }
                            }
                        });
                    }
                }
            });
            // The popup lives in the row's container, which onRenderView empties when the row is
            // rebound to another video.
            ViewGroup flPopupContainer = (ViewGroup) holder.findViewById(R.id.flPopupContainer);
            if (flPopupContainer != null) {
                flPopupContainer.addView(redView);
            }
        }
    }

    /**
     * Mirrors checkRedPackage with the coupon ratio and couponShowing flag, and also fills in the
     * coupon amount.
     */
    private void checkCoupon(BravivioViewHolder holder, final VideoEntity entity, long duration, long position) {
        if (entity.getCoupon() == null)
            return;
        if (entity.getShowVideoCouponRatio() <= 0)
            return;
        if (entity.isCouponShowing())
            return;
        if (position * 1.0 / duration >= entity.getShowVideoCouponRatio()) {
            entity.setCouponShowing(true);
            final View couponView = LayoutInflater.from(context).inflate(R.layout.view_coupon_open, null);
            ((TextView) couponView.findViewById(R.id.tvCouponMoney)).setText(entity.getCoupon().getCouponPrice() + "元");
            ((TextView) couponView.findViewById(R.id.tvCouponInfo)).setText("抵扣现金使用");
            couponView.findViewById(R.id.viewMask).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) couponView.getParent()).removeView(couponView);
                }
            });
            couponView.findViewById(R.id.imgOpen).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.checkLogin(context)) {
                        ((ViewGroup) couponView.getParent()).removeView(couponView);
                        showProgress("领取优惠券中，请稍后……");
                        ServerRequest.takeCoupon(entity.getCouponId(), new SimpleHttpCallBack<Object>() {
                            @Override
                            public void onCallBack(boolean success, String message, Object data) {
                                super.onCallBack(success, message, data);
                                hideProgress();
                                if (success) {
                                    // Confirming the success dialog opens the shop's info page in
                                    // a centered browser view 0.7 of the screen width wide and
                                    // 0.85 of it tall.
                                    DialogUtils.alert(getContext(), "系统提醒", message, (dialog, which) -> {
                                        final BrowserView browserView = new BrowserView(context);
                                        browserView.loadUrl(ServerRequest.collectInfoUrl(entity.getCoupon().getShopId()));
                                        browserView.showFromCenter((int) (DensityUtils.getWidthInPx() * 0.7), (int) (DensityUtils.getWidthInPx() * 0.85), 10);
                                    });
                                } else {
                                    toast(message);
                                }
                            }
                        });
                    }
                }
            });
            ViewGroup flPopupContainer = (ViewGroup) holder.findViewById(R.id.flPopupContainer);
            if (flPopupContainer != null) {
                flPopupContainer.addView(couponView);
            }
        }
    }

    private void checkPraise(final ImageView imgPraise, int videoId) {
        // A reused row may still show the red tint and tag of its last video, so it is reset to
        // white and not praised before the async check.
        imgPraise.setImageDrawable(ImageUtils.tintDrawable(imgPraise.getDrawable(), ColorStateList.valueOf(Color.WHITE)));
        imgPraise.setTag(null);
        // The row's current video is kept beside the tag, so a reply for a video that the row no
        // longer shows is dropped.
        imgPraise.setTag(R.id.imgPraise, videoId);
        // Only a positive count from the server marks the row as praised; a failed or zero reply
        // leaves the reset state in place.
        ServerRequest.checkPraise(videoId, new SimpleHttpCallBack<Integer>() {
            @Override
            public void onCallBackEntity(boolean success, String message, Integer data) {
                super.onCallBackEntity(success, message, data);
                // Boxing videoId lets it be compared with the Integer stored in the keyed tag.
                if (success && Integer.valueOf(videoId).equals(imgPraise.getTag(R.id.imgPraise))) {
                    if (NumberUtils.formatToInt(data) > 0) {
                        Drawable drawable = ImageUtils.tintDrawable(imgPraise.getDrawable(), ColorStateList.valueOf(Color.RED));
                        imgPraise.setImageDrawable(drawable);
                        imgPraise.setTag("Praised");
                    }
                }
            }
        });
    }

    private void praise(final ImageView imgPraise, final TextView tvPraiseCount, int videoId) {
        // The image and count change only after the server confirms; a failed call leaves both
        // untouched.
        ServerRequest.praiseVideo(videoId, new SimpleHttpCallBack() {
            @Override
            public void onCallBack(boolean success, String message, Object data) {
                super.onCallBack(success, message, data);
                if (success) {
                    Drawable drawable = ImageUtils.tintDrawable(imgPraise.getDrawable(), ColorStateList.valueOf(Color.RED));
                    imgPraise.setImageDrawable(drawable);
                    imgPraise.setTag("Praised");
                    // The new count comes from the number shown on screen plus one, not from the
                    // server; for example 12 becomes 13.
                    tvPraiseCount.setText(String.valueOf(NumberUtils.formatToInt(tvPraiseCount.getText()) + 1));
                }
            }
        });
    }

    /**
     * Undoes praise: on success the icon returns to white, the tag is cleared so the next tap
     * praises, and the shown count drops by one.
     */
    private void cancelPraise(final ImageView imgPraise, final TextView tvPraiseCount, int videoId) {
        ServerRequest.delPraise(videoId, new SimpleHttpCallBack<Integer>() {
            @Override
            public void onCallBackEntity(boolean success, String message, Integer data) {
                super.onCallBackEntity(success, message, data);
                if (success) {
                    Drawable drawable = ImageUtils.tintDrawable(imgPraise.getDrawable(), ColorStateList.valueOf(Color.WHITE));
                    imgPraise.setImageDrawable(drawable);
                    imgPraise.setTag(null);
                    tvPraiseCount.setText(String.valueOf(NumberUtils.formatToInt(tvPraiseCount.getText()) - 1));
                }
            }
        });
    }

    /**
     * Downloads the video file and passes it to the system share once the download completes,
     * keeping a progress indicator up while it runs.
     */
    private void showShare(VideoEntity entity) {
        AIntent.doShowProgress("发起分享中，请稍后……");
        // Naming the file by the MD5 of its URL gives the same video the same file name each time.
        final String fileName = "VID_" + MD5Encrypt.MD5(entity.getVideoFile()) + ".mp4";
        final String savePath = Environment.getExternalStorageDirectory().getPath() + "/Bravivio/Files/" + fileName;
        OKHttpUtils.getInstance().downFile(getContext(), entity.getVideoFile(), savePath, new OKHttpUtils.HttpDownFileCallBack() {
            @Override
            public void onDownFail(String message) {
                // Empty failure messages are not shown, but the progress indicator is hidden in
                // both cases.
                if (StringUtils.isNotEmpty(message)) {
                    AIntent.doAlert(message);
                }
                AIntent.doHideProgress();
            }

            @Override
            public boolean onDownLoad(long countLength, long currentLength, String path) {
                // Completion is detected when the byte counts match; the call returns true while
                // bytes remain and false once the file is complete and handed to the share.
                boolean loadDone = countLength == currentLength;
                if (loadDone) {
                    AIntent.doHideProgress();
                    FileUtils.shareFile(VideoListFragment.this.getContext(), new File(path), fileName);
                }
                return !loadDone;
            }
        });
    }

}
