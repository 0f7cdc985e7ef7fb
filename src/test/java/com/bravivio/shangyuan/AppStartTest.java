/*
 * Runs the app's start path under Robolectric with native graphics and prints each screen's title
 * and visible text. It starts WelcomeActivity, waits for the intent it launches and builds
 * UserMainActivity from that intent. The main screen is then laid out at 480 by 800 pixels, drawn
 * over black and written as a PNG. print and collect walk the view tree depth first.
 */
package com.bravivio.shangyuan;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivio.shangyuan.activity.UserMainActivity;
import com.bravivio.shangyuan.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 应用的启动：从启动页 WelcomeActivity 走到主界面，打印每个界面显示的内容并保存主界面截图。
 * README 里的启动命令运行的就是它：mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsFromWelcomeToTheMainScreen() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(welcome);
        // The welcome screen launches the next screen later, so this pumps the main looper until
        // an intent is recorded or ten seconds pass.
        Intent next = TestUtils.waitForStartedActivity(welcome);
        assertEquals(UserMainActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records started intents, so the main activity is built here from the
        // recorded intent.
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class, next).setup().get();
        // Lets posted work, such as server callbacks, finish before the screen's text is read.
        TestUtils.idle();
        print(main);
        View root = main.getWindow().getDecorView();
        // There is no real window to size the decor view, so it is measured and laid out with
        // exact sizes before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // 视频的 TextureView 在这里没有画面，留下透明区域；像设备上一样垫上黑色
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bmp, 0, 0, null);
        // Resolved against the working directory.
        File f = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            assertTrue(screen.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("主界面截图: " + f.getAbsolutePath());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " 标题: " + activity.getTitle());
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("   显示的文字: " + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; each other one is appended as [text] followed by a space.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
