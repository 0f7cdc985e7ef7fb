/*
 * Robolectric tests of the video feed lists on the home screen. A high-priority EventBus
 * subscriber records every String event and cancels those starting with "OnStopPlayVideo". The
 * helpers fake touches, wait for a cell's praise count and icon tint, and report playback
 * positions to a cell's player listener to trigger its popups. The second test goes through the
 * recommend, city and industry segments and their choice pages, then checks which list reloads.
 * tearDown unregisters the subscriber and drops the "city" parameter from OKHttpUtils.
 */
package com.bravivio.shangyuan.fragment.video;

import static android.view.MotionEvent.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.content.*;
import android.content.res.ColorStateList;
import android.os.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bravivio.android.base.activity.BravivioBrowserActivity;
import com.bravivio.android.base.extend.adapter.BravivioPageFragmentAdapter;
import com.bravivio.android.base.extend.web.BravivioBaseJavaScript;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.android.base.views.control.BravivioWebView;
import com.bravivio.android.base.views.list.BravivioSwipeRefreshRecyclerView;
import com.bravivio.shangyuan.*;
import com.bravivio.shangyuan.activity.*;
import com.bravivio.shangyuan.entity.*;
import com.bravivio.shangyuan.fragment.BaseFragment;
import com.bravivio.shangyuan.server.ServerRequest;
import com.bravivio.shangyuan.views.SelfVideoView;

