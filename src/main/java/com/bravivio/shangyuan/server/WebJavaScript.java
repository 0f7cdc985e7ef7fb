/*
 * Answers calls that web pages make into native code: every public method takes a WebResponse and
 * reports back through callBack(success, data). Most work is handed on, either to the server
 * through ServerRequest and OKHttpUtils or to other components through EventBus. The Map events
 * there carry an "action" key from AppUtils so subscribers can tell them apart. The two download
 * methods show an AIntent progress dialog and hide it on completion or failure. The shared state
 * touched here is AppUtils.CurrRecordVideoFile, which is read, and the city parameter given to
 * OKHttpUtils.
 */
package com.bravivio.shangyuan.server;

import android.content.Intent;

import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.entity.BaseEntity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.extend.web.BravivioBaseJavaScript;
import com.bravivio.android.base.utils.NumberUtils;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.shangyuan.activity.VideoPlayerActivity;
import com.bravivio.shangyuan.utils.AppUtils;
import com.bravivio.shangyuan.views.CommentView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Web向原生提供调用接口
 */
public class WebJavaScript extends BravivioBaseJavaScript {

    public void checkLogin(WebResponse webResponse) {
        // success is always true; the login state travels as the data, so the page must read the
        // data.
        webResponse.callBack(true, AppUtils.checkLogin(webView.getContext()));
    }

    public void getRecordVideo(final WebResponse webResponse) {
        // A null or empty path ends the call at once with a failure message and no upload.
        if (StringUtils.isEmpty(AppUtils.CurrRecordVideoFile)) {
            webResponse.callBack(false, "暂无视频可发布！");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("file", new File(AppUtils.CurrRecordVideoFile));
            OKHttpUtils.getInstance().post(ServerRequest.getMainUrl() + "upload", params, new SimpleHttpCallBack<BaseEntity>() {
                @Override
                public void onCallBackEntity(boolean success, String message, BaseEntity data) {
                    // super runs first, so the base callback's own handling still happens before
                    // the page is answered.
                    super.onCallBackEntity(success, message, data);
                    if(success){
                        webResponse.callBack(true, data);
                    }else{
                        // On failure the server message is shown natively, and the page only
                        // receives false with null data.
                        AIntent.doAlert(message);
                        webResponse.callBack(false, null);
                    }
                }
            });
        }
    }

    public void refreshTargetInfo(WebResponse webResponse, String targetType, String targetId) {
        // Both ids arrive as strings from the page and are converted with NumberUtils.formatToInt
        // before the request.
        ServerRequest.showTargetInfo(NumberUtils.formatToInt(targetType), NumberUtils.formatToInt(targetId), new SimpleHttpCallBack<BaseEntity>() {
            @Override
            public void onCallBackEntity(boolean success, String message, BaseEntity data) {
                super.onCallBackEntity(success, message, data);
                if (success) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("action", AppUtils.OnRefreshTargetInfo);
                    params.put("targetType", targetType);
                    params.put("targetId", targetId);
                    params.put("data", data);
                    // Subscribers get the original string ids plus the entity; a failed lookup
                    // posts nothing.
                    EventBus.getDefault().post(params);
                }
            }
        });

