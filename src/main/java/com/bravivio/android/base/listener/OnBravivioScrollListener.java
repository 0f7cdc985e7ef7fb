package com.bravivio.android.base.listener;

/**
 * 网页滚动监听，BravivioWebView 的 onScrollChanged 时回调
 */
public interface OnBravivioScrollListener {

    /**
     * @param l    当前横向滚动位置
     * @param t    当前纵向滚动位置
     * @param oldl 之前的横向滚动位置
     * @param oldt 之前的纵向滚动位置
     */
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
