/*
 * Tests ServerRequest calls against the server's data by turning each asynchronous callback into a
 * value: the callback fills a holder and the test waits until the holder is set. videoListPages
 * checks paging of the video list. userPraiseRedAndCoupon fetches user 3 and makes it the
 * logged-in user through SYApplication. It then praises video 3, checks the praise, and removes it
 * again. Finally it takes a red packet and a coupon, reading their remaining counts through
 * showTargetInfo before and after each take.
 */
package com.bravivio.shangyuan.server;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.shangyuan.SYApplication;
import com.bravivio.shangyuan.TestUtils;
import com.bravivio.shangyuan.entity.UserEntity;
import com.bravivio.shangyuan.entity.VideoEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 服务端请求；登录用户是种子里的 3 号用户（微信用户），其他测试不用它点赞、领红包和优惠券 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

    /** 视频列表按页（每页 4 条，新的在前） */
    @Test
    public void videoListPages() {
        // Each expected string is the List.toString of video ids. Page 1 holds the four highest
        // ids, newest first.
        assertEquals("[6, 5, 4, 3]", videoIds(1));
        assertEquals("[2, 1]", videoIds(2));
        // A page past the end still calls back with an empty list, so ids[0] becomes "[]" rather
        // than staying null, and the wait ends.
        assertEquals("[]", videoIds(3));
    }

    /** 用户信息；点赞、查询、取消点赞；领红包和优惠券改变服务端的剩余数，领完时得到服务端的提示 */
    @Test
    public void userPraiseRedAndCoupon() {
        // A one-element array lets the anonymous callback hand back its result, because a captured
        // local must be effectively final.
        final UserEntity[] user = new UserEntity[1];
        ServerRequest.showUserInfo(3, new SimpleHttpCallBack<UserEntity>() {
            @Override
            public void onCallBackEntity(boolean success, String message, UserEntity data) {
                user[0] = data;
            }
        });
        TestUtils.waitFor(() -> user[0] != null);
        assertEquals("u10003", user[0].getUserCode());
        // The praise, red packet and coupon calls that follow act for this user, so it must be set
        // before them.
        SYApplication.setUser(user[0]);

        // checkPraise answers 0 when the user has not praised the video and 1 after a praise.
        assertEquals(0, call(cb -> ServerRequest.checkPraise(3, cb)).data);
        // The praise answer carries the video's new praise count. The test keeps it so that the
        // count returned by delPraise can be checked as one less.
        int count = (Integer) call(cb -> ServerRequest.praiseVideo(3, cb)).data;
        assertEquals(1, call(cb -> ServerRequest.checkPraise(3, cb)).data);
        // A second praise is refused with the server's message, so the state checked next is still
        // one praise.
        assertEquals("请勿重复操作！", call(cb -> ServerRequest.praiseVideo(3, cb)).message);
        assertEquals(count - 1, call(cb -> ServerRequest.delPraise(3, cb)).data);
        assertEquals(0, call(cb -> ServerRequest.checkPraise(3, cb)).data);

        // Reads the remaining red packet count on video 1 before and after taking red packet 1.
        // Red packet 2 is expected to be used up already, so only its message is checked.
        int reds = left(1, "red");
        assertTrue(call(cb -> ServerRequest.takeRed(1, cb)).success);
        assertEquals(reds - 1, left(1, "red"));
        assertEquals("手慢了，红包已被领完！", call(cb -> ServerRequest.takeRed(2, cb)).message);

        int coupons = left(2, "coupon");
        assertTrue(call(cb -> ServerRequest.takeCoupon(1, cb)).success);
        assertEquals(coupons - 1, left(2, "coupon"));
        assertEquals("手慢了，优惠券已被领完！", call(cb -> ServerRequest.takeCoupon(2, cb)).message);
    }

    private static String videoIds(int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("type", 0);
        final String[] ids = new String[1];
        ServerRequest.showVideoList(params, new SimpleHttpCallBack<List<VideoEntity>>() {
            @Override
            public void onCallBackEntity(boolean success, String message, List<VideoEntity> list) {
                // Maps each video to its id, giving a string such as "[2, 1]".
                ids[0] = list.stream().map(VideoEntity::getVideoId).collect(Collectors.toList()).toString();
            }
        });
        TestUtils.waitFor(() -> ids[0] != null);
        return ids[0];
    }

    /** 视频上红包或优惠券的剩余数（目标信息里的字段） */
    private static int left(int videoId, String key) {
        // Target type 12 asks for a video's info. For key "red" this reads data.red.redCount, and
        // for "coupon" it reads data.coupon.couponCount.
        return ((JSONObject) call(cb -> ServerRequest.showTargetInfo(12, videoId, cb)).data).getJSONObject(key).getIntValue(key + "Count");
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Answer call(Consumer<SimpleHttpCallBack> request) {
        Answer answer = new Answer();
        request.accept(answer);
        // The wait is on message, not on success or data. Data can be null and success can be
        // false in a valid answer, while every expected answer here carries a message.
        TestUtils.waitFor(() -> answer.message != null);
        return answer;
    }

    /**
     * Holds the raw success, message and data of one answer, whatever type the request declares.
     */
    private static class Answer extends SimpleHttpCallBack<Object> {
        boolean success;
        String message;
        Object data;

        @Override
        public void onCallBackEntity(boolean success, String message, Object data) {
            this.success = success;
            this.data = data;
            // message is written last because it is the field that call waits on.
            this.message = message;
        }
    }
}
