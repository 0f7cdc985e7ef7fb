/*
 * Bottom popup with one text field and a send button for writing a comment. show builds a popup
 * that holds this view, the keyboard opens once the popup has appeared, and pressing send hands
 * the text to the OnEditListener and closes the popup. The keyboard and the popup are tied both
 * ways: the popup's close callback hides the keyboard, and dismissing the keyboard closes the
 * popup, so hiding either one dismisses the comment box.
 */
package com.bravivio.shangyuan.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravivio.android.base.listener.OnBravivioMenuListener;
import com.bravivio.android.base.utils.EditUtils;
import com.bravivio.android.base.utils.ViewUtils;
import com.bravivio.android.base.views.BravivioSoftKeyboardHelper;
import com.bravivio.android.base.views.menu.BravivioMenuItem;
import com.bravivio.android.base.views.menu.BravivioPopupMenu;
import com.bravivio.shangyuan.R;

import org.apache.commons.lang3.StringUtils;

public class CommentView extends FrameLayout implements View.OnClickListener, OnBravivioMenuListener {

    private BravivioPopupMenu popupMenu;
    private String hint;
    private OnEditListener onEditListener;
    private EditText editView;

    public CommentView(@NonNull Context context) {
        super(context);
        initView();

    }

    public CommentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public CommentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_comment, this);
        editView = findViewById(R.id.etContent);
        llEditContainer = findViewById(R.id.llEditContainer);
        findViewById(R.id.btnSend).setOnClickListener(this);
        // hint is still null while a constructor runs, so a hint is applied by setHint, which
        // updates the edit view once it exists.
        if (StringUtils.isNotEmpty(hint)) {
            editView.setHint(hint);
        }
        BravivioSoftKeyboardHelper helper = new BravivioSoftKeyboardHelper(this);
        helper.addSoftKeyboardStateListener(new BravivioSoftKeyboardHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                Log.d("STAG", "keyboardHeightInPx:" + keyboardHeightInPx);
            }

            @Override
            public void onSoftKeyboardClosed() {
                // Dismissing the keyboard also closes the popup, which then runs
                // close(BravivioPopupMenu) and its closeKeyboard call on a keyboard that is
                // already hidden.
                CommentView.this.close();
            }
        });
    }


    public Handler handler = new Handler();


    /**
     * Each call creates a new popup and replaces popupMenu, so a later close() affects only the
     * latest one.
     */
    public void show() {
        popupMenu = BravivioPopupMenu
                .newInstance(getContext())
                .setOnBravivioMenuShowListener(this)
                .addItem(this);
        popupMenu.showFromBottomMask();
    }

    @Override
    public void onBeforeShow(BravivioPopupMenu popupMenu) {

    }

    @Override
    public void onAfterShow(BravivioPopupMenu popupMenu) {
        // The keyboard opens only after the popup is shown, so the edit view is attached when it
        // takes focus.
        ViewUtils.openKeyboard(editView);
    }

    @Override
    public void onBeforeClose(BravivioPopupMenu popupMenu) {

    }

    @Override
    public void close(BravivioPopupMenu popupMenu) {
        ViewUtils.closeKeyboard(editView);
    }

    public void close() {
        // Does nothing before show has been called.
        if (popupMenu != null) {
            popupMenu.close();
        }
    }

    @Override
    public void onItemClick(BravivioMenuItem item) {

    }

    public CommentView setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
        return this;
    }

    public CommentView setHint(String hint) {
        this.hint = hint;
        if (editView != null) {
            editView.setHint(hint);
        }

        return this;
    }

    private LinearLayout llEditContainer;

    public String getHint() {
        return hint;
    }

    public OnEditListener getOnEditListener() {
        return onEditListener;
    }

    private boolean isAnimation;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                // A null result means the field failed the check, so nothing is sent and the popup
                // stays open. Otherwise the listener, if one is set, gets the text, and the popup
                // closes even when no listener is set.
                Object content = EditUtils.checkNull(editView, "请输入内容！", getContext());
                if (content == null)
                    return;
                if (getOnEditListener() != null) {
                    getOnEditListener().onSend(content.toString());
                }
                close();
                break;
        }
    }

    /**
     * Receives the entered text when send is pressed.
     */
    public interface OnEditListener {
        void onSend(String content);
    }
}
