/*
 * Linear layout that intercepts every touch event. Its children never receive touches, and the
 * layout's own touch handling gets the whole gesture.
 */
package com.minerex.smartvillage.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyLinearlayout extends LinearLayout {

    public MyLinearlayout(Context context) {
        super(context);
    }

    public MyLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearlayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;// true拦截    消费侧   false 不拦截  传递侧
    }
}
