/*
 * Detects the soft keyboard opening and closing by comparing the window's visible frame with the
 * root view's height on every global layout. One flag keeps the current state, so listeners hear
 * only changes, not every layout pass. They are called in registration order on the UI thread.
 */
package com.bravivio.android.base.views;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 软键盘打开/关闭监听：窗口可见区域比根视图矮四分之一以上时认为键盘已打开
 */
public class BravivioSoftKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        /**
         * @param keyboardHeightInPx 键盘（及系统栏）占去的高度
         */
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View rootView;
    /**
     * Starts false, so a helper created while the keyboard is already showing reports it as opened
     * on the first layout.
     */
    private boolean isSoftKeyboardOpened;

    /**
     * @param rootView 窗口中的任一视图；未显示时，显示后开始监听
     */
    public BravivioSoftKeyboardHelper(View rootView) {
        this.rootView = rootView;
        // From here on, every layout pass of the view tree runs onGlobalLayout.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int rootHeight = rootView.getRootView().getHeight();
        // Example: a 2000 px root with a 1200 px visible frame gives 800, above 500, so the
        // keyboard counts as open. A 100 px difference from a status bar stays closed.
        int heightDiff = rootHeight - visibleFrame.height();
        if (!isSoftKeyboardOpened && heightDiff > rootHeight / 4) {
            isSoftKeyboardOpened = true;
            // Iterating a copy lets a listener add another listener during the callback without a
            // ConcurrentModificationException.
            for (SoftKeyboardStateListener listener : new ArrayList<>(listeners)) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (isSoftKeyboardOpened && heightDiff <= rootHeight / 4) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : new ArrayList<>(listeners)) {
                listener.onSoftKeyboardClosed();
            }
        }
    }
}
