/*
 * Sets up the app process and the shared state other modules read. onCreate registers fixed
 * request parameters, module endpoint URLs and listeners, and from then on each HTTP request gets
 * a token header built by getToken. getToken encrypts a per-call string with the embedded RSA
 * public key, chunk by chunk, and Base64-encodes the result. The logged-in user is kept in a
 * static field backed by shared preferences: setUser keeps the field, the stored JSON and the
 * userId/userCode request parameters in step, and getLoginUser fills the field lazily.
 */
package com.bravivio.shangyuan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.bravivio.android.base.AConfig;
import com.bravivio.android.base.AConstant;
import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.ARecord;
import com.bravivio.android.base.BaseApplication;
import com.bravivio.android.base.server.BaseRequest;
import com.bravivio.android.base.utils.BaseAppUtils;
import com.bravivio.android.base.utils.DensityUtils;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.base.easemob.EConfig;
import com.bravivio.base.easemob.EConstant;
import com.bravivio.base.easemob.server.ERequestHelper;
import com.bravivio.base.link.LConfig;
import com.bravivio.base.link.server.LRequestHelper;
import com.bravivio.base.map.MConfig;
import com.bravivio.base.push.PHConfig;
import com.bravivio.shangyuan.entity.UserEntity;
import com.bravivio.shangyuan.server.ServerRequest;
import com.danikula.videocache.HttpProxyCacheServer;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import okhttp3.Request;

import org.apache.commons.lang3.StringUtils;

/**
 * Registers itself in onCreate as both the intent listener and the push listener, so the two
 * override methods at the end run on callbacks from those modules.
 */
public class SYApplication extends BaseApplication implements AIntent.OnIntentListener, PHConfig.OnPushListener {

    /**
     * Fixed prefix of every token payload built in getToken.
     */
    private static final String RELEASE = "YOUR_APP_SECRET";
    private static final String UserInfoKey = "UserInfo";
    /**
     * Cached login user; null means either not yet loaded or logged out, so getLoginUser rereads
     * preferences on every call while it stays null.
     */
    private static UserEntity user;


    public enum LoginType {
        用户端,
        商家端
    }


    /**
     * Keeps one proxy per application object, built on the first call and reused afterwards; the
     * cast requires the context to belong to this application class.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        SYApplication application = (SYApplication) context.getApplicationContext();
        HttpProxyCacheServer proxy = application.proxy;
        if (proxy == null) {
            application.proxy = application.newProxy();
            return application.proxy;
        } else {
            return proxy;
        }
    }

    private HttpProxyCacheServer proxy;

    /**
     * Cache files go to a Bravivio folder under the app's internal files directory, and every
     * proxied request carries the user-agent headers supplied by AConfig.
     */
    private HttpProxyCacheServer newProxy() {
        // The argument to maxCacheSize evaluates to 1,073,741,824 (1024^3), which still fits in an int.
        return new HttpProxyCacheServer.Builder(this)
                .headerInjector(new AConfig.UserAgentHeadersInjector())
                .maxCacheSize(1 * 1024 * 1024 * 1024)
                .cacheDirectory(new File(getFilesDir().getAbsolutePath() + "/Bravivio"))
                .build();
    }


    // 公钥
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDICftvonTAqMlBiZy9pX7Uae5e1EBM9VdHkxJS5S8rD0un8nF0ildgmcgHfwtLGllzYRoqiobhAinJsArz27mXhZtZTKFl95rtFb3NGi6tu/5Y+dkpbeSLckltsLNn2KdiCRXtp8x1TOW7sbQyUiRJXmfZjkLR6B7l1C0SNIrIkQIDAQAB";

