/*
 * Shows one chat group's settings screen and applies changes to it through ERequestHelper, the
 * local chat client and the app cache. onCreate reads the group code, wires the rows in initView
 * and calls showDetails, whose successful reply stores the group entity and redraws everything in
 * initValue. Row taps, the four switches, results from started screens and events from
 * onDefaultEvent each send one change. After success they update the shown text and post EventBus
 * strings so other screens refresh. The owner and admin flags on the loaded entity decide which
 * rows and grid actions show; feature flags from EConfig hide more.
 */
package com.bravivio.base.easemob.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.bravivio.android.base.AConstant;
import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.activity.BravivioBaseSlidingActivity;
import com.bravivio.android.base.activity.image.BravivioAlbumActivity;
import com.bravivio.android.base.activity.image.BravivioCropImageActivity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.entity.dao.AppCacheHelper;
import com.bravivio.android.base.extend.glide.GlideApp;
import com.bravivio.android.base.listener.OnBravivioMenuClick;
import com.bravivio.android.base.server.BaseAppScheme;
import com.bravivio.android.base.utils.BaseAppUtils;
import com.bravivio.android.base.utils.DensityUtils;
import com.bravivio.android.base.utils.DialogUtils;
import com.bravivio.android.base.utils.ImageUtils;
import com.bravivio.android.base.views.menu.BravivioMenuItem;
import com.bravivio.android.base.views.menu.BravivioPopupMenu;
import com.bravivio.base.easemob.EConfig;
import com.bravivio.base.easemob.EConstant;
import com.bravivio.base.easemob.EMessage;
import com.bravivio.base.easemob.R;
import com.bravivio.base.easemob.entity.EChatGroupEntity;
import com.bravivio.base.easemob.entity.EUserEntity;
import com.bravivio.base.easemob.server.ERequestHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Also acts as the listener for the four switches, so every switch change, whether tapped directly
 * or toggled from its row in onClick, goes through onCheckedChanged.
 */