        // The page is answered at once, before the lookup finishes, so success here only means the
        // request was started.
        webResponse.callBack(true, "refreshTargetInfo");
    }

    public void selectMusic(final WebResponse webResponse, final String url, final String fromSeconds, final String toSeconds) {
        AIntent.doShowProgress("设置音乐中，请稍后……");
        OKHttpUtils.getInstance().downFile(getWebView().getContext(), url, new OKHttpUtils.HttpDownFileCallBack() {
            @Override
            public boolean onDownLoad(long countLength, long currentLength, String localPath) {
                // Completion is judged by equal lengths. With countLength 4096, a call at 2048
                // keeps the dialog up and returns true; the call at 4096 hides it, posts the event
                // and returns false.
                boolean isCompleted = countLength == currentLength;
                if (isCompleted) {
                    AIntent.doHideProgress();

                    Map<String, Object> params = new HashMap<>();
                    params.put("action", AppUtils.OnSelectMusic);
                    params.put("file", localPath);
                    params.put("begin", fromSeconds);
                    params.put("end", toSeconds);
                    // begin and end are forwarded as the page's strings, so the subscriber has to
                    // parse them.
                    EventBus.getDefault().post(params);
                    webResponse.callBack(true, url);
                }
                return !isCompleted;
            }

            @Override
            public void onDownFail(String message) {
                // The dialog is hidden here too, or a failed download would leave it on screen.
                AIntent.doHideProgress();
                webResponse.callBack(false, message);
            }
        });
    }

    public void selectStick(final WebResponse webResponse, final String url, final String stickName) {
        AIntent.doShowProgress("设置贴纸中，请稍后……");
        OKHttpUtils.getInstance().downFile(getWebView().getContext(), url, new OKHttpUtils.HttpDownFileCallBack() {
            @Override
            public boolean onDownLoad(long countLength, long currentLength, String localPath) {
                // The completion rule is the same as in selectMusic; the event carries the sticker
                // name instead of a time range.
                boolean isCompleted = countLength == currentLength;
                if (isCompleted) {
                    AIntent.doHideProgress();

                    Map<String, Object> params = new HashMap<>();
                    params.put("action", AppUtils.OnSelectStick);
                    params.put("file", localPath);
                    params.put("name", stickName);
                    EventBus.getDefault().post(params);

                    webResponse.callBack(true, url);
                }
                return !isCompleted;
            }

            @Override
            public void onDownFail(String message) {
                AIntent.doHideProgress();
                webResponse.callBack(false, message);
            }
        });
    }

    public void setCity(WebResponse webResponse, String city) {
        // The city is stored with OKHttpUtils before the event is posted, so it is in place when
        // subscribers react.
        OKHttpUtils.addFinalParams("city", city);

        Map<String, Object> params = new HashMap<>();
        params.put("action", AppUtils.OnChangeCity);
        params.put("city", city);
        // Only the city string is posted; nothing is sent to the server here.
        EventBus.getDefault().post(params);
        webResponse.callBack(true, city);
    }

    public void setIndustry(final WebResponse webResponse, String industryName, final String industryId) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", AppUtils.OnChangeIndustry);
        params.put("industryId", industryId);
        params.put("industryName", industryName);
        // Both industryId and industryName travel in the event, but only the id is returned to the
        // page.
        EventBus.getDefault().post(params);
        webResponse.callBack(true, industryId);
    }

    public void showComment(final WebResponse webResponse) {
        // A null hint is passed on to CommentView.setHint unchanged.
        showComment(webResponse, null);
    }

    public void startPlayVideo(WebResponse webResponse, String userId, String videoId) {
        Intent intent = new Intent(getWebView().getContext(), VideoPlayerActivity.class);
        // Both strings go through NumberUtils.formatToInt; the two ints choose the user and the
        // first video shown.
        intent.putExtra(VideoPlayerActivity.EXTRA_USER_ID, NumberUtils.formatToInt(userId));
        intent.putExtra(VideoPlayerActivity.EXTRA_FIRST_VIDEO_ID, NumberUtils.formatToInt(videoId));
        // The activity is started from the web view's activity rather than a plain context, so no
        // new-task flag is needed.
        getWebView().getActivity().startActivity(intent);
        webResponse.callBack(true, videoId);
    }

    public void startRecordVideo(WebResponse webResponse) {
        // A plain String event is posted, not a Map, so subscribers must listen for String and
        // compare the text.
        EventBus.getDefault().post("ChooseRecordVideo");
        webResponse.callBack(true, "startRecordVideo");
    }

    public void showComment(final WebResponse webResponse, String hint) {
        new CommentView(webView.getActivity()).setHint(hint).setOnEditListener(new CommentView.OnEditListener() {
            @Override
            public void onSend(String content) {
                // The page is answered only when the user sends; no callback is set for closing
                // the view without sending.
                webResponse.callBack(true, content);
            }
        }).show();
    }
}
