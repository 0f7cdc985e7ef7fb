/*
 * Checks start-up request parameters, server address selection and the stored login user against
 * the local server. send fires one request and returns the parameters the server recorded, so each
 * test reads what went over the wire; login runs the user-login call and waits for its callback.
 * The tests change process-wide state, such as security providers, saved config, the debug flag
 * and the logged-in user, and put it back in finally blocks or at the end.
 */
package com.bravivio.shangyuan;

import static org.junit.Assert.*;

import android.content.pm.ApplicationInfo;

import com.bravivio.android.base.entity.AppConfigEntity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.server.BaseRequest;
import com.bravivio.android.base.utils.MD5Encrypt;
import com.bravivio.shangyuan.entity.UserEntity;
import com.bravivio.shangyuan.server.ServerRequest;
import com.bravivio.stub.server.VideoAppServer;

import java.lang.reflect.Field;
import java.security.Provider;
import java.security.Security;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 应用启动、接口地址配置和登录用户 */
@RunWith(RobolectricTestRunner.class)
public class SYApplicationTest {

    /** 启动：请求带 mobile、client、userId=-1 和 RSA 128 字节分块的 token 头，token 为 null 时不带头 */
    @Test
    public void bootSendsParamsAndToken() {
        // The version URL is built on the configured main URL, which TestSYApplication points at
        // the local server.
        assertEquals(VideoAppServer.start() + "appshare/version?pkg=com.bravivio.shangyuan", BaseRequest.checkVersionUrl);
        Map<String, Object> params = send();
        assertEquals("true", params.get("mobile"));
        assertEquals("android", params.get("client"));
        assertEquals("-1", params.get("userId"));
        // The decoded token header is 128 bytes long.
        assertEquals(128, Base64.getDecoder().decode(VideoAppServer.lastToken).length);
        // 没有 RSA 加密时 getToken 为 null
        Provider[] providers = Security.getProviders();
        try {
            for (Provider provider : providers) {
                for (Provider.Service service : provider.getServices()) {
                    if (service.getType().equals("Cipher") && service.getAlgorithm().startsWith("RSA")) {
                        Security.removeProvider(provider.getName());
                        break;
                    }
                }
            }
            // With no RSA cipher the request is sent without the token header.
            send();
            assertNull(VideoAppServer.lastToken);
        } finally {
            for (int i = 0; i < providers.length; i++) {
                Security.insertProviderAt(providers[i], i + 1);
            }
        }
    }

    /** 可调试的应用里启用并保存的地址生效；停用或不可调试时用默认地址 */
    @Test
    public void serverAddressFromConfig() {
        // AppConfigEntity is one shared saved instance, so the finally block resets and saves it
        // before other tests read it.
        AppConfigEntity config = AppConfigEntity.getInstance();
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        String h5 = "http://127.0.0.1:9/pages/";
        try {
            config.setH5Url(h5);
            config.save();
            // The main URL set by TestSYApplication and the saved H5 URL are used while both are
            // enabled and the app is debuggable.
            assertEquals(VideoAppServer.start(), ServerRequest.getMainUrl());
            assertEquals(h5, ServerRequest.getHtmlRoot());
            config.setMainUrlEnable(false);
            config.setH5UrlEnable(false);
            assertDefaults();
            config.setMainUrlEnable(true);
            config.setH5UrlEnable(true);
            // Clears the flag on the live ApplicationInfo; without it the enabled addresses are
            // ignored as well.
            info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
            assertDefaults();
        } finally {
            info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            config.setMainUrlEnable(true);
            config.setH5Url(null);
            config.save();
        }
    }

    /** 登录：密码对时得到用户，错时得到服务端的提示；登录用户经保存的 JSON 恢复，请求参数随之变化 */
    @Test
    public void loginAndStoredUser() throws Exception {
        // Wrong password: index 1 holds the server's message.
        assertEquals("账号或密码错误！", login("000000")[1]);
        UserEntity user = (UserEntity) login("654321")[2];
        assertEquals("u10004", user.getUserCode());
        SYApplication.setUser(user);
        // Clears the private static in-memory user, so getLoginUser must rebuild the user from the
        // saved JSON.
        Field memory = SYApplication.class.getDeclaredField("user");
        memory.setAccessible(true);
        memory.set(null, null);
        assertEquals(4, SYApplication.getLoginUser().getUserId());
        // A restored user adds its id and code to requests; after setUser(null) requests fall back
        // to userId -1 and no userCode.
        Map<String, Object> params = send();
        assertEquals("4", params.get("userId"));
        assertEquals("u10004", params.get("userCode"));
        SYApplication.setUser(null);
        assertNull(SYApplication.getLoginUser());
        params = send();
        assertEquals("-1", params.get("userId"));
        assertNull(params.get("userCode"));
    }

    private static void assertDefaults() {
        assertEquals("http://203.0.113.10/video_app/", ServerRequest.getMainUrl());
        assertEquals("file:///android_asset/pages/", ServerRequest.getHtmlRoot());
    }

    /**
     * Posts a fixed phone number with the MD5 of the password and returns success, message and
     * data as indexes 0, 1 and 2.
     */
    private static Object[] login(String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", "13800000004");
        params.put("password", MD5Encrypt.MD5(password));
        final Object[] answer = new Object[3];
        ServerRequest.userLogin(params, new SimpleHttpCallBack<UserEntity>() {
            @Override
            public void onCallBackEntity(boolean success, String message, UserEntity data) {
                answer[1] = message;
                answer[2] = data;
                // Index 0 is what waitFor polls, and it is set after message and data.
                answer[0] = success;
            }
        });
        TestUtils.waitFor(() -> answer[0] != null);
        return answer;
    }

    // 发一个请求，返回服务端收到的参数
    private static Map<String, Object> send() {
        // Cleared first so waitFor only accepts the parameters of this request.
        VideoAppServer.lastParams = null;
        // checkPraise with an empty callback only serves to make a request.
        ServerRequest.checkPraise(1, new SimpleHttpCallBack<Integer>());
        TestUtils.waitFor(() -> VideoAppServer.lastParams != null);
        return VideoAppServer.lastParams;
    }
}
