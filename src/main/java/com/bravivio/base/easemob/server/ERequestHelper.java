/*
 * Wraps the chat server's group and contact calls. The request methods build a parameter map and
 * post it through OKHttpUtils to a path under mainUrl; all except showGroupDetails pass the
 * caller's callback straight through. Group details are also cached in targetsCache by group code.
 * showGroupDetails fills that cache from successful responses. Every call that changes an existing
 * group (member, admin, update, nickname and delete calls) removes that group's entry before
 * sending, so the next details request goes to the server again.
 */
package com.bravivio.base.easemob.server;

import android.os.Handler;
import android.os.Looper;

import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.base.easemob.entity.EChatGroupEntity;
import com.bravivio.base.easemob.entity.EUserEntity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;

/**
 * 消息模块的服务端接口
 * <p>
 * 当前用户由每个请求都带的 userCode 参数确定；用户编码数组以逗号连接后发送。
 */
public class ERequestHelper {

    /**
     * 服务端根地址（EConfig.initConfig 设置）
     */
    public static String mainUrl;
    public static String showTargetsUrl;
    public static String checkMuteUrl;
    public static String checkRedStateUrl;
    public static String countUnreadUrl;
    public static String collectionUrl;
    public static String deleteCollectionUrl;
    public static String addCollectionUrl;
    public static String checkTargetUrl;
    public static String uploadFileUrl;
    /**
     * 投诉页面地址，为空时打开原生投诉界面
     */
    public static String complainUrl;

    /**
     * 目标信息缓存（群组详情按群编码存放）
     */
    private static final Map<String, Object> targetsCache = new HashMap<>();
    /**
     * Bound to the main looper, so cached details reach the callback on the UI thread. The
     * callback is posted for later rather than run inside the call.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 群管理员列表
     */
    public static void showAdminUser(String cgroupCode, SimpleHttpCallBack<List<EUserEntity>> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("cgroupCode", cgroupCode);
        OKHttpUtils.getInstance().post(mainUrl + "chat/group/showAdmins", params, simpleHttpCallBack);
    }

    /**
     * 添加群管理员
     */
    public static void addAdmin(String cgroupCode, String[] userCodes, SimpleHttpCallBack simpleHttpCallBack) {
        changeGroup("chat/group/addAdmin", cgroupCode, userCodes, simpleHttpCallBack);
    }

    /**
     * 移除群管理员
     */
    public static void removeAdmin(String cgroupCode, String[] userCodes, SimpleHttpCallBack simpleHttpCallBack) {
        changeGroup("chat/group/removeAdmin", cgroupCode, userCodes, simpleHttpCallBack);
    }

    /**
     * 创建群组
     *
     * @param head    群头像文件
     * @param users   初始成员的用户编码
     * @param tag     群标签，可为空
     */
    public static void createChatGroup(File head, String name, String details, String[] users, String tag, SimpleHttpCallBack<EChatGroupEntity> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("headImg", head);
        params.put("cgroupName", name);
        params.put("cgroupDetails", details);
        // StringUtils.join turns {"u1","u2"} into "u1,u2"; a single code is sent without a comma.
        params.put("userCodes", StringUtils.join(users, ","));
        params.put("cgroupTag", tag);
        OKHttpUtils.getInstance().post(mainUrl + "chat/group/create", params, simpleHttpCallBack);
    }

    /**
     * 解散群组
     */
    public static void deleteGroup(String cgroupCode, SimpleHttpCallBack simpleHttpCallBack) {
        // No member codes are passed. join of a null array yields null, so userCodes is sent as
        // null.
        changeGroup("chat/group/delete", cgroupCode, null, simpleHttpCallBack);
    }

    /**
     * 移除群成员（移除自己即退出群）
     */
    public static void removeGroupUsers(String cgroupCode, String[] userCodes, SimpleHttpCallBack simpleHttpCallBack) {
        changeGroup("chat/group/removeUsers", cgroupCode, userCodes, simpleHttpCallBack);
    }

    /**
     * 添加群成员
     */
    public static void addGroupUsers(String cgroupCode, String[] userCodes, SimpleHttpCallBack simpleHttpCallBack) {
        changeGroup("chat/group/addUsers", cgroupCode, userCodes, simpleHttpCallBack);
    }

    /**
     * 修改群组，为空的项不修改
     */
    public static void updateGroup(String cgroupCode, File head, String name, String details, SimpleHttpCallBack simpleHttpCallBack) {
        // Passes allMute as null, so only the other fields are meant to change. The int overload
        // below always sends a value.
        updateGroup(cgroupCode, head, name, details, null, simpleHttpCallBack);
    }

