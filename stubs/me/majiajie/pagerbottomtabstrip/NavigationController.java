/*
 * Stand-in for me.majiajie:pager-bottom-tab-strip's NavigationController: the library is not
 * served here. Only the members UserMainActivity calls.
 */
package me.majiajie.pagerbottomtabstrip;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;
import me.majiajie.pagerbottomtabstrip.listener.SimpleTabItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制底部导航的选中项和消息数字；点击按钮即选中，绑定ViewPager后页面和按钮互相跟随
 */
public class NavigationController {
    private final List<BaseTabItem> items;
    private final List<SimpleTabItemSelectedListener> listeners = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * 第一个按钮初始为选中
     */
    private int selected = 0;

    NavigationController(List<BaseTabItem> items) {
        this.items = items;
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            items.get(i).setChecked(i == selected);
            items.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelect(index);
                }
            });
        }
    }

    /**
     * 选中按钮时切换页面，页面切换时选中对应按钮
     */
    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelect(position);
            }
        });
    }

    public void addSimpleTabItemSelectedListener(SimpleTabItemSelectedListener listener) {
        listeners.add(listener);
    }

    /**
     * 选中指定按钮；已选中或越界时不做任何事。页面先切换，再通知监听，
     * 所以监听里再次setSelect(old)会让按钮和页面都回到old。
     */
    public void setSelect(int index) {
        if (index < 0 || index >= items.size() || index == selected) {
            return;
        }
        int old = selected;
        selected = index;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(i == index);
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(index, false);
        }
        for (SimpleTabItemSelectedListener listener : listeners) {
            listener.onSelected(index, old);
        }
    }

    /**
     * 设置指定按钮的消息数字
     */
    public void setMessageNumber(int index, int number) {
        items.get(index).setMessageNumber(number);
    }
}
