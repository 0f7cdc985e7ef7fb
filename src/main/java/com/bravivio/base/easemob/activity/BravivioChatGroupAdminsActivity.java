/*
 * Lists a chat group's administrators and lets the user add, remove and search them. getData
 * fetches the admins from the server, caches them in admins and sets the title to the count.
 * searchUser filters only that cached copy, with no request. Adding goes through the member
 * picker, started with request code 1, and its result is sent in onActivityResult. Removing is
 * offered from a long-press menu on each row.
 */
package com.bravivio.base.easemob.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.SearchView;

import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.activity.BravivioBaseSlidingActivity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.listener.OnBravivioMenuClick;
import com.bravivio.android.base.listener.OnBravivioRecyclerDataListener;
import com.bravivio.android.base.listener.PageDataCallBack;
import com.bravivio.android.base.utils.DensityUtils;
import com.bravivio.android.base.utils.DialogUtils;
import com.bravivio.android.base.views.control.BravivioViewHolder;
import com.bravivio.android.base.views.list.BravivioRecyclerView;
import com.bravivio.android.base.views.menu.BravivioMenuItem;
import com.bravivio.android.base.views.menu.BravivioPopupMenu;
import com.bravivio.base.easemob.EConfig;
import com.bravivio.base.easemob.EConstant;
import com.bravivio.base.easemob.R;
import com.bravivio.base.easemob.entity.EUserEntity;
import com.bravivio.base.easemob.server.ERequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BravivioChatGroupAdminsActivity extends BravivioBaseSlidingActivity implements OnBravivioRecyclerDataListener<EUserEntity> {

    /**
     * Intent key the caller uses to pass the group's code; without it groupCode stays null.
     */
    public static String EXTRA_GROUP_CODE = "EXTRA_GROUP_CODE";

    private BravivioRecyclerView<EUserEntity> recyclerView;
    private String groupCode;
    /**
     * Local copy of the last admin list fetched, the source for searchUser; it is replaced only
     * when getData succeeds.
     */
    private List<EUserEntity> admins = new ArrayList<>();

    @Override
    public void getData(final int page, final PageDataCallBack<EUserEntity> pageDataCallBack) {
        ERequestHelper.showAdminUser(groupCode, new SimpleHttpCallBack<List<EUserEntity>>() {
            @Override
            public void onCallBackEntity(boolean isSuccess, String message, List<EUserEntity> data) {
                super.onCallBackEntity(isSuccess, message, data);
                // On failure or null data, nothing is delivered here, so the list and the cache
                // keep their previous contents.
                if (isSuccess && data != null) {
                    // The cache is cleared before refilling so a reload does not duplicate
                    // entries.
                    admins.clear();
                    admins.addAll(data);
                    pageDataCallBack.loadData(1, data, true);
                    setTitle("群管理员（" + data.size() + "）");
                }
            }
        });
    }

    public void initView() {
        recyclerView = getView(R.id.android_base_bravivioRecyclerView);
        recyclerView.setOnBravivioRecyclerDataListener(this);
        // The item padding is converted from dp to pixels so rows keep the same spacing at any
        // screen density.
        recyclerView.setItemPadding(DensityUtils.dip2px(0.5F));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used in onOptionsItemSelected to open the member picker.
        if (resultCode == RESULT_OK && requestCode == 1) {
            final String[] users = data.getStringArrayExtra(BravivioChatGroupUsersActivity.RESULT_USER_CODE);
            final SimpleHttpCallBack httpCallBack = new SimpleHttpCallBack() {
                @Override
                public void onCallBack(boolean isSuccess, String message, Object data) {
                    super.onCallBack(isSuccess, message, data);
                    hideProgress();
                    if (isSuccess) {
                        recyclerView.loadData(1);
                        toast(message);
                    } else {
                        DialogUtils.alert(context, "系统提醒", message);
                    }
                }
            };
            // The progress dialog is shown before the request starts; cancelling it cancels that
            // request.
            showProgress("添加管理员中，请稍后……").setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    httpCallBack.cancelRequest();
                }
            });
            // The picked users' codes are sent in one call; on success the list reloads from page
            // 1 to show the new admins.
            ERequestHelper.addAdmin(groupCode, users, httpCallBack);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The code reads the group code only when extras are present; otherwise groupCode stays
        // null.
        setContentView(R.layout.android_base_easemob_activity_list);
        if (getIntent().getExtras() != null) {
            groupCode = getIntent().getStringExtra(EXTRA_GROUP_CODE);
        }
        setTitle("群管理员");
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.android_base_menu_admins, menu);
        SearchView searchView = (SearchView) menu.findItem(com.bravivio.android.base.R.id.android_base_contact_search).getActionView();
        searchView.setQueryHint("输入关键字搜索");
        searchView.setMaxWidth((int) DensityUtils.getWidthInPx());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Typing and submitting both filter the list. Returning false leaves the SearchView's
            // default handling in place.
            @Override
            public boolean onQueryTextChange(String s) {
                searchUser(s);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                searchUser(s);
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the search field shows the full cached list through an empty key and
                // changes the title for the search.
                setTitle("搜索");
                searchUser("");
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search restores the title.
                resetTitle();
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.android_base_add) {
            // Opens the member picker in multi-select mode for this group. Members with the listed
            // roles are passed as read-only, and the result comes back with request code 1.
            getActivity(BravivioChatGroupUsersActivity.class)
                    .putExtra("EXTRA_TITLE", "选择成员")
                    .putExtra(BravivioChatGroupUsersActivity.EXTRA_CHECK, true)
                    .putExtra(BravivioChatGroupUsersActivity.EXTRA_READ_ONLY_ROLE, new int[]{2, 1})
                    .putExtra(BravivioChatGroupUsersActivity.EXTRA_GROUP_CODE, groupCode)
                    .startActivityForResult(1);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty or null key restores the full cache. Any other key keeps the admins whose nickname
     * contains it. The match is case-sensitive, so "an" matches "Diana" but not "Ann". Either way
     * the result is loaded as page 1.
     */
    public void searchUser(String key) {
        if (StringUtils.isEmpty(key)) {
            recyclerView.getPageDataCallBack().loadData(1, admins, true);
        } else {
            List<EUserEntity> list = new ArrayList<EUserEntity>();
            for (EUserEntity eUserEntity : admins) {
                if (eUserEntity.getUserNickName().contains(key)) {
                    list.add(eUserEntity);
                }
            }
            recyclerView.getPageDataCallBack().loadData(1, list, true);
        }
    }


    @Override
    public int getItemViewLayout(EUserEntity obj, int p, int bravivioViewType) {
        return R.layout.android_base_easemob_item_contact;
    }

    @Override
    public void onRenderView(final EUserEntity obj, final int position, int bravivioViewType, BravivioViewHolder holder) {
        holder.glideImage(R.id.android_base_imgUserHead, obj.getUserHeadImgUrl());
        holder.setTextView(R.id.android_base_userName, obj.getUserNickName());
        // The row layout has a checkbox that this list never uses, so it is hidden.
        CheckBox checkBox = (CheckBox) holder.findViewById(R.id.android_base_checkBox);
        checkBox.setVisibility(View.GONE);
        View userView = holder.getView(R.id.android_base_llItem);
        // A long press opens a one-item menu that removes this user's admin role through a
        // one-element code array.
        BravivioPopupMenu.newInstance(context).addItem("移除管理员", new OnBravivioMenuClick() {
            @Override
            public void onClick(BravivioMenuItem item, View v) {
                final SimpleHttpCallBack httpCallBack = new SimpleHttpCallBack() {
                    @Override
                    public void onCallBack(boolean isSuccess, String message, Object data) {
                        super.onCallBack(isSuccess, message, data);
                        hideProgress();
                        if (isSuccess) {
                            // The row is removed at the position captured when the row was
                            // rendered. The title then recounts the list's own data and does not
                            // use the admins cache.
                            recyclerView.notifyItemRemoved(position);
                            setTitle("群管理员（" + recyclerView.getData().size() + "）");
                            toast(message);
                        } else {
                            DialogUtils.alert(context, "系统提醒", message);
                        }
                    }
                };
                showProgress("移除管理员中，请稍后……").setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        httpCallBack.cancelRequest();
                    }
                });
                ERequestHelper.removeAdmin(groupCode, new String[]{obj.getUserCode()}, httpCallBack);
            }
        }).bindLongClick(userView);

        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row opens the user's profile only when the user-details feature is
                // enabled in EConfig.
                if (EConfig.isOpenFunction(EConstant.ChatFunctionEnum.用户详情)) {
                    AIntent.startUserInfo(context, obj.getUserCode());
                }
            }
        });
    }
}
