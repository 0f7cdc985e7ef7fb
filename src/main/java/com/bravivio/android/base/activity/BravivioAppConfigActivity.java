/*
 * Config screen that loads the cached AppConfigEntity into two text fields and two checkboxes. On
 * Save it copies the trimmed text and check states back into that same object, persists it and
 * closes. Swipe-back comes from the sliding base class.
 */
package com.bravivio.android.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.bravivio.android.base.R;
import com.bravivio.android.base.entity.AppConfigEntity;

/**
 * 应用配置：修改服务器地址、H5地址及是否启用（只在可调试的应用中生效）。保存后经ServerRequest的请求和页面立即使用；
 * 应用启动时由地址派生的（BaseRequest、ERequestHelper、LRequestHelper的地址和版本检查地址）在重启应用后才换
 */
public class BravivioAppConfigActivity extends BravivioBaseSlidingActivity {

    private EditText etMainUrl;
    private EditText etH5Url;
    private CheckBox cbMainUrlEnable;
    private CheckBox cbH5UrlEnable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_base_activity_app_config);
        setTitle("应用配置");
        etMainUrl = getView(R.id.android_base_etMainUrl);
        etH5Url = getView(R.id.android_base_etH5Url);
        cbMainUrlEnable = getView(R.id.android_base_cbMainUrlEnable);
        cbH5UrlEnable = getView(R.id.android_base_cbH5UrlEnable);
        // The activity itself is the click listener, so the press lands in onClick below.
        findViewById(R.id.android_base_btnSave).setOnClickListener(this);

        // Reads the same cached instance that onClick later writes, so the fields show the values
        // currently in use.
        AppConfigEntity appConfig = AppConfigEntity.getInstance();
        etMainUrl.setText(appConfig.getMainUrl());
        etH5Url.setText(appConfig.getH5Url());
        cbMainUrlEnable.setChecked(appConfig.isMainUrlEnable());
        cbH5UrlEnable.setChecked(appConfig.isH5UrlEnable());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.android_base_btnSave) {
            // 改的是getInstance()缓存的对象：ServerRequest立即使用新地址，启动时派生的地址重启后才换
            AppConfigEntity appConfig = AppConfigEntity.getInstance();
            // Trimmed, so stray spaces around a pasted address are not saved; an empty field saves
            // an empty string.
            appConfig.setMainUrl(etMainUrl.getText().toString().trim());
            appConfig.setH5Url(etH5Url.getText().toString().trim());
            appConfig.setMainUrlEnable(cbMainUrlEnable.isChecked());
            appConfig.setH5UrlEnable(cbH5UrlEnable.isChecked());
            appConfig.save();
            toast("保存成功！启动时派生的地址在重启应用后生效");
            finish();
        }
    }
}
