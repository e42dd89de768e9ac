/*
 * GridView that measures to its full content height so it can sit inside a scrolling parent.
 */
package com.minerex.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 可嵌套在ScrollView中使用的GridView，高度展开以显示全部内容
 */

public class GridInScrollView extends GridView {
    //构造方法

    public GridInScrollView(Context context) {
        super(context);
    }

    public GridInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridInScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //以很大的AT_MOST高度测量，使所有子项都展开显示
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 keeps the size inside MeasureSpec's size bits so the two mode
        // bits stay intact.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