import java.util.*;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {

    /**
     * 替身的视频不是真的 mp4，播放器一读就报错；拦下 "OnStopPlayVideo"，列表不自己翻页
     */
    public static class Keys {
        /**
         * Every String event seen, in posting order.
         */
        final List<String> list = new ArrayList<>();

        /**
         * Priority 1 runs this before default-priority subscribers, so cancelling here keeps them
         * from receiving the event.
         */
        @Subscribe(priority = 1)
        public void on(String key) {
            list.add(key);
            if (key.startsWith("OnStopPlayVideo")) {
                EventBus.getDefault().cancelEventDelivery(key);
            }
        }
    }

    private final Keys keys = new Keys();
    private UserMainActivity main;
    private RecyclerView rv;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(keys);
        // Drops any "city" parameter left on OKHttpUtils so that later tests request unfiltered
        // lists.
        OKHttpUtils.removeFinalParams("city");
    }

    /**
     * 首页（视频 6..1）：点赞、取消，刷新视频，评论、分享、用户名；翻一屏后播放；翻页；红包、优惠券
     */
    @Test
    public void homeFeed() {
        EventBus.getDefault().register(keys);
        main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        // The feed is the first child fragment of the main screen's first fragment.
        VideoListFragment feed = (VideoListFragment) main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        List<VideoEntity> list = ((BravivioSwipeRefreshRecyclerView<VideoEntity>) feed.getView().findViewById(R.id.recyclerView)).getData();
        rv = ((BravivioSwipeRefreshRecyclerView<?>) feed.getView().findViewById(R.id.recyclerView)).getSuperRecyclerView();
        TestUtils.waitFor(() -> rv.getChildCount() > 0);
        int count = list.get(0).getCountPraise();
        // The first cell shows user, title, location, praise count and a comment count of 0.
        assertEquals("@小商 夫子庙夜景 南京市秦淮区 " + count + " 0", texts(rv.getChildAt(0), R.id.tvUserName, R.id.tvVideoTitle,
                R.id.tvLocation, R.id.tvPraiseCount, R.id.tvCommentCount));
        login();
        // 视频 6 放起来、封面收起后，双击它
        TestUtils.waitFor(() -> {
            ShadowLooper.idleMainLooper(50, MILLISECONDS);
            return rv.getChildAt(0).findViewById(R.id.flMask).getVisibility() == View.GONE;
        });
        // With dy of 0, 0, 0 the actions are up, down, up after the first down, 60 ms apart, which
        // makes a double tap.
        touch(rv.getChildAt(0).findViewById(R.id.flEvent), 60, 0, 0, 0);
        praised(count + 1, 0xffff0000);
        // 页面要求刷新：换上服务端的数据，重新查到已赞
        ((BravivioWebView) main.findViewById(R.id.webView)).getBravivioBaseJavaScript().invoke("refreshTargetInfo", "[\"12\",\"6\"]", "1");
        TestUtils.waitFor(() -> list.get(0).getCountPraise() == count + 1);
        // A tap on the praise row undoes the like: the count drops back and the tint returns to
        // white.
        praised(count + 1, 0xffff0000).findViewById(R.id.llPraise).performClick();
        View cell = praised(count, 0xffffffff);
        cell.findViewById(R.id.llComment).performClick();
        // Comment opens BrowserUpActivity on the comment URL for 12 and 6.
        assertEquals(BrowserUpActivity.class.getName() + ServerRequest.commentUrl(12, 6), started());
        cell.findViewById(R.id.llShare).performClick();
        TestUtils.idle();
        assertEquals(ServerRequest.shareSheetUrl(6), shadowOf((WebView) ((BravivioWebView) getLatestDialog().findViewById(R.id.webView)).getView()).getLastLoadedUrl());
        cell.findViewById(R.id.flUser).performClick();
        // The user page is opened by an implicit Intent, hence the "null" class part.
        assertEquals("null" + ServerRequest.personalUrl("u10001", 6), started());

        // Four moves of -40 px and an up at -40 px, 10 ms apart, swipe 200 px upward to the next
        // video.
        touch(rv, 10, -40, -40, -40, -40, -40);
        String played = "PlayVideo" + feed.hashCode() + "/" + 5;
        TestUtils.waitFor(() -> {
            ShadowLooper.idleMainLooper(50, MILLISECONDS);
            return keys.list.contains(played);
        });
        // The event prefixed "On" is posted just before the plain one.
        assertEquals("On" + played, keys.list.get(keys.list.indexOf(played) - 1));

        rv.scrollToPosition(3);
        // Scrolling near the end loads more items until the list holds 6.
        TestUtils.waitFor(() -> list.size() == 6);
        SYApplication.setUser(null);
        ViewGroup popups = play(5, 2900);
        // At 2900 ms no popup is shown yet; by 3000 ms there is one.
        String shown = "" + popups.getChildCount();
        play(5, 3000);
        play(5, 6000);
        popups.getChildAt(0).findViewById(R.id.imgOpen).performClick();
        // Without a user, the popup button only starts LoginActivity with no URL, and the popup
        // stays.
        assertEquals("0 1 " + LoginActivity.class.getName() + null, shown + " " + popups.getChildCount() + " " + started());
        login();
        popups.getChildAt(0).findViewById(R.id.imgOpen).performClick();
        assertTrue(alert().startsWith("恭喜您领取到") && popups.getChildCount() == 0);
        play(4, 5000).getChildAt(0).findViewById(R.id.imgOpen).performClick();
        assertEquals("领取成功，满20减5优惠券已放入您的卡包！", alert());
        // 确定后打开店铺页
        ((AlertDialog) getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtils.idle();
        assertEquals(ServerRequest.collectInfoUrl(1), shadowOf((WebView) ((BravivioWebView) getLatestDialog().findViewById(R.id.webView)).getView()).getLastLoadedUrl());

        // 弹层没关就翻走：这一行换给别的视频时不带着它
        ViewGroup open = play(1, 7000);
        // Playing position 1 to 7000 ms shows two popups on the row titled 后厨的一天.
        String before = open.getChildCount() + " " + texts((View) open.getParent(), R.id.tvVideoTitle);
        for (int i = 2; i <= 5; i++) {
            play(i, 0);
        }
        assertEquals("2 后厨的一天", before);
        assertNotEquals("后厨的一天", texts((View) open.getParent(), R.id.tvVideoTitle));
        // After scrolling through positions 2 to 5, the same container shows another video and
        // holds no popups.
        assertEquals(0, open.getChildCount());
    }

    /**
     * 从启动进入首页：推荐有视频；同城、行业显示时才加载，离开的列表停播；再点同城、行业打开选择页，
     * 页面的 setCity / setIndustry 让那个列表带着城市、行业重新加载
     */
    @Test
    public void homeTabsCityAndIndustry() {
        EventBus.getDefault().register(keys);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The main screen is started with the Intent that the welcome screen produced.
        main = Robolectric.buildActivity(UserMainActivity.class, TestUtils.waitForStartedActivity(welcome)).setup().get();
        TestUtils.waitFor(() -> ids(0).equals("6543"));
        // Page 1 is not loaded until it is shown.
        assertFalse(((BaseFragment) page(1)).isDataLoaded);
        tab("同城");
        // Leaving the first list posts "OnDestroyVideo" with its fragment's hash.
        assertTrue(keys.list.contains("OnDestroyVideo" + page(0).hashCode()));
        TestUtils.waitFor(() -> ids(1).equals("5421"));
        BravivioBaseJavaScript bridge = choicePage("同城", ServerRequest.selectCityUrl());
        bridge.invoke("setCity", "[\"南京市\"]", "1");
        TestUtils.waitFor(() -> ids(1).equals("63"));
        // Page 2 has no view yet, so its ids are empty and the joined string is page 0's "6543"
        // alone.
        assertEquals("6543", ids(0) + ids(2));
        tab("行业");
        TestUtils.waitFor(() -> ids(2).equals("6543"));
        bridge = choicePage("行业", ServerRequest.selectIndustryUrl());
        bridge.invoke("setIndustry", "[\"美食\",\"3\"]", "2");
        TestUtils.waitFor(() -> ids(2).equals("64"));
        // The choice page gets the bridge reply for callback "2" carrying "3".
        assertEquals("javascript:onCallBack(\"2\",{\"success\":true,\"data\":\"3\"});", shadowOf((WebView) ((BravivioWebView) choice.findViewById(R.id.webView)).getView()).getLastLoadedUrl());
        tab("推荐");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Set by choicePage and read when checking the callback URL.
     */
    private BrowserActivity choice;

    private androidx.fragment.app.Fragment page(int position) {
        // Pages come from the pager adapter's getItem.
        return ((BravivioPageFragmentAdapter) ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.vpIndex)).getAdapter()).getItem(position);
    }

    private String ids(int position) {
        View view = page(position).getView();
        // Returns "" while the page has no view.
        return view == null ? "" : ids(((BravivioSwipeRefreshRecyclerView<VideoEntity>) view.findViewById(R.id.recyclerView)).getData());
    }

    private void tab(String title) {
        TestUtils.tap(main.findViewById(R.id.segmentTab), title);
    }

    /** 再点已选中的分段按钮，打开它的选择页（经清单找到 BrowserActivity） */
    private BravivioBaseJavaScript choicePage(String title, String url) {
        tab(title);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(url, intent.getStringExtra(BravivioBrowserActivity.EXTRA_URL));
        choice = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        return ((BravivioWebView) choice.findViewById(R.id.webView)).getBravivioBaseJavaScript();
    }

    private static String ids(List<VideoEntity> list) {
        // Joins video ids with no separator; ids 6, 5, 4, 3 give "6543".
        String ids = "";
        for (VideoEntity video : list) {
            ids += video.getVideoId();
        }
        return ids;
    }

    private static void login() {
        // Uses the same user id and code as the feed's own user, so that the popups and praise
        // checks run as that account.
        SYApplication.setUser(JSON.parseObject("{userId:1,userCode:'u10001'}", UserEntity.class));
    }

    private static String texts(View view, int... ids) {
        // Texts are joined by single spaces. substring(1) drops the leading one, so at least one
        // id is needed.
        String text = "";
        for (int id : ids) {
            text += " " + ((TextView) view.findViewById(id)).getText();
        }
        return text.substring(1);
    }

    /**
     * 手指从窗口按在 view 的中间，每 ms 毫秒移动 dy（0 为抬起、按下），抬起
     */
    private static void touch(View view, int ms, int... dy) {
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
        view.getRootView().dispatchTouchEvent(obtain(t, t, ACTION_DOWN, x, y, 0));
        for (int i = 0; i < dy.length; i++) {
            // The last step is an up. A zero at an even index is an up, a zero at an odd index is
            // a down, and anything else is a move.
            int action = i == dy.length - 1 || dy[i] == 0 && i % 2 == 0 ? ACTION_UP : dy[i] == 0 ? ACTION_DOWN : ACTION_MOVE;
            // y is moved before the event is built, and step i fires at t + ms*(i+1).
            view.getRootView().dispatchTouchEvent(obtain(t, t + ms * i + ms, action, x, y += dy[i], 0));
        }
    }

    private View praised(int count, int color) {
        View[] cell = new View[1];
        // Waits until the first cell shows the count, has a null icon tag exactly when the color
        // is white, and has a drawable tint whose default equals color.
        TestUtils.waitFor(() -> (cell[0] = rv.getLayoutManager().findViewByPosition(0)) != null
                && texts(cell[0], R.id.tvPraiseCount).equals("" + count)
                && (color == 0xffffffff) == (cell[0].findViewById(R.id.imgPraise).getTag() == null)
                && ReflectionHelpers.<ColorStateList>getField(((ImageView) cell[0].findViewById(R.id.imgPraise)).getDrawable().getConstantState(), "mTint").getDefaultColor() == color);
        return cell[0];
    }

    /**
     * 像播放器那样报告第 position 个视频放到的位置（共 10 秒）
     */
    private ViewGroup play(int position, long played) {
        // Scrolls and idles so that the cell at position is laid out before its listener is
        // called.
        rv.scrollToPosition(position);
        TestUtils.idle();
        View cell = rv.getLayoutManager().findViewByPosition(position);
        ((SelfVideoView) cell.findViewById(R.id.videoView)).getOnPlayerListener().onPlaying(10000, played);
        return cell.findViewById(R.id.flPopupContainer);
    }

    private String started() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Class name, or the text "null" for an implicit Intent, followed by the EXTRA_URL.
        return (intent.getComponent() == null ? null : intent.getComponent().getClassName()) + intent.getStringExtra(BravivioBrowserActivity.EXTRA_URL);
    }

    private static String alert() {
        // Polls until the latest dialog is a showing AlertDialog, then reads its message.
        TestUtils.waitFor(() -> getLatestDialog() instanceof AlertDialog && getLatestDialog().isShowing());
        return texts(getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }
}
