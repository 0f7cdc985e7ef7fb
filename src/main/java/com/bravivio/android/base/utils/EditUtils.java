/*
 * Reads a text field's trimmed content for form checks, or shows a short toast and returns null
 * when the text is blank or the view is not a TextView.
 */
package com.bravivio.android.base.utils;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 输入检查
 */
public class EditUtils {

    /**
     * 取输入框的内容（去掉首尾空白）；为空时提示message并返回null。
     * view为null（或不是输入框）时只提示message。
     *
     * @param view 输入框（EditText等TextView）
     */
    public static String checkNull(Object view, String message, Context context) {
        // A null view fails instanceof, so it goes straight to the toast.
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (text.length() > 0) {
                return text;
            }
            ((TextView) view).requestFocus();
        }
        // Reached for blank text, after the field has taken focus, and for any non-TextView, so
        // the caller gets null only after the message is shown.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        return null;
    }
}
