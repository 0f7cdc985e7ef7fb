/*
 * Builds a Dialog-based popup from an ordered list of entries, each either a menu item or any
 * view. Setters only store options. Each show variant picks gravity, width, dimming and
 * outside-touch behavior, then calls show, which creates a new Dialog, builds fresh content from
 * the entries, sets up the window and reports onBeforeShow and onAfterShow. Closing through
 * close(), the back key or an outside touch reports onBeforeClose, and every dismissal reports
 * close. An item click closes the menu first, then calls the item's handler and the listener.
 */
package com.bravivio.android.base.views.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivio.android.base.R;
import com.bravivio.android.base.listener.OnBravivioMenuClick;
import com.bravivio.android.base.listener.OnBravivioMenuListener;
import com.bravivio.android.base.utils.DensityUtils;
import com.bravivio.android.base.utils.ImageUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单（基于Dialog）：可加入菜单项或任意视图，从底部、中间、右侧或锚点视图下方弹出。
 * 设置方法均可链式调用，每次show都重新生成菜单视图。
 */
public class BravivioPopupMenu {

    private final Context context;

    /**
     * 按加入顺序的菜单项和视图
     */
    private final List<Entry> entries = new ArrayList<>();

    /**
     * Counts only menu items, not views, so item indices run 0, 1, 2 even with views mixed in.
     */
    private int itemCount;

    /**
     * Replaced on every show; close acts only on the newest dialog.
     */
    private Dialog dialog;

    private OnBravivioMenuListener onBravivioMenuListener;

    private String title;
    private int lineColor = Color.parseColor("#eeeeee");
    /**
     * 菜单项之间分隔线的高度（px）
     */
    private int lineMargin = 1;
    /**
     * 菜单宽度（px），0为按弹出方式决定
     */
    private int menuWidth;
    private int itemTitleGravity = Gravity.START;
    /**
     * 是否覆盖整个窗口（包括状态栏区域）
     */
    private boolean showInWindow;
    /**
     * When true the window height is MATCH_PARENT instead of WRAP_CONTENT.
     */
    private boolean fullHeight;
    private int topPadding;
    /**
     * 遮罩透明度 0-255
     */
    private int shadowAlpha = 102;
    private int backgroundColor = Color.WHITE;
    /**
     * 圆角（dp）
     */
    private int radius;
    private boolean canceledOnTouchOutside = true;

    private BravivioPopupMenu(Context context) {
        this.context = context;
    }

    public static BravivioPopupMenu newInstance(Context context) {
        return new BravivioPopupMenu(context);
    }

    public BravivioPopupMenu setTitle(String title) {
        this.title = title;
        return this;
    }

    public BravivioPopupMenu setLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public BravivioPopupMenu setLineMargin(int lineMargin) {
        this.lineMargin = lineMargin;
        return this;
    }

    public BravivioPopupMenu setMenuWidth(int menuWidth) {
        this.menuWidth = menuWidth;
        return this;
    }

    public BravivioPopupMenu setItemTitleGravity(int itemTitleGravity) {
        this.itemTitleGravity = itemTitleGravity;
        return this;
    }

    public BravivioPopupMenu setOnBravivioMenuShowListener(OnBravivioMenuListener onBravivioMenuListener) {
        this.onBravivioMenuListener = onBravivioMenuListener;
        return this;
    }

    public BravivioPopupMenu setShowInWindow(boolean showInWindow) {
        this.showInWindow = showInWindow;
        return this;
    }

    public BravivioPopupMenu setFullHeight(boolean fullHeight) {
        this.fullHeight = fullHeight;
        return this;
    }

    public BravivioPopupMenu setTopPadding(int topPadding) {
        this.topPadding = topPadding;
        return this;
    }

    public BravivioPopupMenu setShadowAlpha(int shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
        return this;
    }

    public BravivioPopupMenu setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public BravivioPopupMenu setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public BravivioPopupMenu setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public BravivioPopupMenu addItem(String title, OnBravivioMenuClick onBravivioMenuClick) {
        return addItem(title, null, null, onBravivioMenuClick);
    }

    /**
     * @param icon    图标，可为null
     * @param iconUrl 网络图标，可为null
     */
    public BravivioPopupMenu addItem(String title, Drawable icon, String iconUrl, OnBravivioMenuClick onBravivioMenuClick) {
        BravivioMenuItem item = BravivioMenuItem.newInstance(title, icon);
        item.iconUrl = iconUrl;
        item.onBravivioMenuClick = onBravivioMenuClick;
        return addItem(item);
    }

