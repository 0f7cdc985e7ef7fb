/*
 * A paged vertical list. The listener supplies rows page by page through a shared
 * PageDataCallBack: page 1 or below replaces the data, and later pages append with range-insert
 * notifications. loadData sets a loading flag that the callback clears, and the scroll listener
 * requests currentPage + 1 only when no load is running and the last page reported more data. The
 * listener gives a layout resource for each row, which serves as the view type, and its
 * onRenderView binds the row; onLoadFinished runs after every load.
 */
package com.bravivio.android.base.views.list;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.android.base.listener.OnBravivioRecyclerDataListener;
import com.bravivio.android.base.listener.PageDataCallBack;
import com.bravivio.android.base.views.control.BravivioViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表：数据由 OnBravivioRecyclerDataListener 按页给出（页码从 1 开始），
 * 第 1 页替换列表，之后的页追加；滑到倒数第二行时自动加载下一页，直到没有更多数据。
 *
 * @param <T> 数据类型
 */
public class BravivioRecyclerView<T> extends RecyclerView {

    /**
     * 数据行的类型
     */
    private static final int VIEW_TYPE_ITEM = 0;

    private final List<T> data = new ArrayList<>();
    private OnBravivioRecyclerDataListener<T> onBravivioRecyclerDataListener;
    /**
     * 设置数据监听时是否自动加载第 1 页
     */
    private boolean autoLoad = true;
    /**
     * 行与行之间的间隔（像素）
     */
    private int itemPadding;
    /**
     * 最后一次加载完成的页码
     */
    private int currentPage;
    /**
     * Set by loadData and cleared by the callback, so scrolling cannot start a second request
     * while one is pending.
     */
    private boolean loading;
    /**
     * Starts false, so no further page is requested until a callback reports that more data
     * exists.
     */
    private boolean hasMore;

    private final PageDataCallBack<T> pageDataCallBack = new PageDataCallBack<T>() {
        @Override
        public void loadData(int page, List<T> list) {
            // In the short form an empty or null page marks the end, so hasMore becomes false and
            // scrolling stops requesting pages.
            loadData(page, list, list == null || list.isEmpty());
        }

        @Override
        public void loadData(int page, List<T> list, boolean isLoadAll) {
            // The page is copied, so later changes to the caller's list do not touch rows the
            // adapter already counts.
            List<T> pageList = list == null ? new ArrayList<T>() : new ArrayList<>(list);
            loading = false;
            currentPage = page;
            hasMore = !isLoadAll;
            // Example: page 3 with 40 rows shown and 20 new rows gives start 40, and rows 40 to 59
            // are reported as inserted.
            if (page <= 1) {
                data.clear();
                data.addAll(pageList);
                getAdapter().notifyDataSetChanged();
            } else {
                int start = data.size();
                data.addAll(pageList);
                getAdapter().notifyItemRangeInserted(start, pageList.size());
            }
            onLoadFinished();
        }

        @Override
        public void loadDone() {
            loading = false;
            onLoadFinished();
        }
    };

    public BravivioRecyclerView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BravivioRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                // Only the bottom offset is set, so the gap follows every row, the last included.
                outRect.set(0, 0, 0, itemPadding);
            }
        });
        setAdapter(new Adapter<BravivioViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // This value is passed to onCreateViewHolder as a layout id, so each layout gets
                // its own view type. The listener must be set before any rows exist.
                return onBravivioRecyclerDataListener.getItemViewLayout(data.get(position), position, VIEW_TYPE_ITEM);
            }

            @NonNull
            @Override
            public BravivioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int layoutId) {
                return BravivioViewHolder.build(LayoutInflater.from(getContext()).inflate(layoutId, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull BravivioViewHolder holder, int position) {
                onBravivioRecyclerDataListener.onRenderView(data.get(position), position, VIEW_TYPE_ITEM, holder);
            }

            @Override
            public int getItemCount() {
                return data.size();
            }
        });
        // 滑到倒数第二行时加载下一页
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (loading || !hasMore || onBravivioRecyclerDataListener == null) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                // Example: with 20 rows, showing row 18 (0-based) loads the next page. With no
                // rows the threshold is -2, so any scroll loads when hasMore is true.
                if (layoutManager.findLastVisibleItemPosition() >= data.size() - 2) {
                    loadData(currentPage + 1);
                }
            }
        });
    }

    /**
     * 一次加载结束（有数据或没有数据）
     */
    protected void onLoadFinished() {
    }

    /**
     * 设置数据监听；autoLoad 为 true（默认）时立即加载第 1 页
     */
    public void setOnBravivioRecyclerDataListener(OnBravivioRecyclerDataListener<T> onBravivioRecyclerDataListener) {
        this.onBravivioRecyclerDataListener = onBravivioRecyclerDataListener;
        if (autoLoad) {
            // With autoLoad false the listener is stored, and the caller must request page 1
            // itself.
            loadData(1);
        }
    }

    /**
     * 设置数据监听时是否自动加载第 1 页；为 false 时由调用方自己 loadData(1)
     */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /**
     * 行间隔（像素）
     */
    public void setItemPadding(int itemPadding) {
        this.itemPadding = itemPadding;
        invalidateItemDecorations();
    }

    /**
     * 加载某一页
     */
    public void loadData(int page) {
        // Without a listener nothing is requested, and the loading flag does not change.
        if (onBravivioRecyclerDataListener == null) {
            return;
        }
        loading = true;
        onBravivioRecyclerDataListener.getData(page, pageDataCallBack);
    }

    public PageDataCallBack<T> getPageDataCallBack() {
        return pageDataCallBack;
    }

    /**
     * 列表数据，可直接修改，改完调用 notifyItemChanged 等刷新
     */
    public List<T> getData() {
        return data;
    }

    /**
     * 从数据中移除该行并刷新
     */
    public void notifyItemRemoved(int position) {
        // The row is removed from the list before the notify, so the adapter count already matches
        // when RecyclerView handles the removal.
        data.remove(position);
        getAdapter().notifyItemRemoved(position);
    }

    public void notifyItemChanged(int position) {
        getAdapter().notifyItemChanged(position);
    }

    /**
     * 平滑滚动到某一行
     */
    public void moveToPosition(int position) {
        smoothScrollToPosition(position);
    }
}