    /**
     * 修改群组，allMute 1 全体禁言，0 解除
     */
    public static void updateGroup(String cgroupCode, File head, String name, String details, int allMute, SimpleHttpCallBack simpleHttpCallBack) {
        updateGroup(cgroupCode, head, name, details, Integer.valueOf(allMute), simpleHttpCallBack);
    }

    /**
     * Both public overloads share this body. Using Integer rather than int is what lets the first
     * overload send no mute value.
     */
    private static void updateGroup(String cgroupCode, File head, String name, String details, Integer allMute, SimpleHttpCallBack simpleHttpCallBack) {
        // The entry is dropped before the request, even if the request later fails, so the next
        // details call always refetches.
        targetsCache.remove(cgroupCode);
        Map<String, Object> params = new HashMap<>();
        params.put("cgroupCode", cgroupCode);
        params.put("headImg", head);
        params.put("cgroupName", name);
        params.put("cgroupDetails", details);
        params.put("allMute", allMute);
        OKHttpUtils.getInstance().post(mainUrl + "chat/group/update", params, simpleHttpCallBack);
    }

    /**
     * 修改我的群昵称
     */
    public static void updateUserGNickName(String userGNickName, String cgroupCode, SimpleHttpCallBack simpleHttpCallBack) {
        targetsCache.remove(cgroupCode);
        Map<String, Object> params = new HashMap<>();
        params.put("cgroupCode", cgroupCode);
        params.put("userGNickName", userGNickName);
        OKHttpUtils.getInstance().post(mainUrl + "chat/group/updateGNickName", params, simpleHttpCallBack);
    }

    /**
     * 群组详情，成功的结果按群编码缓存，直到 clearGroupDetailsCache / clearTargetsCache 或本类修改该群
     */
    public static void showGroupDetails(final String cgroupCode, final SimpleHttpCallBack<EChatGroupEntity> simpleHttpCallBack) {
        // A hit is served without any request. A missing or evicted entry falls through to the
        // server.
        final Object cached = targetsCache.get(cgroupCode);
        if (cached != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A cached hit reports success with an empty message and passes the stored
                    // object on unchanged.
                    simpleHttpCallBack.onCallBack(true, "", cached);
                }
            });
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("cgroupCode", cgroupCode);
        // An untyped wrapper receives the response as a plain Object, so the same value can be
        // cached and then forwarded to the typed callback.
        OKHttpUtils.getInstance().post(mainUrl + "chat/group/details", params, new SimpleHttpCallBack() {
            @Override
            public void setCall(Call call) {
                // 调用方的 cancelRequest 也能取消这次请求
                super.setCall(call);
                simpleHttpCallBack.setCall(call);
            }

            @Override
            public void onCallBack(boolean success, String message, Object data) {
                // Failures and empty data are not cached, so the next call asks the server again.
                if (success && data != null) {
                    targetsCache.put(cgroupCode, data);
                }
                // Called after caching, so a details request made from inside the callback already
                // finds the entry.
                simpleHttpCallBack.onCallBack(success, message, data);
            }
        });
    }

    /**
     * Drops one group's cached details so the next showGroupDetails call asks the server.
     */
    public static void clearGroupDetailsCache(String cgroupCode) {
        targetsCache.remove(cgroupCode);
    }

    /**
     * 清空目标信息缓存（名称、头像、昵称改动后）
     */
    public static void clearTargetsCache() {
        targetsCache.clear();
    }

    /**
     * 删除联系人
     */
    public static void deleteContact(String targetCode, SimpleHttpCallBack simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("targetCode", targetCode);
        OKHttpUtils.getInstance().post(mainUrl + "chat/contact/delete", params, simpleHttpCallBack);
    }

    /**
     * 改动群组的请求：先丢掉该群的缓存
     */
    private static void changeGroup(String path, String cgroupCode, String[] userCodes, SimpleHttpCallBack simpleHttpCallBack) {
        // Same eviction rule as updateGroup: the cache entry is cleared first, whether or not the
        // change succeeds.
        targetsCache.remove(cgroupCode);
        Map<String, Object> params = new HashMap<>();
        params.put("cgroupCode", cgroupCode);
        params.put("userCodes", StringUtils.join(userCodes, ","));
        OKHttpUtils.getInstance().post(mainUrl + path, params, simpleHttpCallBack);
    }
}
