/*
 * Lets the user pick contacts from the server's contact list and returns the picked codes and
 * nicknames. An optional group code is sent as cgroupCode. The preselected codes from
 * EXTRA_CHECKED seed checkedCodes, which then holds the whole selection by user code, independent
 * of row recycling. Row taps flip a code in that set. The OK button walks the loaded list to build
 * two parallel arrays before finishing.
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
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.android.base.views.control.BravivioViewHolder;
import com.bravivio.android.base.views.list.BravivioRecyclerView;
import com.bravivio.base.easemob.R;
import com.bravivio.base.easemob.entity.EUserEntity;
import com.bravivio.base.easemob.server.ERequestHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 选择好友：列出当前用户在服务器上的联系人，点一行勾选或取消，EXTRA_CHECKED 里的用户一开始就勾上。
 * With "EXTRA_CGROUP_CODE" the server leaves out the contacts already in that group. 点“确定”交回
 * RESULT_CHECKED_USER_CODE / RESULT_CHECKED_USER_NAME (String[], in list order) through setResult
 * and an EventBus Intent named after this class.
 */
public class BravivioSelectContactActivity extends BravivioBaseSlidingActivity implements OnBravivioRecyclerDataListener<EUserEntity> {

    public static String EXTRA_CHECKED = "EXTRA_CHECKED";
    public static String RESULT_CHECKED_USER_CODE = "RESULT_CHECKED_USER_CODE";
    public static String RESULT_CHECKED_USER_NAME = "RESULT_CHECKED_USER_NAME";

    private BravivioRecyclerView<EUserEntity> recyclerView;
    private String cgroupCode;
    private final Set<String> checkedCodes = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_base_easemob_activity_check_list);
        // An absent or empty title extra falls back to the default title.
        setTitle(StringUtils.defaultIfEmpty(getIntent().getStringExtra("EXTRA_TITLE"), "选择好友"));
        cgroupCode = getIntent().getStringExtra("EXTRA_CGROUP_CODE");
        String[] checked = getIntent().getStringArrayExtra(EXTRA_CHECKED);
        if (checked != null) {
            // These codes need not appear in the loaded list; only those that do come back in the
            // result.
            checkedCodes.addAll(Arrays.asList(checked));
        }

        recyclerView = getView(R.id.android_base_bravivioRecyclerView);
        recyclerView.setOnBravivioRecyclerDataListener(this);
        recyclerView.setItemPadding(DensityUtils.dip2px(0.5F));
        findViewById(R.id.android_base_btnOk).setOnClickListener(this);
    }

    @Override
    public void getData(int page, final PageDataCallBack<EUserEntity> pageDataCallBack) {
        // 当前用户由每个请求都带的 userCode 参数确定
        Map<String, Object> params = new HashMap<>();
        // Without a group code, the parameter is left out entirely rather than sent as null.
        if (cgroupCode != null) {
            params.put("cgroupCode", cgroupCode);
        }
        // The whole contact list arrives in one response and is handed over as page 1, whatever
        // page was asked for.
        OKHttpUtils.getInstance().post(ERequestHelper.mainUrl + "chat/contact/list", params, new SimpleHttpCallBack<List<EUserEntity>>() {
            @Override
            public void onCallBackEntity(boolean success, String message, List<EUserEntity> data) {
                super.onCallBackEntity(success, message, data);
                if (success && data != null) {
                    pageDataCallBack.loadData(1, data, true);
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
        // Holders are reused, so each bind resets the checkbox from checkedCodes.
        checkBox.setChecked(checkedCodes.contains(obj.getUserCode()));
        holder.getView(R.id.android_base_llItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove succeeds only for a checked code, so a tap unchecks a checked row and
                // checks an unchecked one.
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
            List<String> names = new ArrayList<>();
            // Walking the list keeps both arrays in display order and aligned by index. With
            // EXTRA_CHECKED {"a","x"}, contacts [a, b] and a tap on b, codes become ["a","b"] with
            // their two nicknames at the same positions, and "x" is dropped.
            for (EUserEntity user : recyclerView.getData()) {
                if (checkedCodes.contains(user.getUserCode())) {
                    codes.add(user.getUserCode());
                    names.add(user.getUserNickName());
                }
            }
            // The action is the simple class name, and the same Intent serves as both the activity
            // result and the EventBus event.
            Intent data = new Intent(BravivioSelectContactActivity.class.getSimpleName());
            data.putExtra(RESULT_CHECKED_USER_CODE, codes.toArray(new String[0]));
            data.putExtra(RESULT_CHECKED_USER_NAME, names.toArray(new String[0]));
            setResult(RESULT_OK, data);
            EventBus.getDefault().post(data);
            finish();
        }
    }
}
