/*
 * Signs a user in either with phone and password or through wxAuthor's authorization code, and in
 * both paths follows the server login with imLogin before the user is stored. On success the user
 * is saved in SYApplication, UserMainActivity is started, "LoginSuccess" is posted on EventBus and
 * this activity closes. Server and IM errors on the password path are shown as alerts. The login
 * button requires the agreement checkbox, whose label links to the agreement and privacy pages.
 */
package com.bravivio.shangyuan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.BaseApplication;
import com.bravivio.android.base.activity.BravivioBaseSlidingActivity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.extend.content.TouchableMovementMethod;
import com.bravivio.android.base.utils.BaseAppUtils;
import com.bravivio.android.base.utils.EditUtils;
import com.bravivio.android.base.utils.MD5Encrypt;
import com.bravivio.android.base.utils.ViewUtils;
import com.bravivio.base.easemob.EConfig;
import com.bravivio.base.link.BravivioLoginUtils;
import com.bravivio.base.link.listener.OnBravivioLoginListener;
import com.bravivio.shangyuan.R;
import com.bravivio.shangyuan.SYApplication;
import com.bravivio.shangyuan.entity.UserEntity;
import com.bravivio.shangyuan.server.ServerRequest;
import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BravivioBaseSlidingActivity {
    /**
     * Must be checked before the tvLogin click runs login().
     */
    private CheckBox checkbox;

    /**
     * Logs in to the IM service under the given username. Both outcomes are posted through
     * handler: success runs the caller's Runnable, and failure hides the progress and shows the
     * error. Progress reports are ignored.
     */
    private void imLogin(String username, final Runnable success) {
        EConfig.eUserLogin(username, "YOUR_IM_PASSWORD", new EMCallBack() {
            @Override
            public void onSuccess() {
                handler.post(success);
            }

            @Override
            public void onError(int code, final String error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        alert("社交登录失败",error);
                    }
                });

            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * Works in two stages: wxAuthor yields a code, and ServerRequest.wxLogin exchanges it for a
     * user. A user with no phone number on record is sent to the registration page with their user
     * id instead of being logged in. A failed authorization or a failed server call only hides the
     * progress.
     */
    private void wxLogin() {
        showProgress("发起微信授权中……");
        BravivioLoginUtils.wxAuthor(new OnBravivioLoginListener<String>() {
            @Override
            public void onLoginSuccess(String code) {
                hideProgress();
                showProgress("授权成功，微信登录中……");
                ServerRequest.wxLogin(code, new SimpleHttpCallBack<UserEntity>() {
                    @Override
                    public void onCallBackEntity(boolean isSuccess, String err, final UserEntity userEntity) {
                        super.onCallBackEntity(isSuccess, err, userEntity);
                        hideProgress();
                        if (isSuccess) {
                            if (StringUtils.isEmpty(userEntity.getUserPhone())) {
                                AIntent.startBrowser(context, ServerRequest.registerUserUrl(userEntity.getUserId()));
                            } else {
                                imLogin(userEntity.getUserCode(), new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        SYApplication.setUser(userEntity);
                                        getActivity(UserMainActivity.class).startActivity();
                                        EventBus.getDefault().post("LoginSuccess");
                                        finish();
                                        toast("登录成功！");
                                    }
                                });
                            }
                        }
                    }
                });
            }

            @Override
            public void onLoginFail(String err) {
                hideProgress();
            }
        });
    }

    /**
     * 登录
     */
    public void login() {
        final Object username = EditUtils.checkNull(findViewById(R.id.etPhone), "请输入手机号码！", context);
        if (username == null) {
            return;
        }
        final Object password = EditUtils.checkNull(findViewById(R.id.etPassword), "请输入登录密码！", context);
        if (password == null) {
            return;
        }
        showProgress("正在登录中，请稍后……");
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", MD5Encrypt.MD5(password));
        ServerRequest.userLogin(params, new SimpleHttpCallBack<UserEntity>() {
            @Override
            public void onCallBackEntity(boolean isSuccess, String err, final UserEntity userEntity) {
                super.onCallBackEntity(isSuccess, err, userEntity);
                if (isSuccess) {
                    imLogin(userEntity.getUserCode(), new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            SYApplication.setUser(userEntity);
                            getActivity(UserMainActivity.class).startActivity();
                            EventBus.getDefault().post("LoginSuccess");
                            finish();
                            toast("登录成功！");
                        }
                    });
                } else {
                    hideProgress();
                    alert(err);
                }
            }
        });
    }

    /**
     * Dispatches by view id: WeChat-style login, reset-password page, registration page, or
     * password login once the agreement checkbox is ticked.
     */
    public void onClickByLogin(View view) {
        switch (view.getId()) {
            case R.id.imgWx:
                wxLogin();
                break;
            case R.id.tvResetPwd:
                AIntent.startBrowser(context, ServerRequest.resetPwdUrl());
                break;
            case R.id.tvRegister:
                AIntent.startBrowser(context, ServerRequest.registerUserUrl());
                break;
            case R.id.tvLogin:
                if (!checkbox.isChecked()) {
                    alert("请您先阅读并同意《用户协议及隐私政策》！");
                    return;
                }
                login();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("登录成功后即可展现自己");
        checkbox = findViewById(R.id.checkbox);
        // Double-tapping the bar opens the app configuration screen, but only when the installed
        // APK is debuggable.
        ViewUtils.onDbClickListener(findViewById(R.id.bravivioTabBar), new Runnable() {
            @Override
            public void run() {
                if (BaseAppUtils.isApkDebuggable(BaseApplication.GlobalContext)) {
                    AIntent.startAppConfig(context);
                }
            }
        });

        TextView tvInfo = findViewById(R.id.tvInfo);
        // LinkBuilder turns the two bracketed phrases into blue links that open the agreement and
        // privacy pages. The TouchableMovementMethod set below lets the TextView deliver taps to
        // them.
        LinkBuilder builder = LinkBuilder.from(context, "我已阅读并同意《用户协议》和《隐私政策》");
        builder.addLink(new Link("用户协议").setTextColor(Color.BLUE).setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String text) {
                AIntent.startBrowser(context, ServerRequest.userPrivacyUrl());
            }
        }));
        builder.addLink(new Link("隐私政策").setTextColor(Color.BLUE).setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String text) {
                AIntent.startBrowser(context, ServerRequest.privacyUrl());
            }
        }));
        tvInfo.setMovementMethod(TouchableMovementMethod.getInstance());
        tvInfo.setText(builder.build());
    }
}
