/*
 * Runs the signed-in user's home screen: a locked view pager of five pages, driven by a bottom tab
 * strip. The invite and publish tabs never stay selected; they open a browser page or a
 * video-source menu. The message and user tabs need a login. A video reaches the publish page by
 * camera capture, by a gallery pick checked in onActivityResult, or by an ACTION_SEND share, and
 * each route first stores its path in AppUtils.CurrRecordVideoFile. EventBus string events trigger
 * logout, version checks, a new initData after login and the publish menu, while MainTabEvent sets
 * unread badges on the tabs.
 */
package com.bravivio.shangyuan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.ATheme;
import com.bravivio.android.base.activity.BravivioBaseActivity;
import com.bravivio.android.base.extend.adapter.BravivioPageFragmentAdapter;
import com.bravivio.android.base.listener.OnBravivioMenuClick;
import com.bravivio.android.base.utils.BaseAppUtils;
import com.bravivio.android.base.utils.DensityUtils;
import com.bravivio.android.base.utils.ExitApplication;
import com.bravivio.android.base.utils.FileUtils;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.android.base.views.control.BravivioViewPager;
import com.bravivio.android.base.views.menu.BravivioMenuItem;
import com.bravivio.android.base.views.menu.BravivioPopupMenu;
import com.bravivio.base.easemob.EConfig;
import com.bravivio.base.push.receiver.JPushTagAliasUtils;
import com.bravivio.shangyuan.R;
import com.bravivio.shangyuan.SYApplication;
import com.bravivio.shangyuan.events.MainTabEvent;
import com.bravivio.shangyuan.fragment.MainBrowserFragment;
import com.bravivio.shangyuan.fragment.user.MainIndexFragment;
import com.bravivio.shangyuan.fragment.user.MainMessageFragment;
import com.bravivio.shangyuan.fragment.user.MainShopFragment;
import com.bravivio.shangyuan.server.ServerRequest;
import com.bravivio.shangyuan.utils.AppUtils;
import com.bravivio.shangyuan.views.SpecialTab;
import com.bravivio.shangyuan.views.SpecialTabRound;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;
import me.majiajie.pagerbottomtabstrip.listener.SimpleTabItemSelectedListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主程序
 *
 */
