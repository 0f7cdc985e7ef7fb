/*
 * Draws 26 letters stacked in equal rows and maps touch positions to those rows. onTouchEvent
 * updates the chosen index and tells the listener only when the row changes. onDraw highlights
 * that index, and lifting or cancelling the touch clears it.
 */
package com.bravivio.android.base.views.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 竖直的 A-Z 字母索引条：手指按下或滑过某个字母时回调该字母
 */
public class BravivioWaveSideBarView extends View {

    public interface OnTouchLetterChangeListener {
        void onLetterChange(String letter);
    }

    /**
     * Row height and touch mapping both come from this array's length, so adding entries resizes
     * every row.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * One paint serves every letter; onDraw changes its color per row.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 当前按住的字母下标，-1 表示没有
     */
    private int choose = -1;
    private OnTouchLetterChangeListener onTouchLetterChangeListener;

    public BravivioWaveSideBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 12 sp is converted to pixels, so the text follows the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener onTouchLetterChangeListener) {
        this.onTouchLetterChangeListener = onTouchLetterChangeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 520 px tall view gives 20 px rows, and letter i is drawn in row i.
        float itemHeight = getHeight() * 1.0f / LETTERS.length;
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // to centre each letter in its row.
        float baseline = itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#ff5a00") : Color.parseColor("#666666"));
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: in a 520 px view, y 45 gives 45 / 520 * 26 = 2.25, index 2, letter C.
                // Touches above or below the view are clamped to A or Z.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // Moving within the same row does not notify again.
                if (index != choose) {
                    choose = index;
                    if (onTouchLetterChangeListener != null) {
                        onTouchLetterChangeListener.onLetterChange(LETTERS[index]);
                    }
                    invalidate();
                }
                // Consuming DOWN is needed to receive the MOVE and UP events that follow.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing choose means the next touch on the same letter notifies again.
                choose = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
