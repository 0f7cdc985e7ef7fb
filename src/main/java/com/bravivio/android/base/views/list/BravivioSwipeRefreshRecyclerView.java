/*
 * Wraps a BravivioRecyclerView in a SwipeRefreshLayout. A pull reloads page 1, and the list's
 * onLoadFinished hook turns the spinner off after every load, whether rows arrived or loadDone was
 * called. The other methods forward to the inner list, so paging, data and notifications work as
 * in BravivioRecyclerView.
 */
package com.bravivio.android.base.views.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravivio.android.base.listener.OnBravivioRecyclerDataListener;

import java.util.List;

/**
 * 带下拉刷新的分页列表：下拉重新加载第 1 页，加载结束后收起刷新圈
 *
 * @param <T> 数据类型
 */
public class BravivioSwipeRefreshRecyclerView<T> extends SwipeRefreshLayout {

    private BravivioRecyclerView<T> recyclerView;

    public BravivioSwipeRefreshRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new BravivioRecyclerView<T>(getContext()) {
            @Override
            protected void onLoadFinished() {
                // This resolves to the enclosing SwipeRefreshLayout, so every finished load hides
                // the indicator, including pages loaded by scrolling.
                setRefreshing(false);
            }
        };
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 replaces the whole list when it arrives.
                recyclerView.loadData(1);
            }
        });
    }

    /**
     * 设置数据监听时是否自动加载第 1 页
     */
    public void setAutoLoad(boolean autoLoad) {
        recyclerView.setAutoLoad(autoLoad);
    }

    public void setOnBravivioRecyclerDataListener(OnBravivioRecyclerDataListener<T> onBravivioRecyclerDataListener) {
        recyclerView.setOnBravivioRecyclerDataListener(onBravivioRecyclerDataListener);
    }

    /**
     * 是否允许下拉刷新
     */
    public void setOnLoadRefresh(boolean loadRefresh) {
        // Disabling turns off only the pull gesture; the inner list still pages as it scrolls.
        setEnabled(loadRefresh);
    }

    public RecyclerView getSuperRecyclerView() {
        return recyclerView;
    }

    /**
     * LinearLayoutManager
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public List<T> getData() {
        return recyclerView.getData();
    }

    public void moveToPosition(int position) {
        recyclerView.moveToPosition(position);
    }

    public void notifyItemChanged(int position) {
        recyclerView.notifyItemChanged(position);
    }

    public void loadData(int page) {
        recyclerView.loadData(page);
    }
}
