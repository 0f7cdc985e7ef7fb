/*
 * Collects the inputs for a new chat group and submits them with createChatGroup: a cropped
 * avatar, a name, a description, chosen members and an optional tag. The avatar comes from the
 * album picker, then the cropper. Both results arrive in onDefaultEvent, matched by activity class
 * name. Only the member picker result comes through onActivityResult. On success the code posts
 * "action_refresh_group" on EventBus and closes.
 */
package com.bravivio.base.easemob.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivio.android.base.AConstant;
import com.bravivio.android.base.activity.BravivioBaseSlidingActivity;
import com.bravivio.android.base.activity.image.BravivioAlbumActivity;
import com.bravivio.android.base.activity.image.BravivioCropImageActivity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.extend.glide.GlideApp;
import com.bravivio.android.base.utils.EditUtils;
import com.bravivio.base.easemob.R;
import com.bravivio.base.easemob.entity.EChatGroupEntity;
import com.bravivio.base.easemob.server.ERequestHelper;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class BravivioChatGroupCreateActivity extends BravivioBaseSlidingActivity {
    public static final int REQUEST_ALBUM = 1;
    public static final int REQUEST_CROP_IMAGE = 2;
    /**
     * Only REQUEST_SELECT_USER is checked in onActivityResult; album and crop results are handled
     * in onDefaultEvent.
     */
    public static final int REQUEST_SELECT_USER = 3;

    private ImageView imgHead;
    private TextView tvCheckUser;
    /**
     * Local file path of the cropped avatar. Submitting is blocked while this is empty.
     */
    private String groupHeadImg;
    /**
     * Optional tag from the intent; it stays null when the caller gives none.
     */
    private String groupTag;
    /**
     * Starts as an empty array, so the contact picker and createChatGroup get an array even before
     * members are chosen.
     */
    private String[] checkedUser = new String[]{};


    public void initView() {
        imgHead = getView(R.id.android_base_imgHead);
        tvCheckUser = getView(R.id.android_base_tvCheckUser);
        findViewById(R.id.android_base_llhead).setOnClickListener(this);
        findViewById(R.id.android_base_llusers).setOnClickListener(this);
        findViewById(R.id.android_base_ok).setOnClickListener(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_USER) {
            // Replaces the whole selection with the picker's result. The names are shown
            // comma-joined, for example "Amy,Bob".
            checkedUser = data.getStringArrayExtra(BravivioSelectContactActivity.RESULT_CHECKED_USER_CODE);
            String[] usernames = data.getStringArrayExtra(BravivioSelectContactActivity.RESULT_CHECKED_USER_NAME);
            tvCheckUser.setText(StringUtils.join(usernames, ","));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.android_base_llhead) {
            getActivity(BravivioAlbumActivity.class)
                    .putExtra(BravivioAlbumActivity.EXTRA_MAX_SELECT, 1)
                    .startActivityForResult(REQUEST_ALBUM);
        } else if (v.getId() == R.id.android_base_llusers) {
            // The current codes are passed in so the picker opens with them already checked.
            getActivity(BravivioSelectContactActivity.class)
                    .putExtra(BravivioSelectContactActivity.EXTRA_CHECKED, checkedUser)
                    .startActivityForResult(REQUEST_SELECT_USER);
        } else if (v.getId() == R.id.android_base_ok) {
            // Checks run in this order: avatar, name, description. The first one that fails shows
            // its prompt and stops the submit.
            if (StringUtils.isEmpty(groupHeadImg)) {
                // This call has no view to check; only its prompt is used, and its return value is
                // ignored.
                EditUtils.checkNull(null, "请选择群头像！", context);
                return;
            }
            Object name = EditUtils.checkNull(findViewById(R.id.android_base_etName), "请输入群名称！", context);
            if (name == null) {
                return;
            }
            Object details = EditUtils.checkNull(findViewById(R.id.android_base_etDetails), "请输入群介绍！", context);
            if (details == null) {
                return;
            }
            // This screen makes its own ProgressDialog; cancelling it cancels the create request.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在创建中，请稍后……");
            progressDialog.show();
            final SimpleHttpCallBack<EChatGroupEntity> httpCallBack = new SimpleHttpCallBack<EChatGroupEntity>() {
                @Override
                public void onCallBackEntity(boolean isSuccess, String message, EChatGroupEntity data) {
                    super.onCallBackEntity(isSuccess, message, data);
                    progressDialog.dismiss();
                    if (isSuccess) {
                        EventBus.getDefault().post("action_refresh_group");
                        finish();
                    }
                    // The server message is toasted on both success and failure. After success the
                    // activity has already called finish.
                    toast(message);
                }
            };
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    httpCallBack.cancelRequest();
                }
            });
            ERequestHelper.createChatGroup(new File(groupHeadImg),
                    name.toString(), details.toString(), checkedUser, groupTag, httpCallBack);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_base_easemob_activity_chat_group_create);
        getSupportActionBar().setTitle("创建群组");
        // Set before the screen is built; album and crop results reach this screen through
        // onDefaultEvent.
        isEvent = true;
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(AConstant.BravivioChatGroupCreateActivity.EXTRA_TAG.name())) {
                groupTag = getIntent().getStringExtra(AConstant.BravivioChatGroupCreateActivity.EXTRA_TAG.name());
            }
        }
        initView();
    }

    @Override
    public void onDefaultEvent(String name, Intent data) {
        super.onDefaultEvent(name, data);
        // Album result: its single image path goes straight to the cropper with
        // REQUEST_CROP_IMAGE.
        if (name.equals(BravivioAlbumActivity.class.getSimpleName())) {
            String imagePath = data.getStringExtra(BravivioAlbumActivity.RESULT_SINGLE_IMAGES_PATH);
            getActivity(BravivioCropImageActivity.class)
                    .putExtra(BravivioCropImageActivity.EXTRA_IMAGE_PATH, imagePath)
                    .startActivityForResult(REQUEST_CROP_IMAGE);
        } else if (name.equals(BravivioCropImageActivity.class.getSimpleName())) {
            groupHeadImg = data.getStringExtra(BravivioCropImageActivity.RESULT_IMAGE_PATH);
            GlideApp.with(context.getApplicationContext()).load("file://" + groupHeadImg).into(imgHead);
        }
    }
}
