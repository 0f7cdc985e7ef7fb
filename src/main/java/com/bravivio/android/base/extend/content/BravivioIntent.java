/*
 * Builds an explicit Intent step by step and starts it from the stored context. Call getActivity
 * before starting, so the intent names its target class. Each putExtra writes to the same intent
 * and returns this builder, so the calls can be chained.
 */
package com.bravivio.android.base.extend.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 链式的Intent：getActivity(cls).putExtra(...).startActivity()
 */
public class BravivioIntent {

    private final Context context;

    private final Intent intent = new Intent();

    private BravivioIntent(Context context) {
        this.context = context;
    }

    public static BravivioIntent newInstance(Context context) {
        // The constructor is private, so this factory is the only way to get a builder.
        return new BravivioIntent(context);
    }

    /**
     * 设置跳转的Activity
     */
    public BravivioIntent getActivity(Class<? extends Activity> cls) {
        // setClass resolves the component against the package of the stored context.
        intent.setClass(context, cls);
        return this;
    }

    public BravivioIntent putExtra(String name, String value) {
        // A later putExtra with the same name replaces the earlier value, whatever its type.
        intent.putExtra(name, value);
        return this;
    }

    public BravivioIntent putExtra(String name, String[] value) {
        intent.putExtra(name, value);
        return this;
    }

    public BravivioIntent putExtra(String name, boolean value) {
        intent.putExtra(name, value);
        return this;
    }

    public BravivioIntent putExtra(String name, int value) {
        intent.putExtra(name, value);
        return this;
    }

    public BravivioIntent putExtra(String name, int[] value) {
        intent.putExtra(name, value);
        return this;
    }

    public void startActivity() {
        context.startActivity(intent);
    }

    /**
     * 结果回到发起的Activity的onActivityResult
     */
    public void startActivityForResult(int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
