/*
 * Thin AlertDialog builders. alert has one positive button, confirm adds a cancel button that only
 * dismisses, and prompt puts a single-line EditText in a padded container and reports through
 * OnPromptCallBack. Each call builds and shows a new dialog at once, so the context must be able
 * to host a window.
 */
package com.bravivio.android.base.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

/**
 * 提示框、确认框、输入框
 */
public class DialogUtils {

    public static void alert(Context context, String title, String message) {
        // With a null listener, the button only dismisses the dialog.
        alert(context, title, message, null);
    }

    /**
     * @param listener 点击"确定"后回调，可为null
     */
    public static void alert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", listener)
                .show();
    }

    /**
     * @param listener 点击"确定"后回调；"取消"只关闭
     */
    public static void confirm(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null)
                .show();
    }

    public static void prompt(Context context, String title, String hint, OnPromptCallBack callBack) {
        // A maxLength of 0 leaves the input unlimited.
        prompt(context, title, hint, 0, callBack);
    }

    /**
     * 输入框
     *
     * @param maxLength 最多可输入的字数，0为不限
     * @param callBack  "确定"时回调(true, 输入的内容)，"取消"或返回时回调(false, null)
     */
    public static void prompt(Context context, String title, String hint, int maxLength, final OnPromptCallBack callBack) {
        final EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setSingleLine(true);
        if (maxLength > 0) {
            // LengthFilter caps typed and pasted text, so 10 keeps at most 10 characters.
            // setFilters replaces any existing filters.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        FrameLayout container = new FrameLayout(context);
        // 20 dp of side padding, converted with the system density, sits around the field.
        int padding = DensityUtils.dip2px(20);
        container.setPadding(padding, 0, padding, 0);
        container.addView(editText);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(container)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed, so "  abc " returns "abc", and input of only blanks
                        // returns an empty string with ok still true.
                        callBack.promptResult(true, editText.getText().toString().trim());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.promptResult(false, null);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callBack.promptResult(false, null);
                    }
                })
                .show();
    }

    /**
     * 输入框结果
     */
    public interface OnPromptCallBack {
        /**
         * ok is true only from the positive button, and result is then never null.
         */
        void promptResult(boolean ok, String result);
    }
}
