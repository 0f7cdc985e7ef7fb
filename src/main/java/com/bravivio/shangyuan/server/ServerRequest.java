/*
 * Builds server endpoint addresses and H5 page addresses, and sends the app's simple POST
 * requests. Every endpoint starts from getMainUrl and every page address from getHtmlRoot. Both
 * read the AppConfigEntity singleton on each call, so a config change takes effect on the next
 * address built. The request methods fill a HashMap of form fields and pass it, with the caller's
 * SimpleHttpCallBack, to the shared OKHttpUtils instance; results arrive only through that
 * callback. The page methods only return strings and send nothing.
 */
package com.bravivio.shangyuan.server;

import com.bravivio.android.base.entity.AppConfigEntity;
import com.bravivio.android.base.entity.BaseEntity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.shangyuan.SYApplication;
import com.bravivio.shangyuan.entity.UserEntity;
import com.bravivio.shangyuan.entity.VideoEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerRequest {

    /**
     * 支付宝支付接口
     */
    public static String aliPayUrl() {
        // Only the address is built here; the caller issues the request.
        return getMainUrl() + "pay/ali/app";
    }

    /**
     * 检测是否点赞
     */
    public static void checkPraise(int targetId, SimpleHttpCallBack<Integer> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("targetId", targetId);
        // delPraise and praiseVideo send the same targetType 12 and operateType 0, so check,
        // removal and addition address the same kind of record for a given targetId; changing one
        // without the others makes them disagree.
        params.put("targetType", 12);
        params.put("operateType", 0);
        // The count is delivered as an Integer to the callback, not returned.
        OKHttpUtils.getInstance().post(getMainUrl() + "operate/count", params, simpleHttpCallBack);
    }

    /**
     * 店铺收藏信息页面地址
     */
    public static String collectInfoUrl(int shopId) {
        // shopId is appended as a decimal int, e.g. shopId 7 gives collectInfo.html?shopId=7 under
        // the H5 root.
        return getHtmlRoot() + "collectInfo.html?shopId=" + shopId;
    }

    /**
     * 获取评论地址
     */
    public static String commentUrl(int targetType, int targetId) {
        // Both ids go into the query with targetType first, e.g. (3, 15) yields
        // talk.html?targetType=3&targetId=15.
        return getHtmlRoot() + "talk.html?targetType=" + targetType + "&targetId=" + targetId;
    }

    /**
     * 删除点赞
     */
    public static void delPraise(int targetId, SimpleHttpCallBack<Integer> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("targetId", targetId);
        params.put("targetType", 12);
        params.put("operateType", 0);
        // The parameters are the same as in checkPraise; only the operate/del path differs.
        OKHttpUtils.getInstance().post(getMainUrl() + "operate/del", params, simpleHttpCallBack);
    }

    /**
     * 通过配置路径拿到H5地址的正式内容
     */
    public static String getHtmlRoot() {
        // The asset path is handed to AppConfigEntity.getH5Url, which decides the root returned.
        // Page names are appended with no separator, so the root is expected to end with '/' as
        // the built-in path does.
        return AppConfigEntity.getInstance().getH5Url("file:///android_asset/pages/");
    }

    /**
     * 通过配置路径拿到接口地址的正式内容
     */
    public static String getMainUrl() {
        // Works like getHtmlRoot but for API endpoints: the built-in address goes to
        // AppConfigEntity.getMainUrl, and each endpoint path is appended to the result without
        // adding a slash.
        return AppConfigEntity.getInstance().getMainUrl("http://203.0.113.10/video_app/");
    }

    /**
     * 获取当前登录用户的UserCode
     */
    public static String getUserCode() {
        // Returns null when nobody is logged in, so callers must check the result before putting
        // it in a URL or request.
        if (SYApplication.getLoginUser() != null) {
            return SYApplication.getLoginUser().getUserCode();
        } else {
            return null;
        }
    }

    /**
     * 获取当前登录用户的UserId
     */
    public static int getUserId() {
        if (SYApplication.getLoginUser() != null) {
            return SYApplication.getLoginUser().getUserId();
        } else {
            // -1 stands for no logged-in user; callers must treat it that way and not as an id.
            return -1;
        }
    }

    /**
     * 登录
     */
    public static void login(Map<String, Object> params, SimpleHttpCallBack<UserEntity> simpleHttpCallBack) {
        // The params are passed through unchanged, so the caller supplies every login field; the
        // user arrives as a UserEntity in the callback.
        OKHttpUtils.getInstance().post(getMainUrl() + "user/login", params, simpleHttpCallBack);
    }

    /**
     * 关注列表
     */
    public static String mailListUrl() {
        return getHtmlRoot() + "mailList.html";
    }

    /**
     * 音乐列表地址
     */
    public static String musicListUrl() {
        return getHtmlRoot() + "music.html";
    }

    /**
     * 获取通知列表的地址
     *
     * @param noticeType 消息类型
     * @param title      标题
     */
    public static String noticeUrl(int noticeType, String title) {
        // Both values are joined into the query as given, e.g. (2, "News") gives
        // notice.html?noticeType=2&title=News.
        return getHtmlRoot() + "notice.html?noticeType=" + noticeType + "&title=" + title;
    }

    /**
     * 指定用户信息的地址
     */
    public static String personalUrl(String userCode) {
        // fullscreen=true always comes before userCode; the overload further down also appends
        // videoId.
        return getHtmlRoot() + "personal.html?fullscreen=true&userCode=" + userCode;
    }

    /**
     * 点赞
     */
    public static void praiseVideo(int videoId, SimpleHttpCallBack simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("targetId", videoId);
        params.put("targetType", 12);
        params.put("operateType", 0);
        // This uses the same targetType and operateType as checkPraise and posts to operate/add.
        // The callback is a raw type, so this method does not fix its data type.
        OKHttpUtils.getInstance().post(ServerRequest.getMainUrl() + "operate/add", params, simpleHttpCallBack);
    }

    /**
     * 隐私政策地址
     */
    public static String privacyUrl() {
        return getHtmlRoot() + "protocol_privacy.html";
    }

    /**
     * 注册用户
     */
    public static String registerUserUrl() {
        return getHtmlRoot() + "register_user.html";
    }

    /**
     * 重置密码地址
     */
    public static String resetPwdUrl() {
        return getHtmlRoot() + "reset_pwd.html";
    }

    /**
     * 搜索地址
     */
    public static String searchUrl() {
        // Both flags are fixed in the query; the page name is used as spelled.
        return getHtmlRoot() + "seachVideo.html?fullscreen=true&keepstatus=true";
    }

    /**
     * 获取城市地址
     */
    public static String selectCityUrl() {
        return getHtmlRoot() + "location.html";
    }

    /**
     * 获取行业列表
     */
    public static String selectIndustryUrl() {
        return getHtmlRoot() + "industry.html";
    }

    /**
     * 发送验证码
     */
    public static void sendCode(String phone, SimpleHttpCallBack<Object> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("userPhone", phone);
        // Only the phone number is sent, under the key userPhone.
        OKHttpUtils.getInstance().post(getMainUrl() + "user/send", params, simpleHttpCallBack);
    }

    /**
     * 视频发布地址
     */
    public static String sendVideoUrl() {
        return getHtmlRoot() + "sendvideo.html";
    }

    /**
     * 设置界面
     */
    public static String setUrl() {
        return getHtmlRoot() + "set.html";
    }

    /**
     * 界面分享界面
     */
    public static String shareSheetUrl(int videoId) {
        // videoId 42 gives share_sheet.html?videoId=42.
        return getHtmlRoot() + "share_sheet.html?videoId=" + videoId;
    }

    /**
     * 分享管理页面的地址
     */
    public static String shareUrl() {
        return getHtmlRoot() + "share.html?fullscreen=true";
    }

    /**
     * 显示目标信息
     *
     * @param targetType         目标类型
     * @param targetId           目标ID
     */
    public static void showTargetInfo(int targetType, int targetId, SimpleHttpCallBack<BaseEntity> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("targetType", targetType);
        params.put("targetId", targetId);
        // This is a generic lookup where the caller picks both type and id, unlike the praise
        // calls, which fix targetType.
        OKHttpUtils.getInstance().post(getMainUrl() + "target/info", params, simpleHttpCallBack);
    }

    /**
     * 获取用户信息
     */
    public static void showUserInfo(int userId, SimpleHttpCallBack<UserEntity> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        OKHttpUtils.getInstance().post(getMainUrl() + "user/info", params, simpleHttpCallBack);
    }

    /**
     * 显示个人上传视频列表
     */
    public static void showUserVideoList(Map<String, Object> params, SimpleHttpCallBack<List<VideoEntity>> simpleHttpCallBack) {
        // Paging or filter fields come entirely from the caller's map; this method and
        // showVideoList add nothing to it.
        OKHttpUtils.getInstance().post(getMainUrl() + "video/userList", params, simpleHttpCallBack);
    }

    /**
     * 显示视频列表
     */
    public static void showVideoList(Map<String, Object> params, SimpleHttpCallBack<List<VideoEntity>> simpleHttpCallBack) {
        OKHttpUtils.getInstance().post(getMainUrl() + "video/list", params, simpleHttpCallBack);
    }

    /**
     * 贴纸列表界面
     */
    public static String stickListUrl() {
        return getHtmlRoot() + "stick.html";
    }

    /**
     * 领取优惠券
     */
    public static void takeCoupon(int couponId, SimpleHttpCallBack<Object> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("couponId", couponId);
        OKHttpUtils.getInstance().post(getMainUrl() + "coupon/take", params, simpleHttpCallBack);
    }

    /**
     * 领取红包
     */
    public static void takeRed(int redId, SimpleHttpCallBack<Object> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("redId", redId);
        // Only redId is sent, and the path sits under video/.
        OKHttpUtils.getInstance().post(getMainUrl() + "video/red/take", params, simpleHttpCallBack);
    }

    /**
     * 更新用户
     */
    public static void updateUser(Map<String, Object> params, SimpleHttpCallBack<UserEntity> simpleHttpCallBack) {
        OKHttpUtils.getInstance().post(ServerRequest.getMainUrl() + "user/update", params, simpleHttpCallBack);
    }

    /**
     * 登录
     */
    public static void userLogin(Map<String, Object> params, SimpleHttpCallBack<UserEntity> simpleHttpCallBack) {
        // The endpoint, parameters and callback type are the same as in login, so both give the
        // same result.
        OKHttpUtils.getInstance().post(getMainUrl() + "user/login", params, simpleHttpCallBack);
    }

    /**
     * 用户协议地址
     */
    public static String userPrivacyUrl() {
        return getHtmlRoot() + "protocol_user.html";
    }

    /**
     * 获取当前用户未读消息
     */
    public static void userUnread(SimpleHttpCallBack<Map<String, Object>> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        // An empty map is still passed, so the request carries no fields from this method.
        OKHttpUtils.getInstance().post(getMainUrl() + "notice/unread", params, simpleHttpCallBack);
    }

    /**
     * 个人信息地址
     */
    public static String userUrl() {
        return getHtmlRoot() + "user.html";
    }

    /**
     * 微信绑定
     */
    public static void wxBind(String authCode, SimpleHttpCallBack simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        // The code is sent under the key authorCode, not authCode; wxLogin uses the same key.
        params.put("authorCode", authCode);
        OKHttpUtils.getInstance().post(getMainUrl() + "user/wxBind", params, simpleHttpCallBack);
    }

    /**
     * 微信登录
     */
    public static void wxLogin(String authCode, SimpleHttpCallBack<UserEntity> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("authorCode", authCode);
        OKHttpUtils.getInstance().post(ServerRequest.getMainUrl() + "user/wxLogin", params, simpleHttpCallBack);
    }

    /**
     * 微信支付接口
     */
    public static String wxPayUrl() {
        // Like aliPayUrl, this is built on the API root, not the H5 root.
        return getMainUrl() + "pay/wx/app";
    }

    /**
     * 指定用户信息的地址
     */
    public static String personalUrl(String userCode, int videoId) {
        // This overload of personalUrl(String) adds videoId after userCode.
        return getHtmlRoot() + "personal.html?fullscreen=true&userCode=" + userCode + "&videoId=" + videoId;
    }

    /**
     * 注册用户
     */
    public static String registerUserUrl(int userId) {
        // This overload passes userId in the query; the no-argument form adds no query at all.
        return getHtmlRoot() + "register_user.html?userId=" + userId;
    }
}
