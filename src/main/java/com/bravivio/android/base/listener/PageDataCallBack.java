package com.bravivio.android.base.listener;

import java.util.List;

/**
 * 分页数据回调：页码从 1 开始，第 1 页替换列表，之后的页追加到列表末尾
 *
 * @param <T> 数据类型
 */
public interface PageDataCallBack<T> {

    /**
     * 加载完成一页数据；返回空列表表示没有下一页了
     *
     * @param page 页码
     * @param list 该页数据
     */
    void loadData(int page, List<T> list);

    /**
     * 加载完成一页数据
     *
     * @param page      页码
     * @param list      该页数据
     * @param isLoadAll 为 true 时表示数据已全部给出，不再加载下一页
     */
    void loadData(int page, List<T> list, boolean isLoadAll);

    /**
     * 加载结束但没有数据（例如请求失败），列表保持不变
     */
    void loadDone();
}
