/*
 * Loads per-type notice counts from the server, rebuilds one row per type, and posts the summed
 * unread count to the bottom bar. A reload happens on every resume, and also when a "LoginSuccess"
 * or "Logout" string arrives on EventBus. Views are bound in onActivityCreated, and until then
 * requestData does nothing. When the user is logged out, no request is made. The list is cleared
 * and a zero count is posted, which empties the tab badge.
 */
package com.bravivio.shangyuan.fragment.user;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.utils.NumberUtils;
import com.bravivio.shangyuan.R;
import com.bravivio.shangyuan.SYApplication;
import com.bravivio.shangyuan.events.MainTabEvent;
import com.bravivio.shangyuan.fragment.BaseFragment;
import com.bravivio.shangyuan.server.ServerRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.Map;

/**
 * 消息页：每种通知一行（标题和未读数），点击打开该类通知的网页；
 * 未读总数通过MainTabEvent显示在底部“消息”按钮上。
 */
public class MainMessageFragment extends BaseFragment {
    /**
     * 消息页在底部导航中的位置
     */
    private static final int TAB_INDEX = 3;

    /**
     * Stays null until onActivityCreated, so requestData uses it as its readiness check.
     */
    private LinearLayout llNoticeContainer;
    private TextView tvEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_message, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These must be bound before any load. onResume comes after onActivityCreated in the
        // lifecycle, so the first resume already finds them.
        llNoticeContainer = getView(R.id.llNoticeContainer);
        tvEmpty = getView(R.id.tvEmpty);
    }

    /**
     * Reloaded on every resume, also while another tab shows, so the tab badge follows notices
     * read in the browser.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestData();
    }

    @Subscribe
    public void onEventByAction(String action) {
        // The comparison ignores case, so "logout" also triggers a reload. Any other string posted
        // on the bus is ignored.
        if (action.equalsIgnoreCase("LoginSuccess") || action.equalsIgnoreCase("Logout")) {
            requestData();
        }
    }

    @Override
    public void requestData() {
        // EventBus delivers from onCreate on, before the view exists.
        if (llNoticeContainer == null) {
            return;
        }
        if (SYApplication.getLoginUser() == null) {
            // Passing null still runs the whole display path: rows are removed, the empty text is
            // shown, and unread 0 is posted.
            showNotices(null);
            return;
        }
        // data is the list of notice types, each {noticeType, title, unreadCount}; it is read
        // here as fastjson parsed it.
        ServerRequest.userUnread(new SimpleHttpCallBack<Map<String, Object>>() {
            @Override
            public void onCallBack(boolean success, String message, Object data) {
                if (success) {
                    showNotices((List<?>) data);
                } else {
                    // Also runs while another tab shows, so a failure is only logged.
                    Log.e("STAG", message);
                }
            }
        });
    }

    /**
     * 显示通知列表并把未读总数发给底部导航；null表示没有通知
     */
    private void showNotices(List<?> notices) {
        // Clears the old rows first. Otherwise every resume would append a second copy of each
        // row.
        llNoticeContainer.removeAllViews();
        int unread = 0;
        if (notices != null) {
            for (Object item : notices) {
                Map<?, ?> notice = (Map<?, ?>) item;
                // Made final so each row's click listener keeps its own type and title.
                final int noticeType = NumberUtils.formatToInt(notice.get("noticeType"));
                final String title = String.valueOf(notice.get("title"));
                int count = NumberUtils.formatToInt(notice.get("unreadCount"));
                // Sums counts across all types. For counts 2, 0 and 5 the badge shows 7, and the
                // row with 0 hides its count view.
                unread += count;
                // Inflated without attaching so the row gets the container's layout params. It is
                // added once, by addView below.
                View row = LayoutInflater.from(context).inflate(R.layout.view_item_notice, llNoticeContainer, false);
                ((TextView) row.findViewById(R.id.tvNoticeTitle)).setText(title);
                TextView tvUnreadCount = row.findViewById(R.id.tvUnreadCount);
                tvUnreadCount.setText(String.valueOf(count));
                tvUnreadCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AIntent.startBrowser(context, title, ServerRequest.noticeUrl(noticeType, title));
                    }
                });
                llNoticeContainer.addView(row);
            }
        }
        // The empty text is shown when logged out and also when the server returns an empty list.
        tvEmpty.setVisibility(llNoticeContainer.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        MainTabEvent event = new MainTabEvent();
        event.index = TAB_INDEX;
        event.loginType = SYApplication.LoginType.用户端;
        event.unread = unread;
        // Posted even when unread is 0, so a badge left over from an earlier load is cleared.
        EventBus.getDefault().post(event);
    }
}
