/*
 * Drives the create-group screen through its checks in order: head image, then name, then
 * introduction. Members are picked last. It reuses the Screens rule and static helpers from
 * BravivioChatGroupInfoActivityTest. One submit is cancelled through its progress dialog to show
 * that nothing happens after cancelling. A second submit then creates the group and posts the
 * refresh event.
 */
package com.bravivio.base.easemob.activity;

import static com.bravivio.base.easemob.activity.BravivioChatGroupInfoActivityTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivio.android.base.activity.image.BravivioAlbumActivity;
import com.bravivio.base.easemob.R;
import com.bravivio.shangyuan.TestUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 创建群组
 */
@RunWith(RobolectricTestRunner.class)
public class BravivioChatGroupCreateActivityTest {

    /**
     * Registers for EventBus events before the test and destroys every activity it started
     * afterwards.
     */
    @Rule
    public final Screens screens = new Screens();

    @Test
    public void createsGroupFromHeadNameIntroAndMembers() throws Exception {
        // No functions are passed, so login initializes EConfig with an empty feature list.
        login("u10001");
        Activity create = screens.start(new Intent(RuntimeEnvironment.getApplication(), BravivioChatGroupCreateActivity.class));
        View ok = create.findViewById(R.id.android_base_ok);
        ok.performClick();
        // All fields are empty, and the head image is checked first, so this toast comes before
        // any name error.
        assertEquals("请选择群头像！", ShadowToast.getTextOfLatestToast());

        // 相册交回图片，裁剪后成为群头像
        click(create, R.id.android_base_llhead);
        // Starts the album screen the head row launched. Its pick result arrives below as an
        // EventBus Intent carrying the image path.
        screens.next(create);
        File image = new File(create.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 40×30 PNG is written so the path in the event points at a real image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EventBus.getDefault().post(new Intent("BravivioAlbumActivity").putExtra(BravivioAlbumActivity.RESULT_SINGLE_IMAGES_PATH, image.getPath()));
        // The next screen is the crop step. Pressing its OK button makes the cropped image the
        // group head.
        click(screens.next(create), R.id.android_base_btnOk);

        ok.performClick();
        assertEquals("请输入群名称！", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.android_base_etName)).setText("周末爬山群");
        ok.performClick();
        assertEquals("请输入群介绍！", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.android_base_etDetails)).setText("周六出发");

        click(create, R.id.android_base_llusers);
        // The member picker is opened for a result. One row is ticked and the result handed back,
        // which fills tvCheckUser.
        screens.pick(create, select -> row(select, "合肥小厨").performClick());
        assertEquals("合肥小厨", ((TextView) create.findViewById(R.id.android_base_tvCheckUser)).getText().toString());

        // 取消进度框即取消请求：其后的请求答复了，界面仍在，也没发刷新事件
        ok.performClick();
        ShadowDialog.getLatestDialog().cancel();
        // Blocks until another create request is answered. This gives the cancelled request time
        // to come back before the check below.
        newGroup();
        assertFalse(create.isFinishing() || screens.events.contains("action_refresh_group"));
        ok.performClick();
        // The screen closes only after the server reply, so the test polls instead of asserting at
        // once.
        TestUtils.waitFor(create::isFinishing);
        assertEquals("创建成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(screens.events.contains("action_refresh_group"));
    }
}
