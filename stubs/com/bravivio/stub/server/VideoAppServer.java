/*
 * Stand-in for the app's server ("video_app": ServerRequest's address, also the URLs of ERequestHelper and
 * BaseRequest). The real server is a remote host that cannot be had here, so this small HTTP server (JDK
 * com.sun.net.httpserver) runs on 127.0.0.1 with in-memory state seeded from seed.json and answers every
 * endpoint the code calls, in the app's answer format {"success", "message", "data"}.
 */
package com.bravivio.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * 应用服务端的本地替身
 * <p>
 * 请求在服务器的单个分发线程上依次处理，所以状态不加锁。
 */
public class VideoAppServer {

    private static final String ROOT = "/video_app/";
    private static final int PAGE_SIZE = 4;
    /**
     * 目标类型：视频
     */
    private static final int TARGET_VIDEO = 12;

    private static String baseUrl;
    private static JSONObject db;
    private static File uploadDir;
    private static int nextId = 1000;
    /**
     * 最近一次接口请求收到的参数和 "token" 请求头（没有时为 null），供测试查看客户端发来的内容
     */
    public static volatile Map<String, Object> lastParams;
    public static volatile String lastToken;

    /**
     * 启动一次（再次调用返回同一地址）
     *
     * @return 根地址 http://127.0.0.1:端口/video_app/
     */
    public static synchronized String start() {
        if (baseUrl != null) {
            return baseUrl;
        }
        try (InputStream in = VideoAppServer.class.getResourceAsStream("seed.json")) {
            db = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            uploadDir = Files.createTempDirectory("video_app").toFile();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext(ROOT, VideoAppServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
            return baseUrl;
        } catch (IOException e) {
            throw new IllegalStateException("服务启动失败", e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(ROOT.length());
            if (path.startsWith("files/")) {
                byte[] bytes = fileBytes(path.substring("files/".length()));
                if (bytes == null) {
                    send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", bytes);
                }
                return;
            }
            Map<String, Object> params = readParams(exchange);
            lastToken = exchange.getRequestHeaders().getFirst("token");
            lastParams = params;
            JSONObject answer = dispatch(path, params);
            // 同一对象出现两次时（如 currUser 也在 joinGroup 里）照常展开，不写 "$ref"
            byte[] bytes = JSON.toJSONString(answer == null ? fail("接口不存在：" + path) : answer,
                    SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            send(exchange, answer == null ? 404 : 200, "application/json;charset=utf-8", bytes);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * 按路径处理请求；当前用户由每个请求都带的 userCode 确定
     *
     * @return 应答，路径未知时为 null
     */
    private static JSONObject dispatch(String path, Map<String, Object> params) {
        JSONObject me = find("users", "userCode", params.get("userCode"));
        switch (path) {
            case "appshare/version": {
                JSONObject version = db.getJSONObject("versions").getJSONObject(str(params, "pkg"));
                if (version == null) {
                    return fail("未找到该应用的版本信息！");
                }
                JSONObject data = new JSONObject(new HashMap<>(version));
                data.put("url", url(version.getString("url")));
                return ok("", data);
            }
            case "upload": {
                Object file = params.get("file");
                if (!(file instanceof File)) {
                    return fail("请选择上传的文件！");
                }
                JSONObject data = new JSONObject();
                data.put("fileName", ((File) file).getName());
                data.put("filePath", "files/" + ((File) file).getName());
                data.put("fileUrl", url("files/" + ((File) file).getName()));
                data.put("fileSize", ((File) file).length());
                return ok("上传成功！", data);
            }
            case "user/login": {
                JSONObject user = find("users", "userPhone", params.get("username"));
                if (user == null || isEmpty(user.getString("password")) || !md5(user.getString("password")).equalsIgnoreCase(str(params, "password"))) {
                    return fail("账号或密码错误！");
                }
                return ok("登录成功！", userInfo(user, true));
            }
            case "user/wxLogin": {
                JSONObject user = find("users", "wxCode", params.get("authorCode"));
                if (user == null) {
                    return fail("微信授权已失效，请重新授权！");
                }
                return ok("登录成功！", userInfo(user, true));
            }
            case "user/send": {
                if (!str(params, "userPhone").matches("1\\d{10}")) {
                    return fail("手机号码格式不正确！");
                }
                if (db.getJSONObject("smsCodes") == null) {
                    db.put("smsCodes", new JSONObject());
                }
                db.getJSONObject("smsCodes").put(str(params, "userPhone"), String.format("%06d", new Random().nextInt(1000000)));
                return ok("验证码已发送！", null);
            }
            case "user/info": {
                JSONObject user = find("users", "userId", num(params, "userId", -1));
                if (user == null) {
                    return fail("用户不存在！");
                }
                return ok("", userInfo(user, user == me));
            }
            case "target/info": {
                if (num(params, "targetType", 0) != TARGET_VIDEO) {
                    return fail("不支持的目标类型！");
                }
                JSONObject video = find("videos", "videoId", num(params, "targetId", 0));
                return video == null ? fail("视频不存在！") : ok("", videoInfo(video, me));
            }
            case "video/list":
            case "video/userList":
                return ok("", videoList(path.equals("video/userList"), params, me));
            case "operate/count": {
                // 未登录时算作没有操作过
                return ok("", me == null ? 0 : findPraise(me, params) == null ? 0 : 1);
            }
            case "notice/unread":
                return me == null ? fail("请先登录！") : ok("", unread(me));
            case "chat/user/showUser": {
                JSONObject user = find("users", "userCode", params.get("targetCode"));
                return user == null ? fail("用户不存在！") : ok("", eUser(user, null, me));
            }
            default:
                break;
        }
        if (!isKnownPath(path)) {
            return null;
        }
        // 以下接口都要求登录
        if (me == null) {
            return fail("请先登录！");
        }
        if (path.startsWith("chat/group/") && !path.equals("chat/group/create")) {
            JSONObject group = find("groups", "cgroupCode", params.get("cgroupCode"));
            if (group == null) {
                return fail("群组不存在！");
            }
            return groupRequest(path, params, group, me);
        }
        switch (path) {
            case "user/update":
                for (String key : new String[]{"userNickName", "userHeadImg"}) {
                    Object value = params.get(key);
                    if (value instanceof File) {
                        me.put(key, "files/" + ((File) value).getName());
                    } else if (value != null) {
                        me.put(key, value);
                    }
                }
                return ok("修改成功！", userInfo(me, true));
            case "user/wxBind": {
                JSONObject owner = find("users", "wxCode", params.get("authorCode"));
                if (owner != null && owner != me) {
                    return fail("该微信已绑定其他账号！");
                }
                me.put("wxCode", str(params, "authorCode"));
                return ok("绑定成功！", null);
            }
            case "operate/add": {
                if (findPraise(me, params) != null) {
                    return fail("请勿重复操作！");
                }
                JSONObject praise = new JSONObject();
                praise.put("userId", me.getIntValue("userId"));
                praise.put("targetType", num(params, "targetType", 0));
                praise.put("targetId", num(params, "targetId", 0));
                praise.put("operateType", num(params, "operateType", 0));
                db.getJSONArray("praises").add(praise);
                return ok("操作成功！", changePraiseCount(params, 1));
            }
            case "operate/del": {
                JSONObject praise = findPraise(me, params);
                if (praise == null) {
                    return fail("您还没有操作过！");
                }
                db.getJSONArray("praises").remove(praise);
                return ok("取消成功！", changePraiseCount(params, -1));
            }
            case "video/red/take":
                return takeRed(num(params, "redId", 0), me);
            case "coupon/take":
                return takeCoupon(num(params, "couponId", 0), me);
            case "chat/contact/list": {
                JSONObject group = find("groups", "cgroupCode", params.get("cgroupCode"));
                JSONArray list = new JSONArray();
                for (Object item : db.getJSONArray("contacts")) {
                    JSONObject contact = (JSONObject) item;
                    JSONObject user = find("users", "userId", contact.getIntValue("sUserId"));
                    // 选择加入群组的好友时，不列出已在群里的
                    if (contact.getIntValue("pUserId") == me.getIntValue("userId") && user != null
                            && (group == null || member(group, user.getString("userCode")) == null)) {
                        list.add(eUser(user, null, me));
                    }
                }
                return ok("", list);
            }
            case "chat/contact/delete": {
                JSONObject target = find("users", "userCode", params.get("targetCode"));
                boolean removed = false;
                for (Iterator<Object> iterator = db.getJSONArray("contacts").iterator(); iterator.hasNext(); ) {
                    JSONObject contact = (JSONObject) iterator.next();
                    if (target != null && isPair(contact, me.getIntValue("userId"), target.getIntValue("userId"))) {
                        iterator.remove();
                        removed = true;
                    }
                }
                return removed ? ok("删除成功！", null) : fail("对方不是您的好友！");
            }
            case "chat/group/create":
                return createGroup(params, me);
            default:
                return null;
        }
    }

    private static boolean isKnownPath(String path) {
        return path.startsWith("chat/group/") || Arrays.asList("user/update", "user/wxBind", "operate/add", "operate/del",
                "video/red/take", "coupon/take", "chat/contact/list", "chat/contact/delete").contains(path);
    }

    // ---------------------------------------------------------------- 视频

    private static JSONArray videoList(boolean userList, Map<String, Object> params, JSONObject me) {
        int type = num(params, "type", 0);
        int industryId = num(params, "industryId", -1);
        int page = Math.max(1, num(params, "page", 1));
        JSONArray videos = new JSONArray();
        for (Object item : db.getJSONArray("videos")) {
            JSONObject video = (JSONObject) item;
            if (userList) {
                if (video.getIntValue("userId") != num(params, "userId", -1)) {
                    continue;
                }
            } else if (type == 1 && !video.getString("videoCity").equals(str(params, "city"))) {
                // 同城
                continue;
            } else if (type == 4 && industryId > 0 && video.getIntValue("industryId") != industryId) {
                // 行业
                continue;
            }
            videos.add(video);
        }
        // 新发布的在前；个人视频从指定的那条开始
        videos.sort((a, b) -> ((JSONObject) b).getIntValue("videoId") - ((JSONObject) a).getIntValue("videoId"));
        JSONObject first = find(videos, "videoId", num(params, "firstVideoId", -1));
        if (userList && first != null) {
            videos.remove(first);
            videos.add(0, first);
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(videos.size(), page * PAGE_SIZE); i++) {
            list.add(videoInfo(videos.getJSONObject(i), me));
        }
        return list;
    }

    /**
     * 视频的应答：带发布者、红包、优惠券，toUserId 表示当前用户已关注发布者
     */
    private static JSONObject videoInfo(JSONObject video, JSONObject me) {
        JSONObject data = new JSONObject(new HashMap<>(video));
        data.put("videoFile", url(video.getString("videoFile")));
        data.put("videoThumb", url(video.getString("videoThumb")));
        JSONObject user = find("users", "userId", video.getIntValue("userId"));
        data.put("user", userInfo(user, user == me));
        data.put("toUserId", me != null && me.getJSONArray("follows").contains(video.getIntValue("userId")) ? video.getIntValue("userId") : 0);
        JSONObject red = find("reds", "redId", video.getIntValue("redId"));
        if (red != null) {
            data.put("red", without(red, "takes"));
        }
        JSONObject coupon = find("coupons", "couponId", video.getIntValue("couponId"));
        if (coupon != null) {
            data.put("coupon", without(coupon, "takes"));
        }
        return data;
    }

    private static JSONObject findPraise(JSONObject me, Map<String, Object> params) {
        for (Object item : db.getJSONArray("praises")) {
            JSONObject praise = (JSONObject) item;
            if (praise.getIntValue("userId") == me.getIntValue("userId") && praise.getIntValue("targetType") == num(params, "targetType", 0)
                    && praise.getIntValue("targetId") == num(params, "targetId", 0) && praise.getIntValue("operateType") == num(params, "operateType", 0)) {
                return praise;
            }
        }
        return null;
    }

    /**
     * 视频点赞数随之增减
     *
     * @return 目标现在的点赞数（非视频时为该目标的操作数）
     */
    private static int changePraiseCount(Map<String, Object> params, int change) {
        JSONObject video = find("videos", "videoId", num(params, "targetId", 0));
        if (num(params, "targetType", 0) == TARGET_VIDEO && num(params, "operateType", 0) == 0 && video != null) {
            video.put("countPraise", Math.max(0, video.getIntValue("countPraise") + change));
            return video.getIntValue("countPraise");
        }
        int count = 0;
        for (Object item : db.getJSONArray("praises")) {
            JSONObject praise = (JSONObject) item;
            if (praise.getIntValue("targetType") == num(params, "targetType", 0) && praise.getIntValue("targetId") == num(params, "targetId", 0)
                    && praise.getIntValue("operateType") == num(params, "operateType", 0)) {
                count++;
            }
        }
        return count;
    }

    /**
     * 领红包：剩余金额按剩余个数平分（最后一个拿走余额）
     */
    private static JSONObject takeRed(int redId, JSONObject me) {
        JSONObject red = find("reds", "redId", redId);
        if (red == null) {
            return fail("红包不存在！");
        }
        if (find(red.getJSONArray("takes"), "userId", me.getIntValue("userId")) != null) {
            return fail("您已领取过该红包！");
        }
        int count = red.getIntValue("redCount");
        if (count <= 0) {
            return fail("手慢了，红包已被领完！");
        }
        double money = red.getDoubleValue("redMoney");
        double takeMoney = count == 1 ? money : Math.floor(money / count * 100) / 100;
        red.put("redMoney", Math.round((money - takeMoney) * 100) / 100.0);
        red.put("redCount", count - 1);
        JSONObject take = new JSONObject();
        take.put("takeId", ++nextId);
        take.put("redId", redId);
        take.put("userId", me.getIntValue("userId"));
        take.put("takeMoney", takeMoney);
        take.put("takeDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        red.getJSONArray("takes").add(take);
        JSONObject data = new JSONObject(new HashMap<>(take));
        data.put("userCode", me.getString("userCode"));
        data.put("userNickName", me.getString("userNickName"));
        data.put("userHeadImg", url(me.getString("userHeadImg")));
        return ok("恭喜您领取到" + takeMoney + "元红包！", data);
    }

    private static JSONObject takeCoupon(int couponId, JSONObject me) {
        JSONObject coupon = find("coupons", "couponId", couponId);
        if (coupon == null) {
            return fail("优惠券不存在！");
        }
        if (coupon.getJSONArray("takes").contains(me.getIntValue("userId"))) {
            return fail("您已领取过该优惠券！");
        }
        if (coupon.getIntValue("couponCount") <= 0) {
            return fail("手慢了，优惠券已被领完！");
        }
        coupon.put("couponCount", coupon.getIntValue("couponCount") - 1);
        coupon.put("takeCount", coupon.getIntValue("takeCount") + 1);
        coupon.getJSONArray("takes").add(me.getIntValue("userId"));
        return ok("领取成功，" + coupon.getString("couponTitle") + "优惠券已放入您的卡包！", without(coupon, "takes"));
    }

    // ---------------------------------------------------------------- 用户、通知

    /**
     * 用户的应答，本人才带手机号
     */
    private static JSONObject userInfo(JSONObject user, boolean self) {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"userId", "userCode", "userNickName"}) {
            data.put(key, user.get(key));
        }
        data.put("userHeadImg", url(user.getString("userHeadImg")));
        if (self) {
            data.put("userPhone", user.getString("userPhone"));
        }
        return data;
    }

    /**
     * 每种通知的类型、标题和当前用户的未读数
     */
    private static JSONArray unread(JSONObject me) {
        JSONArray list = new JSONArray();
        for (Object type : db.getJSONArray("noticeTypes")) {
            JSONObject item = new JSONObject(new HashMap<>((JSONObject) type));
            int count = 0;
            for (Object notice : db.getJSONArray("notices")) {
                JSONObject n = (JSONObject) notice;
                if (n.getIntValue("userId") == me.getIntValue("userId") && n.getIntValue("noticeType") == item.getIntValue("noticeType") && !n.getBooleanValue("read")) {
                    count++;
                }
            }
            item.put("unreadCount", count);
            list.add(item);
        }
        return list;
    }

    // ---------------------------------------------------------------- 群组、联系人

    private static JSONObject groupRequest(String path, Map<String, Object> params, JSONObject group, JSONObject me) {
        JSONObject mine = member(group, me.getString("userCode"));
        int role = mine == null ? -1 : mine.getIntValue("userGRole");
        String[] userCodes = str(params, "userCodes").isEmpty() ? new String[0] : str(params, "userCodes").split(",");
        JSONArray members = group.getJSONArray("members");
        switch (path) {
            case "chat/group/details":
                return ok("", groupInfo(group, me));
            case "chat/group/showAdmins": {
                JSONArray admins = new JSONArray();
                for (Object item : members) {
                    if (((JSONObject) item).getIntValue("userGRole") == 1) {
                        admins.add(eUser(find("users", "userCode", ((JSONObject) item).getString("userCode")), (JSONObject) item, me));
                    }
                }
                return ok("", admins);
            }
            case "chat/group/addAdmin":
            case "chat/group/removeAdmin": {
                if (role != 2) {
                    return fail("只有群主可以设置管理员！");
                }
                boolean add = path.endsWith("addAdmin");
                for (String userCode : userCodes) {
                    JSONObject member = member(group, userCode);
                    if (member == null || member.getIntValue("userGRole") == 2) {
                        return fail("该成员不能设为管理员：" + userCode);
                    }
                    member.put("userGRole", add ? 1 : 0);
                }
                return ok(add ? "添加管理员成功！" : "移除管理员成功！", null);
            }
            case "chat/group/delete":
                if (role != 2) {
                    return fail("只有群主可以解散群组！");
                }
                db.getJSONArray("groups").remove(group);
                return ok("解散成功！", null);
            case "chat/group/removeUsers":
                for (String userCode : userCodes) {
                    JSONObject member = member(group, userCode);
                    if (member == null) {
                        return fail("该用户不在群里：" + userCode);
                    }
                    if (member == mine) {
                        if (role == 2) {
                            return fail("群主不能退出群组，请解散本群！");
                        }
                    } else if (role <= member.getIntValue("userGRole")) {
                        return fail("您没有权限移除该成员！");
                    }
                }
                for (String userCode : userCodes) {
                    members.remove(member(group, userCode));
                }
                return ok("移除成功！", null);
            case "chat/group/addUsers":
                if (mine == null) {
                    return fail("您不在该群中！");
                }
                for (String userCode : userCodes) {
                    if (find("users", "userCode", userCode) == null) {
                        return fail("用户不存在：" + userCode);
                    }
                }
                for (String userCode : userCodes) {
                    if (member(group, userCode) == null) {
                        members.add(newMember(group, userCode, 0));
                    }
                }
                return ok("添加成功！", null);
            case "chat/group/update":
                if (params.get("allMute") != null) {
                    if (role < 1) {
                        return fail("只有群主和管理员可以设置全体禁言！");
                    }
                    group.put("allMute", num(params, "allMute", 0) == 1);
                }
                if (params.get("headImg") != null || params.get("cgroupName") != null || params.get("cgroupDetails") != null) {
                    if (role != 2) {
                        return fail("只有群主可以修改群资料！");
                    }
                    if (params.get("headImg") instanceof File) {
                        group.put("cgroupImageUrl", "files/" + ((File) params.get("headImg")).getName());
                    }
                    if (params.get("cgroupName") != null) {
                        group.put("cgroupName", str(params, "cgroupName"));
                    }
                    if (params.get("cgroupDetails") != null) {
                        group.put("cgroupDetails", str(params, "cgroupDetails"));
                    }
                }
                return ok("修改成功！", null);
            case "chat/group/updateGNickName":
                if (mine == null) {
                    return fail("您不在该群中！");
                }
                mine.put("userGNickName", str(params, "userGNickName"));
                return ok("修改成功！", null);
            default:
                return null;
        }
    }

    private static JSONObject createGroup(Map<String, Object> params, JSONObject me) {
        if (str(params, "cgroupName").isEmpty()) {
            return fail("请输入群名称！");
        }
        JSONObject group = new JSONObject();
        group.put("cgroupCode", "g" + (++nextId));
        group.put("cgroupName", str(params, "cgroupName"));
        group.put("cgroupDetails", str(params, "cgroupDetails"));
        group.put("cgroupTag", str(params, "cgroupTag"));
        group.put("cgroupImageUrl", params.get("headImg") instanceof File ? "files/" + ((File) params.get("headImg")).getName() : "");
        group.put("allMute", false);
        group.put("members", new JSONArray());
        group.getJSONArray("members").add(newMember(group, me.getString("userCode"), 2));
        for (String userCode : str(params, "userCodes").split(",")) {
            if (userCode.isEmpty() || userCode.equals(me.getString("userCode"))) {
                continue;
            }
            if (find("users", "userCode", userCode) == null) {
                return fail("用户不存在：" + userCode);
            }
            group.getJSONArray("members").add(newMember(group, userCode, 0));
        }
        db.getJSONArray("groups").add(group);
        return ok("创建成功！", groupInfo(group, me));
    }

    private static JSONObject newMember(JSONObject group, String userCode, int role) {
        JSONObject member = new JSONObject();
        member.put("memberId", ++nextId);
        member.put("userCode", userCode);
        member.put("userGRole", role);
        member.put("userGState", 0);
        member.put("userGNickName", "");
        member.put("memberDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return member;
    }

    /**
     * 群组详情（EChatGroupEntity 的字段），owner / admin / currUser 相对当前用户
     */
    private static JSONObject groupInfo(JSONObject group, JSONObject me) {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"cgroupCode", "cgroupName", "cgroupDetails", "cgroupTag", "allMute"}) {
            data.put(key, group.get(key));
        }
        data.put("cgroupImageUrl", url(group.getString("cgroupImageUrl")));
        JSONArray joinGroup = new JSONArray();
        int countAdmin = 0;
        int countMute = 0;
        for (Object item : group.getJSONArray("members")) {
            JSONObject member = (JSONObject) item;
            JSONObject user = eUser(find("users", "userCode", member.getString("userCode")), member, me);
            joinGroup.add(user);
            countAdmin += member.getIntValue("userGRole") == 1 ? 1 : 0;
            countMute += member.getIntValue("userGState") == 1 ? 1 : 0;
            if (member.getString("userCode").equals(me.getString("userCode"))) {
                data.put("currUser", user);
                data.put("owner", member.getIntValue("userGRole") == 2);
                data.put("admin", member.getIntValue("userGRole") == 1);
            }
        }
        data.put("joinGroup", joinGroup);
        data.put("countUser", joinGroup.size());
        data.put("countAdmin", countAdmin);
        data.put("countMute", countMute);
        return data;
    }

    /**
     * 消息模块的用户（EUserEntity 的字段）：群成员信息，以及当前用户给他的备注。
     * 联系人记录里 pUser 是联系人的主人，sUser 是联系人本人（没有备注时显示他的昵称）
     */
    private static JSONObject eUser(JSONObject user, JSONObject member, JSONObject me) {
        JSONObject data = member == null ? new JSONObject() : new JSONObject(new HashMap<>(member));
        data.put("userCode", user.getString("userCode"));
        data.put("userNickName", user.getString("userNickName"));
        data.put("userHeadImg", url(user.getString("userHeadImg")));
        for (Object item : db.getJSONArray("contacts")) {
            JSONObject contact = (JSONObject) item;
            if (me != null && contact.getIntValue("pUserId") == me.getIntValue("userId") && contact.getIntValue("sUserId") == user.getIntValue("userId")) {
                JSONObject answer = new JSONObject(new HashMap<>(contact));
                answer.put("sUser", eUser(user, null, null));
                data.put("contact", answer);
                data.put("markName", contact.getString("markName"));
            }
        }
        return data;
    }

    private static JSONObject member(JSONObject group, String userCode) {
        return find(group.getJSONArray("members"), "userCode", userCode);
    }

    private static boolean isPair(JSONObject contact, int userId, int otherId) {
        return (contact.getIntValue("sUserId") == userId && contact.getIntValue("pUserId") == otherId)
                || (contact.getIntValue("sUserId") == otherId && contact.getIntValue("pUserId") == userId);
    }

    // ---------------------------------------------------------------- 文件

    /**
     * 上传的文件，或种子里登记的文件（png 生成纯色图，mp3 生成指定秒数的 MP3 帧，其它生成指定大小的字节）
     */
    private static byte[] fileBytes(String name) throws IOException {
        File uploaded = new File(uploadDir, name);
        if (!name.contains("/") && uploaded.isFile()) {
            return Files.readAllBytes(uploaded.toPath());
        }
        JSONObject file = find("files", "name", name);
        if (file == null) {
            return null;
        }
        if (file.containsKey("color")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.decode(file.getString("color")));
            graphics.fillRect(0, 0, 64, 64);
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
        if (file.containsKey("mp3")) {
            // 指定秒数的 MP3 帧（MPEG-1 Layer III，48 kHz 单声道 128 kbps，每帧 384 字节、24 ms）：
            // 播放器按内容识别格式、按码率算出时长；这里没有它的解码器，就只按时钟放到结尾
            byte[] mp3 = new byte[(int) Math.round(file.getDoubleValue("mp3") / 0.024) * 384];
            for (int i = 0; i < mp3.length; i += 384) {
                mp3[i] = (byte) 0xFF;
                mp3[i + 1] = (byte) 0xFB;
                mp3[i + 2] = (byte) 0x94;
                mp3[i + 3] = (byte) 0xC0;
            }
            return mp3;
        }
        byte[] bytes = new byte[file.getIntValue("size")];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i % 251);
        }
        return bytes;
    }

    /**
     * 上传的文件存进临时目录，名字前加编号避免重名
     */
    private static File store(String fileName, byte[] content) throws IOException {
        File file = new File(uploadDir, (++nextId) + "_" + new File(fileName).getName().replaceAll("[^\\w.\\-]", "_"));
        Files.write(file.toPath(), content);
        return file;
    }

    // ---------------------------------------------------------------- 请求与应答

    /**
     * 地址上的参数和表单参数；multipart 的文件部分存盘后以 File 放入
     */
    private static Map<String, Object> readParams(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), params);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String text, Map<String, Object> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * 各部分以 "\r\n--boundary" 分隔，以 "--boundary--" 结束
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, Object> params) throws IOException {
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int position = indexOf(data, delimiter, 0);
        while (position >= 0 && position + delimiter.length + 1 < data.length && data[position + delimiter.length] != '-') {
            int start = position + delimiter.length + 2;
            int next = indexOf(data, delimiter, start);
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                return;
            }
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headerEnd + 4, next);
            String fileName = attribute(headers, "filename");
            params.put(attribute(headers, "name"), fileName == null ? new String(content, StandardCharsets.UTF_8) : store(fileName, content));
            position = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        for (int i = from; i <= data.length - target.length; i++) {
            int j = 0;
            while (j < target.length && data[i + j] == target[j]) {
                j++;
            }
            if (j == target.length) {
                return i;
            }
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject ok(String message, Object data) {
        JSONObject answer = new JSONObject();
        answer.put("success", true);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject fail(String message) {
        JSONObject answer = new JSONObject();
        answer.put("success", false);
        answer.put("message", message);
        answer.put("data", null);
        return answer;
    }

    // ---------------------------------------------------------------- 小工具

    private static JSONObject find(String table, String key, Object value) {
        return find(db.getJSONArray(table), key, value);
    }

    /**
     * 按字段找第一条（数字和字符串按字面比较）
     */
    private static JSONObject find(JSONArray array, String key, Object value) {
        if (value == null) {
            return null;
        }
        for (Object item : array) {
            if (item instanceof JSONObject && String.valueOf(value).equals(((JSONObject) item).getString(key))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    private static JSONObject without(JSONObject object, String key) {
        JSONObject copy = new JSONObject(new HashMap<>(object));
        copy.remove(key);
        return copy;
    }

    private static String str(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static int num(Map<String, Object> params, String key, int defaultValue) {
        try {
            return Integer.parseInt(str(params, key).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * 相对路径补成本服务的地址
     */
    private static String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return baseUrl + path;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }
}
