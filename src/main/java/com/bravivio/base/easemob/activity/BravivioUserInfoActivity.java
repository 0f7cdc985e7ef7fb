/*
 * Profile screen logic that reads a user code from the launching intent, asks the server for that
 * user's details, and offers add, delete and message actions keyed by that code. The fetch runs
 * asynchronously from onCreate, so userEntity stays null until a successful reply arrives, and the
 * actions do not wait for it. Deleting goes through a confirm dialog, a progress dialog and a
 * server request. On success it clears the local conversation, posts the change on EventBus and
 * closes the screen once the user dismisses the result.
 */
package com.bravivio.base.easemob.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bravivio.android.base.AConstant;
import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.activity.BravivioBaseSlidingActivity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.utils.DialogUtils;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.base.easemob.entity.EUserEntity;
import com.bravivio.base.easemob.server.ERequestHelper;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Base screen for another user's profile. userCode and userEntity are read by the actions below;
 * deleteContact names the user by nickname once userEntity has loaded, else by user code.
 */
public abstract class BravivioUserInfoActivity extends BravivioBaseSlidingActivity {

    /**
     * 用户编码
     */
    private String userCode;

    /**
     * 用户实体
     */
    private EUserEntity userEntity;

    /**
     * 用户编码取自启动意图，用户实体从服务器读取
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is absent userCode is null, and that null is sent as targetCode and used by
        // each action below.
        userCode = getIntent().getStringExtra(AConstant.BravivioChatContactActivity.EXTRA_USER_CODE.name());
        Map<String, Object> params = new HashMap<>();
        params.put("targetCode", userCode);
        // The reply comes back as an EUserEntity. A failed call leaves userEntity as it was, so
        // the delete prompt keeps showing the raw code.
        OKHttpUtils.getInstance().post(ERequestHelper.mainUrl + "chat/user/showUser", params, new SimpleHttpCallBack<EUserEntity>() {
            @Override
            public void onCallBackEntity(boolean success, String message, EUserEntity data) {
                super.onCallBackEntity(success, message, data);
                if (success) {
                    userEntity = data;
                }
            }
        });
    }

    /**
     * 添加联系人
     */
    public void addContact() {
        AIntent.startDoAddContact(context, userCode);
    }

    /**
     * 删除联系人
     */
    public void deleteContact() {
        // The server request is only made from the listener passed to confirm, so nothing is
        // deleted until the dialog reports a click.
        DialogUtils.confirm(context, "删除联系人", "将联系人" + (userEntity == null ? userCode : userEntity.getUserNickName()) + "删除，将同时删除与该联系人的聊天记录！", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declared final so the inner HTTP callback can dismiss it.
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("删除好友中，请稍后……");
                progressDialog.show();
                ERequestHelper.deleteContact(userCode, new SimpleHttpCallBack() {
                    @Override
                    public void onCallBack(boolean success, String message, Object data) {
                        super.onCallBack(success, message, data);
                        // Dismissed before branching, so the progress dialog closes on success and
                        // on failure alike.
                        progressDialog.dismiss();
                        if (success) {
                            // The true flag asks the chat SDK to drop the stored messages too,
                            // matching the warning in the prompt.
                            EMClient.getInstance().chatManager().deleteConversation(userCode, true);
                            // The Intent is posted on EventBus, not broadcast through Android.
                            // Subscribers take Intent events and read the removed code from the
                            // "DELETE_CONTACT" extra.
                            Intent intent = new Intent("DELETE_CONTACT");
                            intent.putExtra("DELETE_CONTACT", userCode);
                            EventBus.getDefault().post(intent);
                            // A plain String event, so it reaches subscribers that accept String
                            // and compare the text.
                            EventBus.getDefault().post("action_refresh_conversation");
                            // The screen finishes only from this second dialog's listener, after
                            // the server message is shown.
                            DialogUtils.confirm(context, "系统提醒", message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        } else {
                            // On failure the screen stays open and only the server message is
                            // shown.
                            toast(message);
                        }
                    }
                });
            }
        });
    }

    /**
     * 发消息
     */
    public void sendMessage() {
        AIntent.startSingleChat(context, userCode);
    }

}
