package com.bravivio.android.base.listener;

import com.bravivio.android.base.views.control.BravivioViewHolder;

/**
 * 列表数据与渲染
 *
 * @param <T> 数据类型
 */
public interface OnBravivioRecyclerDataListener<T> {

    /**
     * 获取某一页数据，拿到后交给 callBack
     *
     * @param page     页码，从 1 开始
     * @param callBack 分页数据回调
     */
    void getData(int page, PageDataCallBack<T> callBack);

    /**
     * @param obj              数据
     * @param position         位置
     * @param bravivioViewType 行类型，数据行为 0
     * @return 该行的布局 id
     */
    int getItemViewLayout(T obj, int position, int bravivioViewType);

    /**
     * 渲染一行
     *
     * @param obj              数据
     * @param position         位置
     * @param bravivioViewType 行类型，数据行为 0
     * @param holder           视图
     */
    void onRenderView(T obj, int position, int bravivioViewType, BravivioViewHolder holder);
}
