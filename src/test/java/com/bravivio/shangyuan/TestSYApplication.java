/*
 * Before SYApplication.onCreate runs, saves a config that points the main URL at the local server
 * and enables it, then clears any logged-in user.
 */
package com.bravivio.shangyuan;

import com.bravivio.android.base.BaseApplication;
import com.bravivio.android.base.entity.AppConfigEntity;
import com.bravivio.stub.server.VideoAppServer;

/**
 * Robolectric 按名字（Test + 应用类名）自动使用的测试应用：像用户在配置页里做的那样，
 * 在应用启动前把接口地址指向本机的服务端替身。
 */
public class TestSYApplication extends SYApplication {

    @Override
    public void onCreate() {
        BaseApplication.GlobalContext = this;
        AppConfigEntity config = AppConfigEntity.getInstance();
        config.setMainUrl(VideoAppServer.start());
        config.setMainUrlEnable(true);
        config.save();
        super.onCreate();
        // 每个测试像一次新安装的启动：进程里的静态登录用户不带到下一个测试
        setUser(null);
    }
}