public class UserMainActivity extends BravivioBaseActivity {
    /**
     * Built in initView and used by the tab listener, badge events and logout, so it is null until
     * initView has run.
     */
    public NavigationController mNavigationController;
    public BravivioViewPager viewPager;
    public PageNavigationView pageBottomTabLayout;
    /**
     * True only during the 800 ms window after a first back press; onBackPressed sets it and a
     * delayed runnable clears it.
     */
    public boolean isCanExit = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_user);
        checkAppVersion();
        ATheme.getInstance().init(this);
        initData();
        initView();
        // Passes the launching intent through the same share handling as later intents, so a video
        // shared to the app at cold start is also picked up.
        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // Only ACTION_SEND with a non-null EXTRA_STREAM Uri is acted on; any other action, or a
        // share without a stream, is ignored.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEND)) {
            Uri shareURL = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (shareURL == null) {
                return;
            }
            checkShareUri(shareURL);
        }
    }

    private void initData() {
        // The push alias is "User" followed by the current user id; for id 42 it is "User42".
        // LoginSuccess runs this again and logout removes it.
        JPushTagAliasUtils.getInstance(context).setAlias("User" + ServerRequest.getUserId());
        // Uses the city of the location cached by the splash screen, or a fixed city name when
        // none was cached.
        if (AppUtils.getMapLocation() != null) {
            OKHttpUtils.addFinalParams("city", AppUtils.getMapLocation().getCity());
        } else {
            OKHttpUtils.addFinalParams("city", "合肥市");
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        pageBottomTabLayout = getView(R.id.pageBottomTabLayout);
        viewPager = getView(R.id.viewPager);
        // With an offscreen limit of 5 and only five pages, every page stays alive once created.
        viewPager.setLocked(true);
        viewPager.setOffscreenPageLimit(5);
        BravivioPageFragmentAdapter pageAdapter = new BravivioPageFragmentAdapter(getSupportFragmentManager());
        pageAdapter.getFragments().add(new MainIndexFragment());
        pageAdapter.getFragments().add(new MainShopFragment());
        // An empty fragment fills index 2 so that page indexes match tab indexes; the publish tab
        // always reverts its selection, so this page is not reached through the tabs.
        pageAdapter.getFragments().add(new Fragment());
        pageAdapter.getFragments().add(new MainMessageFragment());

        // The user page is a browser fragment that gets its URL, title and firstLoad flag through
        // its arguments bundle.
        Fragment userFragment = new MainBrowserFragment();
        Bundle userBundle = new Bundle();
        userBundle.putString("url", ServerRequest.userUrl());
        userBundle.putString("title", "我的");
        userBundle.putBoolean("firstLoad", true);
        userFragment.setArguments(userBundle);
        pageAdapter.getFragments().add(userFragment);
        PageNavigationView.CustomBuilder builder = pageBottomTabLayout.custom();
        // Tab order must match the page order above (0 home, 1 promote, 2 publish, 3 message, 4
        // user), because the listener below branches on these indexes.
        BaseTabItem indexTab = newItem(R.mipmap.ic_launcher, "首页", R.mipmap.ic_launcher);
        builder.addItem(indexTab);
        BaseTabItem promoteTab = newItem(R.mipmap.ic_launcher, "推广", R.mipmap.ic_launcher);
        builder.addItem(promoteTab);
        BaseTabItem upLoadTab = newRoundItem(R.mipmap.nav_release, Color.WHITE, "发布");
        builder.addItem(upLoadTab);
        BaseTabItem messageTab = newItem(R.mipmap.ic_launcher, "消息", R.mipmap.ic_launcher);
        builder.addItem(messageTab);
        BaseTabItem userTab = newItem(R.mipmap.ic_launcher, "我的", R.mipmap.ic_launcher);
        builder.addItem(userTab);
        mNavigationController = builder.build();
        mNavigationController.setupWithViewPager(viewPager);
        viewPager.setAdapter(pageAdapter);

        mNavigationController.addSimpleTabItemSelectedListener(new SimpleTabItemSelectedListener() {
            @Override
            public void onSelected(int index, int old) {
                // Any change to a different tab posts the string event "OnPauseAllVideo"; tapping
                // the current tab again posts nothing.
                if (index != old) {
                    EventBus.getDefault().post("OnPauseAllVideo");
                }
                if (index == 1) {
                    //邀請
                    mNavigationController.setSelect(old);
                    AIntent.startBrowser(context, "邀请好友", ServerRequest.shareUrl());
                } else if (index == 2) {
                    //发布
                    mNavigationController.setSelect(old);
                    // Builds the same menu as chooseRecordVideo, so a change to the publish
                    // options has to be made in both places.
                    if (AppUtils.checkLogin(context)) {
                        BravivioMenuItem cancelItem = BravivioMenuItem.newInstance("取消", null);
                        cancelItem.setTitleColor(Color.parseColor("#cccccc"));
                        BravivioPopupMenu.newInstance(context)
                                .setTitle("选择发布方式")
                                .setLineMargin(DensityUtils.dip2px(0.5f))
                                .setLineColor(Color.parseColor("#f0f0f0"))
                                .setItemTitleGravity(Gravity.CENTER)
                                .addItem("拍摄", new OnBravivioMenuClick() {
                                    @Override
                                    public void onClick(BravivioMenuItem item, View v) {
                                        // Example path: external storage root +
                                        // "/Bravivio/VideoRecord/1700000000000.mp4". It is kept in
                                        // the field because the RECORD_VIDEO_FILE result reads it
                                        // back.
                                        recordVideoPath = Environment.getExternalStorageDirectory().getPath() + "/Bravivio/VideoRecord/" + System.currentTimeMillis() + ".mp4";
                                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                        File file = new File(recordVideoPath);
                                        // Creates the VideoRecord directory before the camera app
                                        // is asked to write into it.
                                        file.getParentFile().mkdirs();
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(context, file));
                                        startActivityForResult(intent, RECORD_VIDEO_FILE);
                                    }
                                })
                                .addItem("从相册中选择", new OnBravivioMenuClick() {
                                    @Override
                                    public void onClick(BravivioMenuItem item, View v) {
                                        // Asks for an openable video/mp4 document; the chosen Uri
                                        // comes back under SELECT_VIDEO_FILE.
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.setType("video/mp4");
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        startActivityForResult(intent, SELECT_VIDEO_FILE);
                                    }
                                })
                                .addItem(cancelItem)
                                .showFromBottomMask();
                    }
                } else if (index == 3 || index == 4) {
                    //检查登录
                    if (AppUtils.checkLogin(context)) {
                        // Logged in: the message or user tab keeps its selection.
                        return;
                    }
                    // Not logged in: the selection returns to the tab that was active before.
                    mNavigationController.setSelect(old);
                }
            }
        });
        // An exit-user callback from EConfig goes through the same logout as the "Logout" event.
        EConfig.setOnExitUser(new Runnable() {
            @Override
            public void run() {
                logout();
            }
        });
    }


    /**
     * Request codes that onActivityResult uses to tell a gallery pick (1110) from a camera
     * recording (1111).
     */
    public static final int SELECT_VIDEO_FILE = 1110;
    public static final int RECORD_VIDEO_FILE = 1111;
    /**
     * Set just before the camera intent starts and read when the RECORD_VIDEO_FILE result arrives.
     */
    public String recordVideoPath;

    private void checkShareUri(Uri uri) {
        // Resolves the shared Uri to a file path. A null or empty path, or a path FileUtils does
        // not treat as video, is dropped. Unlike a gallery pick, a share gets no extension,
        // duration or existence check here.
        String selectFilePath = FileUtils.getPath(context, uri);
        if (StringUtils.isEmpty(selectFilePath)) {
            return;
        }
        if (FileUtils.isVideoUrl(selectFilePath)) {
            Log.d("STAG", "接收到MP4：" + selectFilePath);
            if (AppUtils.checkLogin(context)) {
                AppUtils.CurrRecordVideoFile = selectFilePath;
                AIntent.startBrowser(context, "发布视频", ServerRequest.sendVideoUrl());
            }
        }
    }

    /**
     * 选择拍摄或从相册选择视频
     */
    private void chooseRecordVideo() {
        // Reached through the "ChooseRecordVideo" string event and builds the same capture/gallery
        // menu as the publish tab.
        if (AppUtils.checkLogin(context)) {
            BravivioMenuItem cancelItem = BravivioMenuItem.newInstance("取消", null);
            cancelItem.setTitleColor(Color.parseColor("#cccccc"));
            BravivioPopupMenu.newInstance(context)
                    .setTitle("选择发布方式")
                    .setLineMargin(DensityUtils.dip2px(0.5f))
                    .setLineColor(Color.parseColor("#f0f0f0"))
                    .setItemTitleGravity(Gravity.CENTER)
                    .addItem("拍摄", new OnBravivioMenuClick() {
                        @Override
                        public void onClick(BravivioMenuItem item, View v) {
                            recordVideoPath = Environment.getExternalStorageDirectory().getPath() + "/Bravivio/VideoRecord/" + System.currentTimeMillis() + ".mp4";
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            File file = new File(recordVideoPath);
                            file.getParentFile().mkdirs();
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(context, file));
                            startActivityForResult(intent, RECORD_VIDEO_FILE);
                        }
                    })
                    .addItem("从相册中选择", new OnBravivioMenuClick() {
                        @Override
                        public void onClick(BravivioMenuItem item, View v) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("video/mp4");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            startActivityForResult(intent, SELECT_VIDEO_FILE);
                        }
                    })
                    .addItem(cancelItem)
                    .showFromBottomMask();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_VIDEO_FILE) {
                showProgress("读取视频文件中，请稍后……");
                String selectFilePath = FileUtils.getPath(context, data.getData());
                if (StringUtils.isEmpty(selectFilePath)) {
                    alert("文件选择失败！请稍后重试！");
                    hideProgress();
                    return;
                }
                // The check ignores case: "clip.MP4" passes, while "clip.mov" is refused.
                if (!selectFilePath.toLowerCase().endsWith(".mp4")) {
                    alert("请选择有效的mp4视频！");
                    hideProgress();
                    return;
                }
                // The player only reads the duration and is released on every path; a file that
                // exists but that it cannot read is refused, a missing one is told below.
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(selectFilePath);
                    mediaPlayer.prepare();
                    // 15 * 60 * 1000 = 900,000 ms, so a video longer than 15:00.000 is refused.
                    if (mediaPlayer.getDuration() > 15 * 60 * 1000) {
                        alert("系统提醒", "视频时长不允许超过15分钟！");
                        hideProgress();
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (new File(selectFilePath).exists()) {
                        alert("请选择有效的mp4视频！");
                        hideProgress();
                        return;
                    }
                } finally {
                    mediaPlayer.release();
                }
                if (!new File(selectFilePath).exists()) {
                    alert("文件不存在！");
                    hideProgress();
                    return;
                }
                hideProgress();
                // The chosen path is left in the static AppUtils.CurrRecordVideoFile before the
                // publish page opens.
                AppUtils.CurrRecordVideoFile = selectFilePath;
                AIntent.startBrowser(context, "发布视频", ServerRequest.sendVideoUrl());
            } else if (requestCode == RECORD_VIDEO_FILE) {
                // A recorded video is published from the saved path with no extension, duration or
                // existence check.
                AppUtils.CurrRecordVideoFile = recordVideoPath;
                AIntent.startBrowser(context, "发布视频", ServerRequest.sendVideoUrl());
            }
        }
    }

    /**
     * Regular tab: grey (#cccccc) label normally and white when checked. Every current call passes
     * the same icon for both states.
     */
    private BaseTabItem newItem(int drawable, String text, int checkedDrawable) {
        SpecialTab mainTab = new SpecialTab(this);
        mainTab.initialize(drawable, checkedDrawable, text);
        mainTab.setTextDefaultColor(Color.parseColor("#cccccc"));
        mainTab.setTextCheckedColor(Color.parseColor("#ffffff"));
        return mainTab;
    }

    /**
     * Round tab built from an icon, a background colour and a label; used only for the publish
     * tab.
     */
    private BaseTabItem newRoundItem(int drawable, @ColorInt int bg, String text) {
        SpecialTabRound mainTab = new SpecialTabRound(this);
        mainTab.initialize(drawable, bg, text);
        return mainTab;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onEventByMainTab(MainTabEvent event) {
        int index = event.index;
        // A negative tab index and any login type other than the user side are ignored; otherwise
        // the unread count becomes the badge on that tab.
        if (index < 0) {
            return;
        }
        if (event.loginType != SYApplication.LoginType.用户端) {
            return;
        }
        mNavigationController.setMessageNumber(index, event.unread);
    }

    @Subscribe
    public void onEvent(String eventName) {
        // Event names are compared without regard to case. Unmatched strings are ignored,
        // including the "OnPauseAllVideo" this class posts itself.
        if (eventName.equalsIgnoreCase("Logout")) {
            logout();
        } else if (eventName.equalsIgnoreCase("CheckVersion")) {
            checkAppVersion(true);
        } else if (eventName.equalsIgnoreCase("LoginSuccess")) {
            initData();
        } else if (eventName.equalsIgnoreCase("ChooseRecordVideo")) {
            chooseRecordVideo();
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Removes the push alias, clears the stored user and logs out of EConfig. It then passes
        // this activity to ExitApplication.finishUnActivity and finally moves the tab strip back
        // to the first tab.
        JPushTagAliasUtils.getInstance(context).removeAlias();
        SYApplication.setUser(null);
        EConfig.eUserLogout();
        ExitApplication.finishUnActivity(UserMainActivity.this);
        mNavigationController.setSelect(0);
    }

    @Override
    public void onBackPressed() {
        if (isCanExit) {
            ExitApplication.exitApp();
        } else {
            // The prompt names the app; a second press within the 800 ms that isCanExit is held
            // exits.
            Toasty.normal(context, "再按一次退出" + BaseAppUtils.getApplicationName(context), Toast.LENGTH_SHORT).show();
            isCanExit = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isCanExit = false;
                }
            }, 800);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
