/*
 * Plays a short heart animation at a touch point. A red-tinted icon is added to the given
 * RelativeLayout, tilted by a random angle, animated by one AnimatorSet, and removed from the
 * layout when the set ends. The container has to be a RelativeLayout because placement relies on
 * its layout margins.
 */
package com.bravivio.shangyuan.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravivio.android.base.utils.AnimatorUtils;
import com.bravivio.android.base.utils.ImageUtils;
import com.bravivio.shangyuan.R;

import java.util.Random;

public class LikeViewHelper {
    /**
     * 显示喜欢效果
     */
    public static void showLike(MotionEvent event, final RelativeLayout ilContainer) {
        final ImageView imageView = new ImageView(ilContainer.getContext());
        int width = 100;
        int height = 100;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // The margins put the 100x100 icon's bottom-right corner at the touch point. A touch at
        // (300, 500) gives margins of 200 and 400, and a touch within 100 px of the left or top
        // edge gives negative margins.
        int spaceX = (int) event.getX() - width;
        int spaceY = (int) event.getY() - height;
        layoutParams.leftMargin = spaceX;
        layoutParams.topMargin = spaceY;

        imageView.setImageResource(R.mipmap.icon_praise_2);
        imageView.setImageDrawable(ImageUtils.tintDrawable(imageView.getDrawable(), ColorStateList.valueOf(Color.RED)));
        imageView.setLayoutParams(layoutParams);
        ilContainer.addView(imageView);
        int[] rotationArr = {-30, -20, -15, 0, 15, 20, 30};
        // nextInt(7) yields 0 to 6, one index for each entry of rotationArr.
        int random = new Random().nextInt(7);
        imageView.setRotation(rotationArr[random]);
        AnimatorSet animatorSet = new AnimatorSet();
        // Every animator is joined with with(), so they all start together when the set starts.
        // Any staging between them comes only from the values passed to AnimatorUtils.
        animatorSet.play(AnimatorUtils.scaleX(imageView, 2, 0.5f, 100, 0))
                .with(AnimatorUtils.scaleY(imageView, 2, 0.5f, 100, 0))
                .with(AnimatorUtils.alpha(imageView, 0, 1f, 100, 0))
                .with(AnimatorUtils.scale(imageView, "scaleX", 0.5f, 1, 50, 150))
                .with(AnimatorUtils.scale(imageView, "scaleY", 0.5f, 1, 50, 150))
                .with(AnimatorUtils.translationY(imageView, 0, -600, 800, 400))
                .with(AnimatorUtils.alpha(imageView, 1, 0, 300, 400))
                .with(AnimatorUtils.scale(imageView, "scaleX", 1, 3, 700, 400))
                .with(AnimatorUtils.scale(imageView, "scaleY", 1, 3, 700, 400));
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removing the view here keeps each tap from leaving an icon behind in the
                // container.
                ilContainer.removeView(imageView);
            }
        });
    }
}