    /**
     * 得到公钥
     *
     * @return 公钥
     */
    private static Key getPublicKey() {
        // The constant is Base64 text of an X.509 encoded RSA public key; any decoding or parsing
        // failure is printed and turns into a null key, and getToken then fails at cipher init and
        // returns null too.
        try {
            byte[] publicKey = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appended to each token payload so two tokens made in the same millisecond still differ, for
     * example ...1001 then ...1002.
     */
    public static final AtomicInteger atomicInteger = new AtomicInteger();

    public static String getToken() {
        try {
            // RSA encrypts only one block per doFinal call, so the loop below splits the payload
            // and concatenates the encrypted blocks.
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            Key publicKey = getPublicKey();
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] data = (RELEASE + "_android" + System.currentTimeMillis() + atomicInteger.incrementAndGet()).getBytes(Charset.forName("UTF-8"));

            int inputLen = data.length;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                // Chunks are at most 117 bytes; a 150-byte payload is encrypted as bytes 0–116 and
                // then 117–149, after which offSet becomes 234 and the loop ends.
                if (inputLen - offSet > 117) {
                    cache = cipher.doFinal(data, offSet, 117);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                outputStream.write(cache, 0, cache.length);
                i++;
                offSet = i * 117;
            }
            byte[] encryptedData = outputStream.toByteArray();
            outputStream.close();
            // Base64.DEFAULT wraps its output with line breaks, which are stripped so the value
            // fits in a single header.
            return Base64.encodeToString(encryptedData, Base64.DEFAULT).replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    // Not named getUser(): a static method of that name would clash with ContextWrapper.getUser().
    public static UserEntity getLoginUser() {
        // Only the first call after startup or logout reads preferences; later calls return the
        // cached field directly.
        if (user == null) {
            if (BaseAppUtils.memoryDataInfo.getString(UserInfoKey, null) != null) {
                setUser(JSON.parseObject(BaseAppUtils.memoryDataInfo.getString(UserInfoKey, null), UserEntity.class));
            } else {
                // With nothing stored this resets the request params to the logged-out values, and
                // user stays null.
                setUser(null);
            }
        }
        return user;
    }

    public static UserEntity setUser(final UserEntity userEntity) {
        // setUser is the single place that changes the user, so the cache, the saved JSON and the
        // request params stay in sync.
        final SharedPreferences.Editor edit = BaseAppUtils.memoryDataInfo.edit();
        user = userEntity;
        if (userEntity != null) {
            // These params are added to later requests, so the server sees the current user
            // without each caller passing it.
            OKHttpUtils.addFinalParams("userId", userEntity.getUserId());
            OKHttpUtils.addFinalParams("userCode", userEntity.getUserCode());
            edit.putString(UserInfoKey, JSON.toJSONString(userEntity));
        } else {
            // Logged-out requests send userId -1 rather than omitting it, while userCode is
            // dropped entirely.
            OKHttpUtils.addFinalParams("userId", -1);
            OKHttpUtils.removeFinalParams("userCode");
            edit.remove(UserInfoKey);
        }
        // apply writes asynchronously; the static field is already updated, so readers in this
        // process see the change at once.
        edit.apply();
        return user;
    }


    @Override
    public void onCreate() {
        // The base class setup runs first, before any of the configuration below.
        super.onCreate();
        // Crash reporting is initialised before the rest of setup, so failures later in onCreate
        // can be reported.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // Fixed params sent with every request to mark the client platform.
        OKHttpUtils.addFinalParams("mobile", true);
        OKHttpUtils.addFinalParams("client", "android");
        //设置检测版本更新的url
        BaseRequest.checkVersionUrl = ServerRequest.getMainUrl() + "appshare/version?pkg=" + getPackageName();
        AConfig.setSlideMaxTouchX(DensityUtils.dip2px(50));
        OKHttpUtils.setOnRequestListener(new OKHttpUtils.OnRequestListener() {
            @Override
            public void onBeforeRequest(Request.Builder builder) {
                // A new token is built for every request, so each carries its own timestamp and
                // counter value.
                final String token = getToken();
                // The header is added only when StringUtils.isNotEmpty accepts the token, so a null token from a
                // failed encryption is not sent this way.
                if (StringUtils.isNotEmpty(token)) {
                    builder.header("token", token);
                }
            }
        });


        // 消息模块
        ERequestHelper.showTargetsUrl = ServerRequest.getMainUrl() + "chat/user/showTargets";
        // 检测 当前用户 是否被禁言
        ERequestHelper.checkMuteUrl = ServerRequest.getMainUrl() + "chat/group/checkMute";
        // 发红包检测
        ERequestHelper.checkRedStateUrl = ServerRequest.getMainUrl() + "chat/red/check";
        // 获取未读消息数量
        ERequestHelper.countUnreadUrl = ServerRequest.getMainUrl() + "chat/contact/countUnread";
        // 收藏列表
        ERequestHelper.collectionUrl = ServerRequest.getMainUrl() + "chat/collection/list";
        // 删除收藏
        ERequestHelper.deleteCollectionUrl = ServerRequest.getMainUrl() + "chat/collection/delete";
        // 增加收藏
        ERequestHelper.addCollectionUrl = ServerRequest.getMainUrl() + "chat/collection/add";
        // 检测聊天对象
        ERequestHelper.checkTargetUrl = ServerRequest.getMainUrl() + "chat/user/checkTarget";
        // 上传文件
        ERequestHelper.uploadFileUrl = ServerRequest.getMainUrl() + "upload";

        // 获取微信授权
        LRequestHelper.checkWxAuthorUrl = ServerRequest.getMainUrl() + "wx/user/author";
        // 检测支付宝授权
        LRequestHelper.checkAliAuthorUrl = ServerRequest.getMainUrl() + "ali/user/author";
        // 获取支付宝授权信息
        LRequestHelper.checkAliAuthorInfoUrl = ServerRequest.getMainUrl() + "ali/user/authorInfo";
        // 消息配置
        EConfig.initConfig("YOUR_EASEMOB_APP_KEY", this, ServerRequest.getMainUrl(), EConstant.ChatFunctionEnum.置顶聊天);
        // 初始化地图组件
        MConfig.initConfig(this);
        // 拦截意图，替换为相应组件的意图
        AIntent.setOnIntentListener(this);

        // 配置推送
        PHConfig.initConfig(this);
        PHConfig.setOnPushListener(this);

        // 第三方平台配置
        LConfig.initConfig(this, ServerRequest.getMainUrl(), "YOUR_WX_APP_ID");

        ARecord.get().setAttr("RemoveChatPhone", true);
    }

    @Override
    public boolean onStartIntent(Intent intent) {
        // Null intents or ones without an action are never intercepted and return false.
        if (intent != null && intent.getAction() != null) {
            // Matching is by suffix of the action; such an intent is replaced by opening a browser
            // on the personal page for the user code passed in the extra, and true reports it as
            // handled.
            if (intent.getAction().endsWith("BravivioChatContactActivity")) {
                AIntent.startBrowser(this, "招聘人", ServerRequest.personalUrl(intent.getStringExtra(AConstant.BravivioChatContactActivity.EXTRA_USER_CODE.name())));
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean onPush(final Context context, Intent intent) {
        // Every push is reported as not handled here.
        return false;
    }
}
