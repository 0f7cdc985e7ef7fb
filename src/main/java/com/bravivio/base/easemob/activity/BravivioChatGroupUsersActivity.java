/*
 * Lists all members of one group and, in check mode, lets the user pick some of them and return
 * their codes. Intent extras decide the title, the group, whether rows can be checked and which
 * member roles stay locked. Picked codes live in checkedCodes, keyed by user code, so they survive
 * row recycling. onRenderView redraws each checkbox from that set and toggles it on row taps. The
 * OK button turns the set into a String array before finishing.
 */
package com.bravivio.base.easemob.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.bravivio.android.base.activity.BravivioBaseSlidingActivity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.listener.OnBravivioRecyclerDataListener;
import com.bravivio.android.base.listener.PageDataCallBack;
import com.bravivio.android.base.utils.DensityUtils;
import com.bravivio.android.base.views.control.BravivioViewHolder;
import com.bravivio.android.base.views.list.BravivioRecyclerView;
import com.bravivio.base.easemob.R;
import com.bravivio.base.easemob.entity.EChatGroupEntity;
import com.bravivio.base.easemob.entity.EUserEntity;
import com.bravivio.base.easemob.server.ERequestHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 群成员：列出 EXTRA_GROUP_CODE 群的成员，标题取 "EXTRA_TITLE"。
 * With EXTRA_CHECK the rows can be checked, except members whose role (userGRole: 2 群主, 1 管理员)
 * is in EXTRA_READ_ONLY_ROLE; 点“确定”交回 RESULT_USER_CODE (String[]) through setResult and an
 * EventBus Intent named after this class.
 */
public class BravivioChatGroupUsersActivity extends BravivioBaseSlidingActivity implements OnBravivioRecyclerDataListener<EUserEntity> {

    public static String EXTRA_GROUP_CODE = "EXTRA_GROUP_CODE";
    public static String EXTRA_CHECK = "EXTRA_CHECK";
    public static String EXTRA_READ_ONLY_ROLE = "EXTRA_READ_ONLY_ROLE";
    public static String RESULT_USER_CODE = "RESULT_USER_CODE";

    private BravivioRecyclerView<EUserEntity> recyclerView;
    private String groupCode;
    /**
     * False (the default) hides both the checkboxes and the OK button, leaving a plain member
     * list.
     */
    private boolean check;
    /**
     * Roles whose rows are shown but cannot be toggled. This is null when the extra is absent;
     * ArrayUtils.contains then finds nothing, so every row is editable.
     */
    private int[] readOnlyRoles;
    /**
     * Codes of the currently checked members. Rows only read and toggle this set; they never keep
     * their own checked state.
     */
    private final Set<String> checkedCodes = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_base_easemob_activity_check_list);
        setTitle(getIntent().getStringExtra("EXTRA_TITLE"));
        groupCode = getIntent().getStringExtra(EXTRA_GROUP_CODE);
        check = getIntent().getBooleanExtra(EXTRA_CHECK, false);
        readOnlyRoles = getIntent().getIntArrayExtra(EXTRA_READ_ONLY_ROLE);

        recyclerView = getView(R.id.android_base_bravivioRecyclerView);
        recyclerView.setOnBravivioRecyclerDataListener(this);
        recyclerView.setItemPadding(DensityUtils.dip2px(0.5F));
        // Only check mode has a result to return, so in any other mode the button is hidden.
        if (check) {
            findViewById(R.id.android_base_btnOk).setOnClickListener(this);
        } else {
            findViewById(R.id.android_base_btnOk).setVisibility(View.GONE);
        }
    }

    @Override
    public void getData(int page, final PageDataCallBack<EUserEntity> pageDataCallBack) {
        ERequestHelper.showGroupDetails(groupCode, new SimpleHttpCallBack<EChatGroupEntity>() {
            @Override
            public void onCallBackEntity(boolean success, String message, EChatGroupEntity data) {
                super.onCallBackEntity(success, message, data);
                if (success && data != null) {
                    pageDataCallBack.loadData(1, data.getJoinGroup(), true);
                } else {
                    toast(message);
                }
            }
        });
    }

    @Override
    public int getItemViewLayout(EUserEntity obj, int position, int bravivioViewType) {
        return R.layout.android_base_easemob_item_contact;
    }

    @Override
    public void onRenderView(final EUserEntity obj, int position, int bravivioViewType, BravivioViewHolder holder) {
        holder.glideImage(R.id.android_base_imgUserHead, obj.getUserHeadImgUrl());
        holder.setTextView(R.id.android_base_userName, obj.getUserNickName());
        final CheckBox checkBox = (CheckBox) holder.findViewById(R.id.android_base_checkBox);
        if (!check) {
            checkBox.setVisibility(View.GONE);
            return;
        }
        // With readOnlyRoles {2}, a role-2 row is drawn disabled and its taps are ignored, while a
        // role-1 row still toggles.
        final boolean readOnly = ArrayUtils.contains(readOnlyRoles, obj.getUserGRole());
        checkBox.setEnabled(!readOnly);
        // Row holders are reused, so the checked state must be reset from checkedCodes on every
        // bind.
        checkBox.setChecked(checkedCodes.contains(obj.getUserCode()));
        holder.getView(R.id.android_base_llItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readOnly) {
                    return;
                }
                // remove returns true when the code was checked, which unchecks it; otherwise the
                // code is added. Each tap therefore flips the state.
                if (!checkedCodes.remove(obj.getUserCode())) {
                    checkedCodes.add(obj.getUserCode());
                }
                checkBox.setChecked(checkedCodes.contains(obj.getUserCode()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.android_base_btnOk) {
            List<String> codes = new ArrayList<>();
            // Walking the loaded list rather than the set keeps the result in display order.
            for (EUserEntity user : recyclerView.getData()) {
                if (checkedCodes.contains(user.getUserCode())) {
                    codes.add(user.getUserCode());
                }
            }
            // The Intent's action is the simple class name. The same Intent serves as both the
            // activity result and the EventBus event, so an EventBus subscriber can pick it out by
            // that action.
            Intent data = new Intent(BravivioChatGroupUsersActivity.class.getSimpleName());
            data.putExtra(RESULT_USER_CODE, codes.toArray(new String[0]));
            setResult(RESULT_OK, data);
            EventBus.getDefault().post(data);
            finish();
        }
    }
}
