/*
 * Stand-in for Lock9View (com.takwolf.android.lock9), the 3x3 gesture-pattern view, which no
 * registry serves. It offers what the app's gesture pages call: setCallBack(CallBack), the
 * callback's onFinish (a pattern of at least four dots) and onTooShort (too few dots), clear(),
 * showWrong() (shows the pattern as wrong, then clears it) and showRight() (shows it as right). A
 * pattern is the sequence of the dots' numbers, 1 to 9 row by row, e.g. "14789".
 */
package com.takwolf.android.lock9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Lock9View extends View {

    private static final int MIN_DOTS = 4;
    private static final long ERROR_SHOWN_MS = 600;

    private static final int COLOR_DOT = Color.GRAY;
    private static final int COLOR_DRAWING = Color.rgb(26, 115, 232);
    private static final int COLOR_WRONG = Color.rgb(217, 48, 37);
    private static final int COLOR_RIGHT = Color.rgb(30, 142, 62);

    private final StringBuilder mPattern = new StringBuilder();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPathColor = COLOR_DRAWING;
    private CallBack mCallBack;

    public Lock9View(Context context) {
        super(context);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public void clear() {
        mPattern.setLength(0);
        mPathColor = COLOR_DRAWING;
        invalidate();
    }

    public void showWrong() {
        mPathColor = COLOR_WRONG;
        invalidate();
        postDelayed(this::clear, ERROR_SHOWN_MS);
    }

    public void showRight() {
        mPathColor = COLOR_RIGHT;
        invalidate();
    }

    /**
     * @return the dot (1 to 9) whose centre is near the point, or 0
     */
    private int dotAt(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (column < 0 || column > 2 || row < 0 || row > 2) {
            return 0;
        }
        float dx = x - (column + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        float radius = Math.min(cellWidth, cellHeight) / 3f;
        return dx * dx + dy * dy <= radius * radius ? row * 3 + column + 1 : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clear();
                // fall through: the touch-down point may already be on a dot
            case MotionEvent.ACTION_MOVE:
                int dot = dotAt(event.getX(), event.getY());
                if (0 != dot && mPattern.indexOf(String.valueOf(dot)) < 0) {
                    mPattern.append(dot);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (0 < mPattern.length() && null != mCallBack) {
                    String pattern = mPattern.toString();
                    if (MIN_DOTS <= pattern.length()) {
                        mCallBack.onFinish(pattern);
                    } else {
                        mCallBack.onTooShort(pattern);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        float radius = Math.min(cellWidth, cellHeight) / 6f;
        mPaint.setStrokeWidth(radius / 2);
        for (int dot = 1; dot <= 9; dot++) {
            mPaint.setColor(mPattern.indexOf(String.valueOf(dot)) < 0 ? COLOR_DOT : mPathColor);
            canvas.drawCircle(centreX(dot, cellWidth), centreY(dot, cellHeight), radius, mPaint);
        }
        mPaint.setColor(mPathColor);
        for (int i = 1; i < mPattern.length(); i++) {
            int from = mPattern.charAt(i - 1) - '0';
            int to = mPattern.charAt(i) - '0';
            canvas.drawLine(centreX(from, cellWidth), centreY(from, cellHeight), centreX(to, cellWidth), centreY(to, cellHeight), mPaint);
        }
    }

    private static float centreX(int dot, float cellWidth) {
        return ((dot - 1) % 3 + 0.5f) * cellWidth;
    }

    private static float centreY(int dot, float cellHeight) {
        return ((dot - 1) / 3 + 0.5f) * cellHeight;
    }

    /**
     * Hears the finished pattern.
     */
    public interface CallBack {
        void onFinish(String gesture);

        void onTooShort(String gesture);
    }
}
