// Stand-in for the AVLoadingIndicatorView library: a View drawing three pulsing dots (the library's
// BallPulse indicator) in indicatorColor while it is shown and attached; show()/hide() as the library.
package com.wang.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.minerex.smartvillage.R;

public class AVLoadingIndicatorView extends View {
    private static final int DEFAULT_SIZE_DP = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private String indicatorName;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AVLoadingIndicatorView, defStyleAttr, 0);
        paint.setColor(a.getColor(R.styleable.AVLoadingIndicatorView_indicatorColor, Color.WHITE));
        indicatorName = a.getString(R.styleable.AVLoadingIndicatorView_indicatorName);
        a.recycle();
        paint.setStyle(Paint.Style.FILL);
        animator.setDuration(750);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    /**
     * The name is only stored, and the constructor's indicatorName attribute is likewise stored
     * and never read. Every name draws the same three pulsing dots, whereas the library looks up
     * an indicator class by this name.
     */
    public void setIndicator(String indicatorName) {
        this.indicatorName = indicatorName;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float spacing = 4 * getResources().getDisplayMetrics().density;
        float radius = Math.max(0, Math.min(width - spacing * 2, height * 3) / 6);
        float cy = getPaddingTop() + height / 2;
        float x = getPaddingLeft() + width / 2 - 2 * radius - spacing;
        float t = animator.getAnimatedFraction();
        for (int i = 0; i < 3; i++) {
            // each dot shrinks and grows back, a third of a period after the one before it
            float phase = (t + i / 3f) % 1f;
            float scale = 0.3f + 0.7f * Math.abs(1f - 2f * phase);
            canvas.drawCircle(x + i * (2 * radius + spacing), cy, radius * scale, paint);
        }
    }

    private void updateAnimation() {
        if (getWindowToken() == null) {
            return; // not attached (also while the View constructor runs): onAttachedToWindow starts it
        }
        if (isShown()) {
            if (!animator.isStarted()) animator.start();
        } else {
            animator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }
}