public class BravivioChatGroupInfoActivity extends BravivioBaseSlidingActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra key under which callers pass the group code; it is the name of the matching
     * AConstant enum constant.
     */
    public static String EXTRA_GROUP_CODE = AConstant.BravivioChatGroupInfoActivity.EXTRA_GROUP_CODE.name();

    /**
     * Null until the first successful showDetails reply. initValue, deleteExit and onClick return
     * early while it is null, so taps before the details arrive do nothing.
     */
    private EChatGroupEntity groupEntity;
    private GridLayout gridLayout;
    /**
     * Read from the intent in onCreate and left null when the intent has no extras. It is the
     * conversation id for the chat client and the prefix of the cache keys for Notice, NickName,
     * AllMute and ChatBg.
     */
    private String groupCode;

    private Switch switchTop;
    private Switch switchNotice;
    private Switch switchGroupNickName;
    private Switch switchAllMute;
    private TextView tvCountMute;
    private TextView tvCountAdmin;
    private TextView tvDetails;
    private TextView tvName;
    private TextView tvDelete;
    private TextView tvGNickName;

    private ImageView imgHead;

    /**
     * Rebuilds the whole screen from groupEntity and is called again after each reload, so it must
     * reset anything it adds. The member grid gets one cell per member, plus action cells, padded
     * with blank views to whole rows.
     */
    private void initValue() {
        if (groupEntity == null) {
            return;
        }
        // The title is the group name followed by the member count in full-width parentheses, e.g.
        // a group of 12 gives "name（12）".
        setTitle(groupEntity.getCgroupName() + "（" + groupEntity.getCountUser() + "）");
        tvName.setText(groupEntity.getCgroupName());

        tvDetails.setText(EConfig.formatTextContent(groupEntity.getCgroupDetails()));
        GlideApp.with(context.getApplicationContext()).load(groupEntity.getCgroupImageUrl()).into(imgHead);

        // Clears the previous grid first; without it, each reload after adding or removing members
        // would append a second copy of the cells.
        gridLayout.removeAllViews();

        // With no current-user entry, the my-group-nickname row is hidden; otherwise it shows the
        // group nickname, falling back to the plain nickname when that is empty.
        if (groupEntity.getCurrUser() != null) {
            if (StringUtils.isNotEmpty(groupEntity.getCurrUser().getUserGNickName())) {
                tvGNickName.setText(groupEntity.getCurrUser().getUserGNickName());
            } else {
                tvGNickName.setText(groupEntity.getCurrUser().getUserNickName());
            }
        } else {
            findViewById(R.id.android_base_llGNickName).setVisibility(View.GONE);
        }

        // Number of action slots after the members: one for the add cell, two when the user is
        // owner or admin, so the delete cell also has a place.
        int count = 1;
        if (groupEntity.isOwner()) {
            tvDelete.setText("解散本群");
            count = 2;
        }
        if (groupEntity.isAdmin()) {
            count = 2;
        }

        // Ceiling division of cells by columns. With 7 members, the owner's 2 slots and 4 columns:
        // 9 % 4 is 1, so rows = 9 / 4 + 1 = 3 and the loop below creates 12 cells.
        int rowCount = (groupEntity.getJoinGroup().size() + count) % gridLayout.getColumnCount() == 0 ? (groupEntity.getJoinGroup().size() + count) / gridLayout.getColumnCount()
                : (groupEntity.getJoinGroup().size() + count) / gridLayout.getColumnCount() + 1;

        // Creates a view for every cell of every row. The first getJoinGroup().size() cells are
        // members; the rest are action cells or empty View placeholders.
        for (int index = 0; index < (gridLayout.getColumnCount() * rowCount); index++) {
            GridLayout.Spec columnSpec = GridLayout.spec(index % gridLayout.getColumnCount(), 1f);
            final GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.columnSpec = columnSpec;
            // Width 0 with column weight 1f shares the row width equally among the columns. Height
            // is the screen width divided by the column count, so cells come out roughly square.
            layoutParams.width = 0;
            layoutParams.height = (int) (DensityUtils.getWidthInPx() / gridLayout.getColumnCount());

            View itemView;
            if (index < groupEntity.getJoinGroup().size()) {
                final EUserEntity eUserEntity = groupEntity.getJoinGroup().get(index);
                // Inflated without a parent; the layout params built above are applied by addView
                // at the end of the loop.
                itemView = LayoutInflater.from(context).inflate(R.layout.android_base_easemob_item_group_user, null);
                ImageUtils.glideImage(itemView.findViewById(R.id.android_base_imgIcon), eUserEntity.getUserHeadImgUrl());
                TextView tvItemName = itemView.findViewById(R.id.android_base_tvTitle);
                tvItemName.setText(eUserEntity.getUserNickName());

                itemView.findViewById(R.id.android_base_llItem).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a member opens their profile only when the 用户详情 function is
                        // switched on; otherwise the tap does nothing.
                        if (EConfig.isOpenFunction(EConstant.ChatFunctionEnum.用户详情)) {
                            AIntent.startUserInfo(context, eUserEntity.getUserCode());
                        }
                    }
                });

                // The shown name is chosen by precedence: the plain nickname, replaced by the
                // contact's mark name when the member is a contact, replaced again by a non-empty
                // group nickname.
                if (eUserEntity.getContact() != null) {
                    tvItemName.setText(eUserEntity.getContact().getMarkName());
                }

                if (StringUtils.isNotEmpty(eUserEntity.getUserGNickName())) {
                    tvItemName.setText(eUserEntity.getUserGNickName());
                }
            } else {

                // The add cell sits right after the last member and the delete cell one further
                // on, for owners and admins only. If the add flag is off, its slot stays blank and
                // the delete cell keeps its position. Both cells are handled in onClick by their
                // frame ids.
                if (index == groupEntity.getJoinGroup().size() && EConfig.isOpenFunction(EConstant.ChatFunctionEnum.群组加好友)) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.android_base_easemob_item_action_add, null);
                    itemView.findViewById(R.id.android_base_add_flItem).setOnClickListener(this);
                } else if (index == groupEntity.getJoinGroup().size() + 1 && (groupEntity.isOwner() || groupEntity.isAdmin())) {

                    if (EConfig.isOpenFunction(EConstant.ChatFunctionEnum.群组踢好友)) {
                        itemView = LayoutInflater.from(context).inflate(R.layout.android_base_easemob_item_action_del, null);
                        itemView.findViewById(R.id.android_base_del_flItem).setOnClickListener(this);
                    } else {
                        // A plain View keeps the reserved slot filled so the later cells and the
                        // row count stay as calculated.
                        itemView = new View(context);
                    }

                } else {
                    itemView = new View(context);
                }
            }

            gridLayout.addView(itemView, layoutParams);
        }

        // Pinning is read from the local conversation's ext field, which onCheckedChanged sets to
        // "TOP" plus a timestamp. Without a local conversation the pin row is hidden.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupCode);
        if (conversation != null) {
            switchTop.setChecked(conversation.getExtField().startsWith("TOP"));
        } else {
            findViewById(R.id.android_base_llTop).setVisibility(View.GONE);
        }
        // Both flags are stored in the app cache as strings under the group code plus a suffix,
        // and read as false when nothing is stored.
        switchNotice.setChecked(Boolean.parseBoolean(BaseAppUtils.getCacheValue(groupCode + "Notice", "false")));
        switchGroupNickName.setChecked(Boolean.parseBoolean(BaseAppUtils.getCacheValue(groupCode + "NickName", "false")));
        switchAllMute.setChecked(groupEntity.isAllMute());

        // Listeners are attached after the switches get their loaded values, so filling them in on
        // the first load does not call onCheckedChanged and send changes back.
        switchTop.setOnCheckedChangeListener(this);
        switchNotice.setOnCheckedChangeListener(this);
        switchGroupNickName.setOnCheckedChangeListener(this);
        switchAllMute.setOnCheckedChangeListener(this);

        tvCountMute.setText(String.valueOf(groupEntity.getCountMute()));
        tvCountAdmin.setText(String.valueOf(groupEntity.getCountAdmin()));

        // Role-based hiding only ever hides. A row already hidden by a feature flag in initView
        // stays hidden whatever the role.
        if (!groupEntity.isOwner()) {
            findViewById(R.id.android_base_llAdmins).setVisibility(View.GONE);
        }

        if (!groupEntity.isOwner() && !groupEntity.isAdmin()) {
            findViewById(R.id.android_base_llMute).setVisibility(View.GONE);
            findViewById(R.id.android_base_llAllMute).setVisibility(View.GONE);
        }

        // The "more" entry, which opens the full member list, appears only at 20 or more members.
        if (groupEntity.getJoinGroup().size() >= 20) {
            findViewById(R.id.android_base_more).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.android_base_more).setVisibility(View.GONE);
        }
    }

    /**
     * The owner dissolves the group. Anyone else leaves by removing the current user from it. Both
     * paths ask for confirmation first and, on success, delete the local conversation with its
     * messages, post the refresh events and close the screen; on failure they show the server's
     * message.
     */
    public void deleteExit() {
        if (groupEntity == null) {
            return;
        }

        if (groupEntity.isOwner()) { //群主
            DialogUtils.confirm(context, "系统提醒", "您确定解散当前群吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    final SimpleHttpCallBack callBack = new SimpleHttpCallBack() {
                        @Override
                        public void onCallBack(boolean success, String message, Object data) {
                            super.onCallBack(success, message, data);
                            hideProgress();
                            if (success) {
                                EMClient.getInstance().chatManager().deleteConversation(groupCode, true);
                                // The event payload is an Intent whose action and extra key are
                                // both "DELETE_CONTACT", with the group code as the value.
                                Intent intent = new Intent("DELETE_CONTACT");
                                intent.putExtra("DELETE_CONTACT", groupCode);
                                EventBus.getDefault().post(intent);
                                EventBus.getDefault().post("action_refresh_conversation");
                                toast("解散成功！");
                                finish();
                            } else {
                                toast(message);
                            }
                        }
                    };
                    // Cancelling the progress dialog cancels the pending dissolve request through
                    // the same callback object.
                    showProgress("正在解散中，请稍后……").setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callBack.cancelRequest();
                        }
                    });
                    ERequestHelper.deleteGroup(groupCode, callBack);

                }
            });
        } else { //群员
            DialogUtils.confirm(context, "系统提醒", "您确定退出当前群吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The leave path uses its own ProgressDialog with no cancel hook, unlike the
                    // dissolve path's showProgress.
                    final ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("正在退出群，请稍后……");
                    progressDialog.show();
                    ERequestHelper.removeGroupUsers(groupCode, new String[]{EMClient.getInstance().getCurrentUser()}, new SimpleHttpCallBack() {
                        @Override
                        public void onCallBack(boolean success, String message, Object data) {
                            super.onCallBack(success, message, data);
                            progressDialog.dismiss();
                            if (success) {
                                EMClient.getInstance().chatManager().deleteConversation(groupCode, true);
                                Intent intent = new Intent("DELETE_CONTACT");
                                intent.putExtra("DELETE_CONTACT", groupCode);
                                EventBus.getDefault().post(intent);
                                EventBus.getDefault().post("action_refresh_conversation");
                                toast("退出成功！");
                                finish();
                            } else {
                                toast(message);
                            }
                        }
                    });
                }
            });
        }

    }


    /**
     * Looks up the views initValue fills and sends every row tap to onClick. Rows whose feature is
     * switched off in EConfig are hidden here, before any group data has arrived.
     */
    public void initView() {
        gridLayout = getView(R.id.android_base_grid_layout);
        tvName = getView(R.id.android_base_tvName);
        tvDetails = getView(R.id.android_base_tvDetails);
        imgHead = getView(R.id.android_base_imgHead);
        switchNotice = getView(R.id.android_base_switchNotice);
        switchTop = getView(R.id.android_base_switchTop);
        switchGroupNickName = getView(R.id.android_base_switchGroupNickName);
        switchAllMute = getView(R.id.android_base_switchAllMute);
        tvCountMute = getView(R.id.android_base_tvCountMute);
        tvCountAdmin = getView(R.id.android_base_tvCountAdmin);
        tvDelete = getView(R.id.android_base_delete);
        tvGNickName = getView(R.id.android_base_tvGNickName);

        // All rows share this activity as click listener; onClick tells them apart by view id.
        findViewById(R.id.android_base_llName).setOnClickListener(this);
        findViewById(R.id.android_base_llDetails).setOnClickListener(this);
        findViewById(R.id.android_base_llhead).setOnClickListener(this);
        findViewById(R.id.android_base_llNotice).setOnClickListener(this);
        findViewById(R.id.android_base_llTop).setOnClickListener(this);
        findViewById(R.id.android_base_llAdmins).setOnClickListener(this);
        findViewById(R.id.android_base_llMute).setOnClickListener(this);
        findViewById(R.id.android_base_llComplain).setOnClickListener(this);
        findViewById(R.id.android_base_llClear).setOnClickListener(this);
        findViewById(R.id.android_base_delete).setOnClickListener(this);
        findViewById(R.id.android_base_more).setOnClickListener(this);
        findViewById(R.id.android_base_llGroupNickName).setOnClickListener(this);
        findViewById(R.id.android_base_llMoreDetails).setOnClickListener(this);
        findViewById(R.id.android_base_llGNickName).setOnClickListener(this);
        findViewById(R.id.android_base_llQRCode).setOnClickListener(this);
        findViewById(R.id.android_base_llChatBg).setOnClickListener(this);
        findViewById(R.id.android_base_llAllMute).setOnClickListener(this);

        if (!EConfig.isOpenFunction(EConstant.ChatFunctionEnum.消息免打扰)) {
            findViewById(R.id.android_base_llNotice).setVisibility(View.GONE);
        }
        if (!EConfig.isOpenFunction(EConstant.ChatFunctionEnum.置顶聊天)) {
            findViewById(R.id.android_base_llTop).setVisibility(View.GONE);
        }

        if (!EConfig.isOpenFunction(EConstant.ChatFunctionEnum.投诉)) {
            findViewById(R.id.android_base_llComplain).setVisibility(View.GONE);
        }

        if (!EConfig.isOpenFunction(EConstant.ChatFunctionEnum.显示群成员昵称)) {
            findViewById(R.id.android_base_llGroupNickName).setVisibility(View.GONE);
        }

        if (!EConfig.isOpenFunction(EConstant.ChatFunctionEnum.清空聊天记录)) {
            findViewById(R.id.android_base_llClear).setVisibility(View.GONE);
        }

        if (!EConfig.isOpenFunction(EConstant.ChatFunctionEnum.群管理员)) {
            findViewById(R.id.android_base_llAdmins).setVisibility(View.GONE);
        }

        if (!EConfig.isOpenFunction(EConstant.ChatFunctionEnum.群禁言)) {
            findViewById(R.id.android_base_llMute).setVisibility(View.GONE);
        }

        if (!EConfig.isOpenFunction(EConstant.ChatFunctionEnum.我的群昵称)) {
            findViewById(R.id.android_base_llGNickName).setVisibility(View.GONE);
        }

        if (!EConfig.isOpenFunction(EConstant.ChatFunctionEnum.群详情)) {
            findViewById(R.id.android_base_llMoreDetails).setVisibility(View.GONE);
        }

        if (!EConfig.isOpenFunction(EConstant.ChatFunctionEnum.群二维码)) {
            findViewById(R.id.android_base_llQRCode).setVisibility(View.GONE);
        }

        if (!EConfig.isOpenFunction(EConstant.ChatFunctionEnum.聊天背景)) {
            findViewById(R.id.android_base_llChatBg).setVisibility(View.GONE);
        }

        if (!EConfig.isOpenFunction(EConstant.ChatFunctionEnum.全体禁言)) {
            findViewById(R.id.android_base_llAllMute).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The picked user codes go to the server as one removal request. On success the
                // cached group details for this code are cleared before showDetails reloads and
                // redraws the grid.
                String[] userCodes = data.getStringArrayExtra(BravivioChatGroupUsersActivity.RESULT_USER_CODE);
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("移除好友中，请稍后……");
                progressDialog.show();
                ERequestHelper.removeGroupUsers(groupCode, userCodes, new SimpleHttpCallBack() {
                    @Override
                    public void onCallBack(boolean success, String message, Object data) {
                        super.onCallBack(success, message, data);
                        progressDialog.dismiss();
                        if (success) {
                            toast(message);
                            ERequestHelper.clearGroupDetailsCache(groupCode);
                            showDetails();
                        } else {
                            alert(message);
                        }
                    }
                });
            }
            if (requestCode == 3) {
                String filePath = data.getStringExtra(BravivioAlbumActivity.RESULT_SINGLE_IMAGES_PATH);
                // The picked image goes straight to the crop screen, whose result comes back here
                // as request 4.
                getActivity(BravivioCropImageActivity.class)
                        .putExtra(BravivioCropImageActivity.EXTRA_IMAGE_PATH, filePath)
                        .startActivityForResult(4);
            } else if (requestCode == 4) {
                final String groupHeadImg = data.getStringExtra(BravivioCropImageActivity.RESULT_IMAGE_PATH);
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("请稍后……");
                progressDialog.show();
                // Only the image argument is set, so this call changes the group head alone.
                ERequestHelper.updateGroup(groupCode, new File(groupHeadImg), null, null, new SimpleHttpCallBack() {
                    @Override
                    public void onCallBack(boolean success, String message, Object data) {
                        super.onCallBack(success, message, data);
                        progressDialog.dismiss();
                        if (success) {
                            GlideApp.with(context.getApplicationContext()).load("file://" + groupHeadImg).into(imgHead);
                            toast(message);
                            ERequestHelper.clearTargetsCache();
                            EventBus.getDefault().post("action_refresh_conversation");
                        } else {
                            DialogUtils.alert(context, "系统提醒", message);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.android_base_switchTop) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupCode);
            if (conversation != null) {
                if (isChecked) {
                    // The "TOP" prefix is what initValue checks; unpinning writes an empty string.
                    // The conversation list refresh is posted only when a local conversation
                    // exists.
                    conversation.setExtField("TOP" + System.currentTimeMillis());
                } else {
                    conversation.setExtField("");
                }
                EventBus.getDefault().post("action_refresh_conversation");
            }
        } else if (buttonView.getId() == R.id.android_base_switchNotice) {
            // The value is stored under the same key initValue reads, and the refresh is posted
            // even though nothing goes to the server.
            BaseAppUtils.setCacheValue(groupCode + "Notice", isChecked);
            EventBus.getDefault().post("action_refresh_conversation");
        } else if (buttonView.getId() == R.id.android_base_switchGroupNickName) {
            BaseAppUtils.setCacheValue(groupCode + "NickName", isChecked);
            // Posts a chat refresh rather than a conversation refresh, unlike the other switches.
            EventBus.getDefault().post("action_refresh_chat");
        } else if (buttonView.getId() == R.id.android_base_switchAllMute) {
            // The all-mute flag is cached under the group code plus "AllMute", and the server gets
            // 1 for on and 0 for off. When the server refuses, the switch and the cache go back
            // without sending again, and its message is shown.
            BaseAppUtils.setCacheValue(groupCode + "AllMute", isChecked);
            ERequestHelper.updateGroup(groupCode, null, null, null, isChecked ? 1 : 0, new SimpleHttpCallBack() {
                @Override
                public void onCallBack(boolean success, String message, Object data) {
                    super.onCallBack(success, message, data);
                    if (!success) {
                        BaseAppUtils.setCacheValue(groupCode + "AllMute", !isChecked);
                        switchAllMute.setOnCheckedChangeListener(null);
                        switchAllMute.setChecked(!isChecked);
                        switchAllMute.setOnCheckedChangeListener(BravivioChatGroupInfoActivity.this);
                        toast(message);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (groupEntity == null) {
            return;
        }
        if (v.getId() == R.id.android_base_del_flItem && (groupEntity.isOwner() || groupEntity.isAdmin())) {
            // The chosen members come back in onActivityResult under request code 1. The picker
            // gets the group code and the role array {2} as its read-only role extra.
            getActivity(BravivioChatGroupUsersActivity.class)
                    .putExtra("EXTRA_TITLE", "选择需要移除的成员")
                    .putExtra(BravivioChatGroupUsersActivity.EXTRA_CHECK, true)
                    .putExtra(BravivioChatGroupUsersActivity.EXTRA_GROUP_CODE, groupCode)
                    .putExtra(BravivioChatGroupUsersActivity.EXTRA_READ_ONLY_ROLE, new int[]{2})
                    .startActivityForResult(1);

        } else if (v.getId() == R.id.android_base_add_flItem) {
            // The select-contact screen gets this group's code. Its checked user codes come back
            // through onDefaultEvent under that screen's simple class name.
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_CGROUP_CODE", groupCode);
            bundle.putString("EXTRA_TITLE", "选择好友");
            AIntent.startSelectContact(context, bundle);
        } else if (v.getId() == R.id.android_base_llhead && groupEntity.isOwner()) {
            // Only the owner can change the head: album limited to one image, request code 3.
            getActivity(BravivioAlbumActivity.class)
                    .putExtra(BravivioAlbumActivity.EXTRA_MAX_SELECT, 1)
                    .startActivityForResult(3);
        } else if (v.getId() == R.id.android_base_llDetails) {
            // The announcement editor is editable only for the owner; others get a read-only view
            // of the current text. An edited text comes back through onDefaultEvent under the
            // editor's simple class name.
            Intent intent = new Intent(context, BravivioTextEditorActivity.class);
            intent.putExtra("EXTRA_HINT", "请输入群公告……");
            if (groupEntity.isOwner()) {
                intent.putExtra("EXTRA_TITLE", "发布群公告");
            } else {
                intent.putExtra("EXTRA_TITLE", "查看群公告");
            }
            intent.putExtra("EXTRA_EDIT", groupEntity.isOwner());
            intent.putExtra("EXTRA_DEFAULT_VALUE", groupEntity.getCgroupDetails());
            startActivity(intent);
        } else if (v.getId() == R.id.android_base_llName && groupEntity.isOwner()) {
            // Owner-only rename. The 8 is passed through to DialogUtils.prompt as given.
            DialogUtils.prompt(context, "群组名称", "请输入群名称", 8, new DialogUtils.OnPromptCallBack() {
                @Override
                public void promptResult(boolean ok, final String result) {
                    if (ok) { //修改群名称

                        final ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("请稍后……");
                        progressDialog.show();

                        ERequestHelper.updateGroup(groupCode, null, result, null, new SimpleHttpCallBack() {
                            @Override
                            public void onCallBack(boolean success, String message, Object data) {
                                super.onCallBack(success, message, data);
                                progressDialog.dismiss();
                                if (success) {
                                    // On success the title becomes the bare new name, without the
                                    // member count initValue adds. Three refresh events are posted
                                    // so other lists drop the old name.
                                    tvName.setText(result);
                                    setTitle(result);
                                    toast(message);
                                    ERequestHelper.clearTargetsCache();
                                    EventBus.getDefault().post("action_refresh_group");
                                    EventBus.getDefault().post("ACTION_REFRESH_AND_TARGET");
                                    EventBus.getDefault().post("action_refresh_conversation");
                                } else {
                                    DialogUtils.alert(context, "系统提醒", message);
                                }
                            }
                        });
                    }
                }
            });
        } else if (v.getId() == R.id.android_base_llTop) {
            // Row taps flip the switch, which in turn calls onCheckedChanged, so the row and the
            // switch share one code path.
            switchTop.setChecked(!switchTop.isChecked());
        } else if (v.getId() == R.id.android_base_llNotice) {
            switchNotice.setChecked(!switchNotice.isChecked());
        } else if (v.getId() == R.id.android_base_llGroupNickName) {
            switchGroupNickName.setChecked(!switchGroupNickName.isChecked());
        } else if (v.getId() == R.id.android_base_llAllMute) {
            switchAllMute.setChecked(!switchAllMute.isChecked());
        } else if (v.getId() == R.id.android_base_llClear) {
            DialogUtils.confirm(context, "系统提醒", "您确定清除当前所有聊天记录吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears only the local copy of the messages, and only when a local
                    // conversation exists. The success toast shows either way.
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupCode);
                    if (conversation != null) {
                        conversation.clearAllMessages();
                    }
                    toast("清除成功！");
                }
            });
        } else if (v.getId() == R.id.android_base_llAdmins) {
            getActivity(BravivioChatGroupAdminsActivity.class)
                    .putExtra(BravivioChatGroupAdminsActivity.EXTRA_GROUP_CODE, groupCode).startActivity();
        } else if (v.getId() == R.id.android_base_llMute) {
            getActivity(BravivioChatGroupMuteActivity.class)
                    .putExtra(BravivioChatGroupMuteActivity.EXTRA_GROUP_CODE, groupCode).startActivity();
        } else if (v.getId() == R.id.android_base_llComplain) {
            // With no complaint URL set, the in-app complaint screen opens for this conversation;
            // otherwise that URL opens in the browser.
            if (StringUtils.isEmpty(ERequestHelper.complainUrl)) {
                Bundle bundle = new Bundle();
                bundle.putString(AConstant.BravivioComplainChatActivity.EXTRA_CONVERSATION_ID.name(), groupCode);
                AIntent.startComplainChat(context, bundle);
            } else {
                AIntent.startBrowser(context, ERequestHelper.complainUrl);
            }
        } else if (v.getId() == R.id.android_base_delete) {
            deleteExit();
        } else if (v.getId() == R.id.android_base_more) {
            getActivity(BravivioChatGroupUsersActivity.class).putExtra("EXTRA_TITLE", "群成员")
                    .putExtra(BravivioChatGroupUsersActivity.EXTRA_GROUP_CODE, groupCode)
                    .startActivity();
        } else if (v.getId() == R.id.android_base_llMoreDetails) {
            AIntent.startGroupDetails(context, groupCode);
        } else if (v.getId() == R.id.android_base_llGNickName) {
            // Sets the current user's nickname in this group. On success the nickname row updates
            // without a full reload.
            DialogUtils.prompt(context, "我的群昵称", "请输入您的昵称", new DialogUtils.OnPromptCallBack() {
                @Override
                public void promptResult(boolean ok, final String result) {
                    if (ok) {
                        final ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("请稍后……");
                        progressDialog.show();
                        ERequestHelper.updateUserGNickName(result, groupCode, new SimpleHttpCallBack() {
                            @Override
                            public void onCallBack(boolean success, String message, Object data) {
                                super.onCallBack(success, message, data);
                                progressDialog.dismiss();
                                if (success) {
                                    ERequestHelper.clearTargetsCache();
                                    tvGNickName.setText(result);
                                    toast(message);
                                    EventBus.getDefault().post("ACTION_REFRESH_AND_TARGET");
                                } else {
                                    DialogUtils.alert(context, "系统提醒", message);
                                }
                            }
                        });
                    }
                }
            });
        } else if (v.getId() == R.id.android_base_llQRCode) {
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_TITLE", "查看群二维码");
            bundle.putString(AConstant.BravivioShowQRCodeActivity.EXTRA_QR_TITLE.name(), groupEntity.getCgroupName());
            bundle.putString(AConstant.BravivioShowQRCodeActivity.EXTRA_QR_SUBTITLE.name(), "用" + getApplicationName() + "软件，扫一扫加入本群");
            bundle.putString(AConstant.BravivioShowQRCodeActivity.EXTRA_QR_LOGO.name(), groupEntity.getCgroupImageUrl());
            // The QR code content is built from the group-join scheme and this group's code. The
            // name, head image and app name are passed as title, logo and subtitle.
            String content = BaseAppScheme.buildSchemeContent("bravivio://bravivio.join.chat.group/", groupCode);
            AIntent.startShowQRCode(context, content, bundle);
        } else if (v.getId() == R.id.android_base_llChatBg) {
            BravivioPopupMenu.newInstance(context)
                    .setTitle("设置聊天背景")
                    .setLineColor(Color.parseColor("#cccccc"))
                    .addItem("重置当前聊天背景", new OnBravivioMenuClick() {
                        @Override
                        public void onClick(BravivioMenuItem menuItem, View view) {
                            // Resetting deletes the same cache key that the SetChatBg branch of
                            // onDefaultEvent writes, the group code plus "ChatBg".
                            AppCacheHelper.deleteCache(groupCode + "ChatBg");
                            toast("聊天背景重置成功！");
                            EventBus.getDefault().post("ACTION_REFRESH_CHAT_BG");
                        }
                    })
                    .addItem("从相册中选择图片", new OnBravivioMenuClick() {
                        @Override
                        public void onClick(BravivioMenuItem menuItem, View view) {
                            Bundle bundle = new Bundle();
                            // EXTRA_DO_ACTION "SetChatBg" is the screen name that onDefaultEvent
                            // matches to store the picked image.
                            bundle.putInt(AConstant.BravivioAlbumActivity.EXTRA_MAX_SELECT.name(), 1);
                            bundle.putString("EXTRA_DO_ACTION", "SetChatBg");
                            AIntent.startAlbum(context, bundle);
                        }
                    })
                    .showFromCenterMask();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_base_easemob_activity_chat_group_details);
        isEvent = true;
        if (getIntent().getExtras() != null) {
            groupCode = getIntent().getStringExtra(EXTRA_GROUP_CODE);
        }
        setTitle("群组详情");
        initView();
        showDetails();
    }

    @Override
    public void onDefaultEvent(String screenName, Intent intent) {
        super.onDefaultEvent(screenName, intent);
        if (screenName.equals(BravivioTextEditorActivity.class.getSimpleName())) { //发布群公告

            final String content = intent.getStringExtra("RESULT_CONTENT");

            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("请稍后……");
            progressDialog.show();

            // Only the announcement argument is set. On success the raw text is shown, where
            // initValue shows it through EConfig.formatTextContent.
            ERequestHelper.updateGroup(groupCode, null, null, content, new SimpleHttpCallBack() {
                @Override
                public void onCallBack(boolean success, String message, Object data) {
                    super.onCallBack(success, message, data);
                    progressDialog.dismiss();
                    if (success) {
                        tvDetails.setText(content);
                        Map<String, Object> ext = new HashMap<>();
                        ext.put("tipChat", true);
                        // The announcement is also sent as a group text message prefixed with the
                        // announcement label, with ext tipChat set to true.
                        EMessage.sendTextMessage(EMMessage.ChatType.GroupChat, groupCode, "群公告：\n\n" + content, ext);
                        toast(message);
                    } else {
                        DialogUtils.alert(context, "系统提醒", message);
                    }
                }
            });

        } else if (screenName.equals(BravivioSelectContactActivity.class.getSimpleName())) {

            String[] userCodes = intent.getStringArrayExtra(BravivioSelectContactActivity.RESULT_CHECKED_USER_CODE);

            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("添加到群组中，请稍后……");
            progressDialog.show();

            // A CHAT_JOIN_GROUP action message goes to the group for each selected user. They are
            // sent before, and apart from, the server request below, so they go out whatever that
            // request returns.
            for (String userCode : userCodes) {
                Map<String, Object> map = new HashMap<>();
                map.put("groupId", groupCode);
                EMessage.sendActionMessage(EMMessage.ChatType.GroupChat, "CHAT_JOIN_GROUP", userCode, map);
            }

            final SimpleHttpCallBack callBack = new SimpleHttpCallBack() {
                @Override
                public void onCallBack(boolean success, String message, Object data) {
                    super.onCallBack(success, message, data);
                    progressDialog.dismiss();
                    if (success) {
                        toast(message);
                        ERequestHelper.clearGroupDetailsCache(groupCode);
                        showDetails();
                    } else {
                        alert(message);
                    }
                }
            };
            // Cancelling the dialog cancels the add request. On success the group details cache is
            // cleared and the screen reloaded so the new members appear.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callBack.cancelRequest();
                }
            });
            ERequestHelper.addGroupUsers(groupCode, userCodes, callBack);

        } else if (screenName.equals("SetChatBg")) {
            String filePath = intent.getStringExtra(AConstant.BravivioAlbumActivity.RESULT_SINGLE_IMAGES_PATH.name());
            // Stored in the "ChatBg" cache group under the group code plus "ChatBg", the key the
            // reset menu item deletes.
            AppCacheHelper.setCache("ChatBg", groupCode + "ChatBg", filePath);
            toast("聊天背景设置成功！");
            EventBus.getDefault().post("ACTION_REFRESH_CHAT_BG");
        }
    }

    /**
     * Fetches the group details and, on success, replaces groupEntity and redraws through
     * initValue. On failure the progress is hidden and the previous entity and screen stay as they
     * were, with no message.
     */
    public void showDetails() {
        showProgress("获得群组详情中，请稍后……");
        ERequestHelper.showGroupDetails(groupCode, new SimpleHttpCallBack<EChatGroupEntity>() {
            @Override
            public void onCallBackEntity(boolean success, String msg, EChatGroupEntity entity) {
                super.onCallBackEntity(success, msg, entity);
                hideProgress();
                if (success) {
                    groupEntity = entity;
                    initValue();
                }
            }
        });
    }
}
