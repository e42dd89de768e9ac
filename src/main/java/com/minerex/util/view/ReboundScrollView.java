/*
 * ScrollView whose single child can be dragged past the top or bottom edge and springs back when
 * released. onLayout records the child's normal bounds, dispatchTouchEvent moves the child by a
 * fraction of the drag once scrolling has reached an edge, and on lift or cancel it restores those
 * bounds with a short animation. Every event is still passed on to ScrollView, so normal scrolling
 * continues alongside.
 */
package com.minerex.util.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 可以实现弹跳效果的 ScrollView
 */
public class ReboundScrollView extends ScrollView {
    //ScrollView 唯一的子View
    private View contentView;
    /**
     * Touch y that the pull distance is measured from; it follows the finger until an edge is
     * reached.
     */
    private float downY;
    //矩形，用来记录子View原始位置上下左右四个点的坐标
    private Rect originalRect = new Rect();
    //用来标记是否到达了顶部或底部
    private boolean atTop = false;
    private boolean atBottom = false;
    //子View是否已被拉离原位置
    public boolean isPulling = false;

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 判断是否滚动到顶部
     */
    private boolean isAtTop() {
        // True at scroll 0, or when the child's bottom lies above the viewport's bottom, as for a
        // child shorter than the view, where both edge checks hold.
        return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
    }
    /**
     * 判断是否滚动到底部
     *  contentView的高度小于等于（ScrollView的高度 + 已滚动距离）即判定为滚到了底部。
     */
    private boolean isAtBottom() {
        return contentView.getHeight() <= getHeight() + getScrollY();
    }

    /**
     * 在分发触摸事件前记录是否到达顶部或底部及按下位置，
     * 拖动超过一定距离时移动子View，抬起或取消时以动画弹回原位置。
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a child there is nothing to pull, so events go straight to ScrollView.
        if (contentView == null)
            return super.dispatchTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //判定是否到达顶部或底部
                atTop = isAtTop();
                atBottom =isAtBottom();
                //初次触摸屏幕时初始化DownY位置
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //如果拖动了一段距离，就要做回弹的动画，如果只是轻微拖动，不处理
                if (isPulling) {
                    //从当前位置平移回原始位置的动画
                    TranslateAnimation anim = new TranslateAnimation(0,0,contentView.getTop(),originalRect.top);
                    // The child is laid back at its recorded rect at once, and the 300 ms
                    // animation draws it moving from the pulled top to that rect's top.
                    anim.setDuration(300);//300ms
                    contentView.startAnimation(anim);
                    //将子View放回原始位置
                    contentView.layout(originalRect.left, originalRect.top,originalRect.right, originalRect.bottom);
                    //重置标记
                    atTop = false;
                    atBottom = false;
                    isPulling = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //没到达顶部或底部，更新按下位置并重新判断
                if (!atTop && !atBottom) {
                    // Until an edge is reached, downY follows the finger so the pull distance
                    // counts only from where the edge was hit.
                    downY = ev.getY();
                    atTop = isAtTop();
                    atBottom = isAtBottom();
                    break;
                }
                // Positive when the finger has moved down from downY.
                int deltaY = (int) (ev.getY() - downY);
                //滑动距离超过50，且方向与所在边界相符时移动子View
                if (Math.abs(deltaY) > 50) {
                    // Downward drags pull only at the top, upward ones only at the bottom, and
                    // either works when both hold, as for short content. Drags of 50 px or less
                    // leave the child in place.
                    if ((atTop && deltaY > 0) || (atBottom && deltaY < 0) || (atBottom && atTop)) {
                        //按滑动距离的0.3倍偏移
                        int dy = (int) ( (deltaY) * 0.3f);
                        // Example: a 100 px drag gives dy 30, so the child sits 30 px below its
                        // recorded bounds. The offset is applied to the recorded rect each time,
                        // not added to the previous offset.
                        contentView.layout(originalRect.left, originalRect.top + dy, originalRect.right, originalRect.bottom + dy);
                        isPulling = true;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);

    }

    /**
     * 在添加完子View之后，取Child(0)作为ScrollView下方的唯一子视图
     */
    @Override
    protected void onFinishInflate() {
        // Only the first child is used; with none, contentView stays null and touch handling falls
        // back to ScrollView.
        if (getChildCount() > 0)
            contentView = getChildAt(0);
        super.onFinishInflate();
    }

    /**
     * 记录子View的原始位置，回弹时据此复原。
     *
     * @param changed
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (contentView != null) {
            // Recorded after super lays out the child, so the rect matches the latest normal
            // layout that the rebound returns to.
            originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
        }
    }

}
