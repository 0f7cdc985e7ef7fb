/*
 * Shows a read-only list of the members of one group whose member state is 1. The group code comes
 * from the launching Intent. Each time the list asks for data, the group's details are fetched
 * through ERequestHelper.showGroupDetails, which may answer from its cache. The members are then
 * filtered here and handed back as one complete page. A failed fetch shows the server message as a
 * toast and loads nothing.
 */
package com.bravivio.base.easemob.activity;

import android.os.Bundle;
import android.view.View;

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
import java.util.List;

/**
 * 群禁言：列出 EXTRA_GROUP_CODE 群里被禁言的成员，即群成员状态 userGState 为 1 的成员。
 */
public class BravivioChatGroupMuteActivity extends BravivioBaseSlidingActivity implements OnBravivioRecyclerDataListener<EUserEntity> {

    public static String EXTRA_GROUP_CODE = "EXTRA_GROUP_CODE";

    private String groupCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_base_easemob_activity_list);
        setTitle("群禁言");
        // groupCode is the only input to the details request, so it must be set before getData is
        // called.
        groupCode = getIntent().getStringExtra(EXTRA_GROUP_CODE);

        BravivioRecyclerView<EUserEntity> recyclerView = getView(R.id.android_base_bravivioRecyclerView);
        recyclerView.setOnBravivioRecyclerDataListener(this);
        recyclerView.setItemPadding(DensityUtils.dip2px(0.5F));
    }

    @Override
    public void getData(int page, final PageDataCallBack<EUserEntity> pageDataCallBack) {
        // The page number is not sent, because the details call returns every member; each call
        // therefore yields the full filtered list.
        ERequestHelper.showGroupDetails(groupCode, new SimpleHttpCallBack<EChatGroupEntity>() {
            @Override
            public void onCallBackEntity(boolean success, String message, EChatGroupEntity data) {
                super.onCallBackEntity(success, message, data);
                if (success && data != null) {
                    List<EUserEntity> muted = new ArrayList<>();
                    for (EUserEntity user : data.getJoinGroup()) {
                        if (user.getUserGState() == 1) {
                            muted.add(user);
                        }
                    }
                    // For members with states [0, 1, 1], this passes the last two as page 1.
                    pageDataCallBack.loadData(1, muted, true);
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
    public void onRenderView(EUserEntity obj, int position, int bravivioViewType, BravivioViewHolder holder) {
        holder.glideImage(R.id.android_base_imgUserHead, obj.getUserHeadImgUrl());
        holder.setTextView(R.id.android_base_userName, obj.getUserNickName());
        // The shared row layout has a checkbox, but this list offers no selection, so the checkbox
        // is hidden.
        holder.findViewById(R.id.android_base_checkBox).setVisibility(View.GONE);
    }
}
