/*
 * Static setup for the chat module. initConfig stores the request base URL and the enabled chat
 * functions, and isOpenFunction checks that set. Login and logout go to the EMClient singleton.
 * Logout always clears the targets cache, and it runs the exit task only when a user was logged
 * in.
 */
package com.bravivio.base.easemob;

import android.app.Application;

import com.bravivio.base.easemob.server.ERequestHelper;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * 聊天模块配置
 */
public class EConfig {

    /**
     * 应用打开的聊天功能
     */
    private static final Set<EConstant.ChatFunctionEnum> openFunctions = EnumSet.noneOf(EConstant.ChatFunctionEnum.class);

    /**
     * 聊天用户退出登录时执行
     */
    private static Runnable onExitUser;

    /**
     * 初始化聊天模块
     *
     * @param appKey 环信 AppKey
     * @param on     应用打开的聊天功能
     */
    public static void initConfig(String appKey, Application application, String mainUrl, EConstant.ChatFunctionEnum... on) {
        ERequestHelper.mainUrl = mainUrl;
        // Each call replaces the previous set, so calling with no functions turns every function
        // off.
        openFunctions.clear();
        openFunctions.addAll(Arrays.asList(on));
    }

    /**
     * 该聊天功能是否打开
     */
    public static boolean isOpenFunction(EConstant.ChatFunctionEnum function) {
        return openFunctions.contains(function);
    }

    /**
     * 登录聊天账号
     */
    public static void eUserLogin(String userName, String password, EMCallBack callBack) {
        EMClient.getInstance().login(userName, password, callBack);
    }

    /**
     * 退出聊天账号；清空目标信息缓存（群组详情里的群主、管理员身份属于这个账号）。有账号在线时，退出后执行 setOnExitUser 设置的任务
     */
    public static void eUserLogout() {
        ERequestHelper.clearTargetsCache();
        // The cache is cleared before this check, so it is emptied even when no account is logged
        // in; the exit task runs only after a real logout.
        if (EMClient.getInstance().getCurrentUser() == null) {
            return;
        }
        EMClient.getInstance().logout(true);
        if (onExitUser != null) {
            onExitUser.run();
        }
    }

    public static void setOnExitUser(Runnable onExitUser) {
        EConfig.onExitUser = onExitUser;
    }

    /**
     * 消息文字内容（不含表情图片，按原文显示）
     */
    public static CharSequence formatTextContent(String content) {
        // Null becomes an empty string, so the result can be set as text directly.
        return content == null ? "" : content;
    }
}
