/*
 * Robolectric tests of WelcomeActivity, the launch screen. It may show a privacy popup loaded from
 * AConfig's tip page, then take the last known location, refresh the saved user and start
 * UserMainActivity. Each test saves a user with an old nickname before launch, so the refresh
 * result is visible: id 1 comes back as "小商", and id 999 ends logged out. The @After method clears
 * the static tip page and map location so that they do not carry into the next test.
 */
package com.bravivio.shangyuan.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.bravivio.android.base.AConfig;
import com.bravivio.android.base.views.control.BravivioWebView;
import com.bravivio.shangyuan.*;
import com.bravivio.shangyuan.entity.UserEntity;
import com.bravivio.shangyuan.utils.AppUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** 启动页 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @After
    public void reset() {
        // The second test also calls this first, so it runs with no tip page.
        AConfig.setRequestPermissionsTipHtml(null);
        AppUtils.setMapLocation(null);
    }

    private static WelcomeActivity start(int savedUserId) {
        UserEntity user = new UserEntity();
        user.setUserId(savedUserId);
        user.setUserNickName("旧昵称");
        SYApplication.setUser(user);
        // The user is saved before the activity is built, so the launch refresh sees it.
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Clicks a button of the latest AlertDialog, then lets the posted work run.
        TestUtils.idle();
    }

    @Test
    public void privacyPopupThenAgreeGoesThroughLocationAndUserRefreshToMain() {
        String tip = "file:///android_asset/pages/tip.html";
        AConfig.setRequestPermissionsTipHtml(tip);
        WelcomeActivity welcome = start(1);
        assertNull(welcome.getSupportActionBar());
        Dialog popup = ShadowDialog.getLatestDialog();
        WebView page = (WebView) ((BravivioWebView) popup.findViewById(R.id.android_base_bravivioWebView)).getView();
        assertEquals(tip, shadowOf(page).getLastLoadedUrl());
        welcome.onBackPressed();
        // Back is ignored while the privacy popup is open.
        assertFalse(welcome.isFinishing());
        popup.findViewById(R.id.android_base_btnCancel).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        // Cancel asks for confirmation, and the positive button returns to the still-open popup.
        // Cancel followed by the negative button closes the app.
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.android_base_btnCancel).performClick();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(welcome.isFinishing());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.86);
        // The simulated GPS fix is in place before the second launch, which reads it into
        // AppUtils.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        welcome = start(1);
        popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.android_base_btnOk).performClick();
        // Agreeing starts the main screen, finishes this one, stores the location and refreshes
        // the nickname.
        assertEquals(UserMainActivity.class.getName(), TestUtils.waitForStartedActivity(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertEquals(31.86, AppUtils.getMapLocation().getLatitude(), 1e-9);
        assertEquals("小商", SYApplication.getLoginUser().getUserNickName());
        // 同意过后不再弹出
        start(1);
        // The latest dialog is still the earlier popup, so this launch created no new dialog.
        assertSame(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutTipOrLocationAFailedRefreshLogsOut() {
        reset();
        WelcomeActivity welcome = start(999);
        // Without a tip page no dialog is created at all. The refresh for id 999 fails, the user
        // is cleared and no location is stored.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(UserMainActivity.class.getName(), TestUtils.waitForStartedActivity(welcome).getComponent().getClassName());
        assertNull(AppUtils.getMapLocation());
        assertNull(SYApplication.getLoginUser());
    }
}
