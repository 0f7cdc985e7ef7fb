/*
 * Stand-in for me.majiajie:pager-bottom-tab-strip's listener.SimpleTabItemSelectedListener: the
 * library is not served here.
 */
package me.majiajie.pagerbottomtabstrip.listener;

/**
 * 选中的按钮改变时回调
 */
public interface SimpleTabItemSelectedListener {
    /**
     * @param index 新选中的位置
     * @param old   之前选中的位置
     */
    void onSelected(int index, int old);
}
