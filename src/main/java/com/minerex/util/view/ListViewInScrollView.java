/*
 * ListView that measures to its full content height so it can sit inside a scrolling parent.
 */
package com.minerex.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewInScrollView extends ListView {
    //构造方法

    public ListViewInScrollView(Context context) {
        super(context);
    }

    public ListViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewInScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //以很大的AT_MOST高度测量，使所有子项都展开显示
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The shifted value fits MeasureSpec's size bits without disturbing its mode bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
