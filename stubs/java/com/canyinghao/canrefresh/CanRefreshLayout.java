// Stand-in for the CanRefreshLayout library: a layout holding a header (id can_refresh_header), the content
// (can_content_view) and a footer (can_refresh_footer). Pulling the content down past the header's height
// when it is at its top refreshes, pulling it up past the footer's height when it is at its end loads more;
// the listeners are called and a() ends either, showing the complete state briefly before sliding back.
package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.minerex.smartvillage.R;

public class CanRefreshLayout extends FrameLayout {
    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING_MORE = 4, COMPLETING = 5;
    private static final int COMPLETE_SHOW_MS = 400;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private View headerView;
    private View contentView;
    private View footerView;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private int state = IDLE;
    private int offset;
    private float downY;
    private final int touchSlop;

    public CanRefreshLayout(Context context) {
        this(context, null);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // In this stub, no custom attributes are read from attrs, so XML settings that the
        // CanRefreshLayout library takes from its styleable attributes, such as its header and
        // footer styles, have no effect here.
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = findViewById(R.id.can_refresh_header);
        contentView = findViewById(R.id.can_content_view);
        footerView = findViewById(R.id.can_refresh_footer);
        if (headerView instanceof CanRefresh) {
            ((CanRefresh) headerView).setIsHeaderOrFooter(true);
            ((CanRefresh) headerView).onReset();
        }
        if (footerView instanceof CanRefresh) {
            ((CanRefresh) footerView).setIsHeaderOrFooter(false);
            ((CanRefresh) footerView).onReset();
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Ends the refresh or the loading of more that is under way (refreshComplete / loadMoreComplete). */
    public void a() {
        if (state != REFRESHING && state != LOADING_MORE) {
            return;
        }
        final View view = state == REFRESHING ? headerView : footerView;
        state = COMPLETING;
        call(view).onComplete();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // In this stub, the content and header or footer jump straight back to offset 0
                // once the delay ends, with no animation, whereas the library slides them back
                // smoothly.
                setOffset(0);
                call(view).onReset();
                state = IDLE;
            }
        }, COMPLETE_SHOW_MS);
    }

    private void startRefresh() {
        state = REFRESHING;
        setOffset(headerView.getMeasuredHeight());
        call(headerView).onRelease();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        state = LOADING_MORE;
        setOffset(-footerView.getMeasuredHeight());
        call(footerView).onRelease();
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /** The header/footer's callbacks; a view not implementing them gets none. */
    private CanRefresh call(View view) {
        if (view instanceof CanRefresh) {
            return (CanRefresh) view;
        }
        return new CanRefresh() {
            public void onReset() {}
            public void onPrepare() {}
            public void onPositionChange(float currentPercent) {}
            public void onRelease() {}
            public void onComplete() {}
            public void setIsHeaderOrFooter(boolean isHeader) {}
        };
    }

    private boolean startPull(float y) {
        float dy = y - downY;
        if (dy > touchSlop && headerView != null && !contentView.canScrollVertically(-1)) {
            state = PULL_DOWN;
        } else if (dy < -touchSlop && footerView != null && !contentView.canScrollVertically(1)) {
            state = PULL_UP;
        } else {
            return false;
        }
        downY = y;
        call(state == PULL_DOWN ? headerView : footerView).onPrepare();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return state == IDLE && startPull(ev.getY());
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return false;
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE) {
                    startPull(y);
                }
                if (state == PULL_DOWN) {
                    setOffset(Math.max(0, (int) ((y - downY) / 2)));
                    call(headerView).onPositionChange(offset / (float) Math.max(1, headerView.getMeasuredHeight()));
                } else if (state == PULL_UP) {
                    setOffset(Math.min(0, (int) ((y - downY) / 2)));
                    call(footerView).onPositionChange(-offset / (float) Math.max(1, footerView.getMeasuredHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULL_DOWN) {
                    if (offset >= headerView.getMeasuredHeight()) {
                        startRefresh();
                    } else {
                        release(headerView);
                    }
                } else if (state == PULL_UP) {
                    if (-offset >= footerView.getMeasuredHeight()) {
                        startLoadMore();
                    } else {
                        release(footerView);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void release(View view) {
        setOffset(0);
        call(view).onReset();
        state = IDLE;
    }

    private void setOffset(int newOffset) {
        int delta = newOffset - offset;
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left - getPaddingLeft() - getPaddingRight();
        int height = bottom - top - getPaddingBottom();
        int x = getPaddingLeft();
        int y = getPaddingTop() + offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childHeight = child.getMeasuredHeight();
            if (child == headerView) {
                child.layout(x, y - childHeight, x + width, y);
            } else if (child == footerView) {
                child.layout(x, height + offset, x + width, height + offset + childHeight);
            } else {
                child.layout(x, y, x + child.getMeasuredWidth(), y + childHeight);
            }
        }
    }
}
