/*
 * Robolectric tests that drive LoginActivity through its real views and check where the user ends
 * up. The helpers do three things: read the message of the latest dialog, read the last URL loaded
 * into a BravivioWebView, and turn a started Intent into either a class name or a page URL.
 * UserMainActivityTest reuses these helpers. The tests share static state: the logged-in user in
 * SYApplication, the chat client and LConfig.mWxApi. The WeChat test swaps LConfig.mWxApi and must
 * put it back in finally.
 */
package com.bravivio.shangyuan.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.*;

import com.bravivio.android.base.activity.*;
import com.bravivio.android.base.views.control.BravivioWebView;
import com.bravivio.base.link.LConfig;
import com.bravivio.shangyuan.*;
import com.bravivio.shangyuan.server.ServerRequest;
import com.bravivio.shangyuan.wxapi.WXEntryActivity;
import com.hyphenate.chat.EMClient;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** 登录页 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Reads android.R.id.message of the most recently created dialog. It fails with a
     * NullPointerException when no dialog has been shown yet.
     */
    static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Unwraps the BravivioWebView at R.id.webView to its platform WebView and asks its Robolectric
     * shadow for the last loadUrl argument.
     */
    static String webUrl(Activity activity) {
        return shadowOf((WebView) ((BravivioWebView) activity.findViewById(R.id.webView)).getView()).getLastLoadedUrl();
    }

    /**
     * An explicit Intent yields its class name and an implicit one yields its EXTRA_URL, so tests
     * compare screens by class and browser pages by URL.
     */
    static String target(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getStringExtra(BravivioBrowserActivity.EXTRA_URL);
    }

    /**
     * The start happens asynchronously, so TestUtils waits for it before mapping the Intent.
     */
    private static String next(Activity activity) {
        return target(TestUtils.waitForStartedActivity(activity));
    }

    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Both fields are filled before the click, because the login click reads them.
     */
    private static void login(LoginActivity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.etPhone)).setText(phone);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.tvLogin).performClick();
    }

    @Test
    public void loginChecksInputThenLogsInAndReloadsUserPage() {
        // The main screen is built first so that it is alive when the successful login reloads its
        // user page; it is destroyed at the end.
        ActivityController<UserMainActivity> main = Robolectric.buildActivity(UserMainActivity.class).setup();
        LoginActivity login = open();
        login(login, "13800000001", "123456");
        // The agreement checkbox starts unchecked, so even valid input only produces this alert.
        assertEquals("请您先阅读并同意《用户协议及隐私政策》！", alertText());
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        // A phone of one space counts as empty, per the toast asserted next.
        login(login, " ", "");
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        login(login, "13800000001", "");
        assertEquals("请输入登录密码！", ShadowToast.getTextOfLatestToast());
        login(login, "13800000001", "654321");
        // The wrong-password reply comes back from the server asynchronously, so the check polls
        // until the alert appears.
        TestUtils.waitFor(() -> "账号或密码错误！".equals(alertText()));
        login(login, "13800000001", "123456");
        assertEquals(UserMainActivity.class.getName(), next(login));
        // A successful login starts UserMainActivity, finishes the login screen, sets both the
        // chat user and the app user to u10001, and reloads the main page with a "?t=" suffix.
        assertTrue(login.isFinishing());
        assertEquals("u10001", EMClient.getInstance().getCurrentUser());
        assertEquals("u10001", SYApplication.getLoginUser().getUserCode());
        assertTrue(webUrl(main.get()).startsWith(ServerRequest.userUrl() + "?t="));
        main.destroy();
    }

    @Test
    public void wxLoginThroughWXEntryActivity() {
        LoginActivity login = open();
        // 没有微信：静默结束
        TestUtils.tap(login.getWindow().getDecorView(), "微信");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog was created for the attempt but is no longer showing.
        assertTrue(progress instanceof ProgressDialog && !progress.isShowing());
        // 装有微信时 sendReq 返回 true
        IWXAPI sdk = LConfig.mWxApi;
        List<Object> sent = new ArrayList<>();
        // List.add returns true, so the proxy records each SendAuth request and reports success;
        // every other call goes on to the saved SDK.
        LConfig.mWxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (p, m, a) -> m.getName().equals("sendReq") ? sent.add(a[0]) : m.invoke(sdk, a));
        try {
            TestUtils.tap(login.getWindow().getDecorView(), "微信");
            assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
            // SDK 拒绝非微信的意图；结果像 SDK 那样交给 onResp
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            assertTrue(entry.isFinishing());
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = "wx_code_3";
            entry.onResp(resp);
            // The code "wx_code_3" leads to the registration page for 3 and leaves nobody logged
            // in. "wx_code_1" then logs in as u10001.
            assertEquals(ServerRequest.registerUserUrl(3), next(login));
            assertNull(SYApplication.getLoginUser());
            // A new tap starts a fresh request before the second response is delivered.
            TestUtils.tap(login.getWindow().getDecorView(), "微信");
            resp.code = "wx_code_1";
            entry.onResp(resp);
            assertEquals(UserMainActivity.class.getName(), next(login));
            assertEquals("u10001", SYApplication.getLoginUser().getUserCode());
        } finally {
            LConfig.mWxApi = sdk;
        }
    }

    @Test
    public void linksOpenPagesAndDoubleTapOpensAppConfig() {
        LoginActivity login = open();
        TextView info = login.findViewById(R.id.tvInfo);
        // Clicks every clickable span in the agreement text; this opens the two privacy pages.
        for (ClickableSpan span : ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class)) {
            span.onClick(info);
        }
        login.findViewById(R.id.tvResetPwd).performClick();
        login.findViewById(R.id.tvRegister).performClick();
        // 后打开的先取出
        for (String url : new String[]{ServerRequest.registerUserUrl(), ServerRequest.resetPwdUrl(), ServerRequest.privacyUrl(), ServerRequest.userPrivacyUrl()}) {
            Intent intent = shadowOf(login).getNextStartedActivity();
            assertEquals(url, target(intent));
            // None of these Intents names a class, so each one is resolved through the manifest,
            // and it must land on BrowserActivity.
            assertEquals(BrowserActivity.class.getName(), login.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        login.findViewById(R.id.bravivioTabBar).performClick();
        // The first tap on the tab bar opens nothing; only the second tap of the pair starts the
        // config screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.bravivioTabBar).performClick();
        BravivioAppConfigActivity config = Robolectric.buildActivity(BravivioAppConfigActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // 改为没有服务的地址
        ((TextView) config.findViewById(R.id.android_base_etMainUrl)).setText("http://127.0.0.1:1/video_app/");
        // After this is saved, the next login goes to a port with no listener and ends in the
        // network-failure alert.
        config.findViewById(R.id.android_base_btnSave).performClick();
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login(login, "13800000001", "123456");
        TestUtils.waitFor(() -> "网络连接失败！".equals(alertText()));
    }
}
