package com.minerex.smartvillage.res;

import com.minerex.smartvillage.R;

/**
 * 自定义控件的属性数组（属性在 res/values/attrs.xml 中声明），下标即控件读取时用的序号
 */
public class Styleable {
    /**
     * HorizontalProgressBarWithNumber：0 未到达部分颜色，1 已到达部分颜色，2 已到达部分高度，3 未到达部分高度，
     * 4 文字大小，5 文字颜色，6 文字与进度的间距，7 文字是否显示
     */
    public static final int[] HorizontalProgressBarWithNumber = {
            R.attr.progress_unreached_color,
            R.attr.progress_reached_color,
            R.attr.progress_reached_bar_height,
            R.attr.progress_unreached_bar_height,
            R.attr.progress_text_size,
            R.attr.progress_text_color,
            R.attr.progress_text_offset,
            R.attr.progress_text_visibility
    };

    /**
     * EmptyViewLayout：0 图片，1 文字
     */
    public static final int[] mEmptyView = {
            R.attr.empty_image,
            R.attr.empty_text
    };
}