    public BravivioPopupMenu addItem(BravivioMenuItem item) {
        // The index is read before the increment, so the first item gets 0. Adding the same item
        // twice overwrites its index with the later value.
        item.index = itemCount++;
        Entry entry = new Entry();
        entry.item = item;
        entries.add(entry);
        return this;
    }

    public BravivioPopupMenu addItem(View view) {
        // The default params stretch the view across the menu and keep its natural height.
        return addItem(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public BravivioPopupMenu addItem(View view, LinearLayout.LayoutParams layoutParams) {
        Entry entry = new Entry();
        entry.view = view;
        entry.layoutParams = layoutParams;
        entries.add(entry);
        return this;
    }

    /**
     * 从底部弹出，点击遮罩关闭
     */
    public void showFromBottomMask() {
        // The width falls back to MATCH_PARENT unless setMenuWidth gave a positive value.
        show(Gravity.BOTTOM, menuWidth > 0 ? menuWidth : ViewGroup.LayoutParams.MATCH_PARENT, true, true, false, 0, 0);
    }

    /**
     * 从底部弹出，点击菜单外不关闭（返回键关闭）
     */
    public void showFromBottom() {
        // closeOnOutside is false here, so setCanceledOnTouchOutside has no effect; only the back
        // key cancels.
        show(Gravity.BOTTOM, menuWidth > 0 ? menuWidth : ViewGroup.LayoutParams.MATCH_PARENT, true, false, false, 0, 0);
    }

    /**
     * 在屏幕中间弹出，点击遮罩关闭；默认宽度为屏幕宽度的85%
     */
    public void showFromCenterMask() {
        // Example: on a 1080px-wide screen the default width is (int)(1080 * 0.85) = 918px.
        show(Gravity.CENTER, menuWidth > 0 ? menuWidth : (int) (screenWidth() * 0.85), true, true, false, 0, 0);
    }

    /**
     * 从屏幕右侧弹出，点击遮罩关闭；默认宽度为屏幕宽度的80%
     */
    public void showFromRightMaskByScreen() {
        // Example: on a 1080px-wide screen the default width is 864px, and the menu sits at the
        // top right.
        show(Gravity.END | Gravity.TOP, menuWidth > 0 ? menuWidth : (int) (screenWidth() * 0.8), true, true, false, 0, 0);
    }

    /**
     * 在锚点视图下方弹出，右边与锚点视图右边对齐，无遮罩，点击菜单外关闭
     */
    public void showAnchorRight(View anchor) {
        int width = menuWidth > 0 ? menuWidth : DensityUtils.dip2px(160);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // x puts the menu's right edge on the anchor's right edge. Example: an anchor at x=900
        // that is 100px wide, with a 480px menu, gives x = 900 + 100 - 480 = 520; y is the
        // anchor's bottom on screen.
        show(Gravity.TOP | Gravity.START, width, false, true, true, location[0] + anchor.getWidth() - width, location[1] + anchor.getHeight());
    }

    /**
     * 长按视图时在屏幕中间弹出本菜单
     */
    public void bindLongClick(View view) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showFromCenterMask();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    public void close() {
        // Does nothing if no menu has been shown or it is already gone. onBeforeClose is reported
        // here because dismiss does not run the cancel listener; the dismiss listener then reports
        // close.
        if (dialog != null && dialog.isShowing()) {
            if (onBravivioMenuListener != null) {
                onBravivioMenuListener.onBeforeClose(this);
            }
            dialog.dismiss();
        }
    }

    /**
     * @param dim            是否显示遮罩
     * @param closeOnOutside 点击菜单外是否关闭（还需canceledOnTouchOutside为true）
     * @param anchored       锚点弹出：x、y为窗口左上角的屏幕坐标
     */
    private void show(int gravity, int width, boolean dim, boolean closeOnOutside, boolean anchored, int x, int y) {
        if (onBravivioMenuListener != null) {
            onBravivioMenuListener.onBeforeShow(this);
        }
        dialog = new Dialog(context, R.style.AndroidBasePopupMenuStyle);
        dialog.setContentView(buildContentView());
        // An outside touch closes the menu only when the show variant allows it and
        // setCanceledOnTouchOutside has not turned it off.
        dialog.setCanceledOnTouchOutside(closeOnOutside && canceledOnTouchOutside);
        // A cancel comes from the back key or an outside touch and is followed by a dismiss, so
        // listeners see onBeforeClose and then close, the same order as close().
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (onBravivioMenuListener != null) {
                    onBravivioMenuListener.onBeforeClose(BravivioPopupMenu.this);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onBravivioMenuListener != null) {
                    onBravivioMenuListener.close(BravivioPopupMenu.this);
                }
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        // The width is either a pixel value or MATCH_PARENT; the height fills the window only with
        // setFullHeight(true).
        window.setLayout(width, fullHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored menus need these flags so that x and y are read as screen coordinates and the
        // window can reach the status bar area.
        if (showInWindow || anchored) {
            // 以屏幕为坐标，可覆盖状态栏区域
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (dim) {
            // The 0-255 alpha becomes a dim amount from 0 to 1; the default 102 gives 0.4.
            window.setDimAmount(shadowAlpha / 255f);
        } else {
            // Without dimming the screen behind stays unshaded, as with anchored menus.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // x and y are offsets from the gravity position. The non-anchored variants pass 0, so
        // those menus sit right at their gravity edge.
        attributes.x = x;
        attributes.y = y;
        window.setAttributes(attributes);
        dialog.show();
        if (onBravivioMenuListener != null) {
            onBravivioMenuListener.onAfterShow(this);
        }
    }

    private View buildContentView() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        // radius is in dp and converted to px here; 0 gives square corners.
        background.setCornerRadius(DensityUtils.dip2px(radius));
        container.setBackground(background);
        // 内容（如网页）也裁剪为圆角
        container.setClipToOutline(true);
        container.setPadding(0, topPadding, 0, 0);

        // 标题与菜单项之间、相邻菜单项之间有分隔线
        boolean lineBefore = false;
        if (StringUtils.isNotEmpty(title)) {
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextSize(13);
            tvTitle.setTextColor(Color.parseColor("#999999"));
            tvTitle.setGravity(Gravity.CENTER);
            int padding = DensityUtils.dip2px(12);
            tvTitle.setPadding(padding, padding, padding, padding);
            container.addView(tvTitle);
            lineBefore = true;
        }
        // A line comes only before an item that follows the title or another item, and a custom
        // view suppresses the next line. Example: title, A, view V, B renders as title, line, A,
        // V, B.
        for (Entry entry : entries) {
            if (entry.item != null) {
                if (lineBefore) {
                    View line = new View(context);
                    line.setBackgroundColor(lineColor);
                    container.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineMargin));
                }
                container.addView(buildItemView(entry.item));
                lineBefore = true;
            } else {
                // 再次显示时视图还在上一次的菜单中
                if (entry.view.getParent() != null) {
                    ((ViewGroup) entry.view.getParent()).removeView(entry.view);
                }
                // Each custom view is reused on every show, with the layout params given to
                // addItem.
                container.addView(entry.view, entry.layoutParams);
                lineBefore = false;
            }
        }
        return container;
    }

    private View buildItemView(final BravivioMenuItem item) {
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.HORIZONTAL);
        itemView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtils.dip2px(15);
        itemView.setPadding(padding, 0, padding, 0);
        itemView.setMinimumHeight(DensityUtils.dip2px(48));
        // A local drawable takes precedence over iconUrl; the icon is 20dp square with a 10dp gap
        // before the title.
        if (item.icon != null || StringUtils.isNotEmpty(item.iconUrl)) {
            ImageView imgIcon = new ImageView(context);
            if (item.icon != null) {
                imgIcon.setImageDrawable(item.icon);
            } else {
                ImageUtils.displayImage(imgIcon, item.iconUrl);
            }
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(20), DensityUtils.dip2px(20));
            iconParams.rightMargin = DensityUtils.dip2px(10);
            itemView.addView(imgIcon, iconParams);
        }
        TextView tvTitle = new TextView(context);
        tvTitle.setText(item.title);
        tvTitle.setTextSize(15);
        tvTitle.setTextColor(item.titleColor);
        tvTitle.setGravity(itemTitleGravity | Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 gives the title all remaining width, so itemTitleGravity aligns
        // the text inside that space.
        itemView.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing comes first, so onBeforeClose and the dismiss request happen before the
                // item handler and onItemClick run.
                close();
                if (item.onBravivioMenuClick != null) {
                    item.onBravivioMenuClick.onClick(item, v);
                }
                if (onBravivioMenuListener != null) {
                    onBravivioMenuListener.onItemClick(item);
                }
            }
        });
        return itemView;
    }

    private int screenWidth() {
        // Width in px from the context's current display metrics.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 菜单项，或视图及其布局参数
     */
    private static class Entry {
        BravivioMenuItem item;
        View view;
        LinearLayout.LayoutParams layoutParams;
    }
}
