/*
 * Draws a horizontal progress bar as a line for the reached part, the progress value followed by a
 * percent sign, and a line for the remainder, all centred vertically. The constructor reads XML
 * attributes over the dimension defaults set by field initializers, onMeasure fixes the height and
 * the drawable width, and onDraw places the three pieces from that width and the current progress.
 * One Paint is shared by the text and both lines, with colour and stroke width set before each
 * draw.
 */
package com.minerex.util.update;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.minerex.smartvillage.R;

/**
 * Description:带百分比数字的水平进度条
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
    /**
     * Defaults are in sp or dp and converted to pixels by the field initializers, which run after
     * the ProgressBar constructor, so resources are already available.
     */
    protected static final int DEFAULT_TEXT_SIZE = 10;//sp
    protected static final int DEFAULT_TEXT_COLOR = 0xFFFC00D1;//文字颜色
    protected static final int DEFAULT_COLOR_UNREACHED_COLOR = 0xFFD3D6DA;//未到达部分的颜色
    protected static final int DEFAULT_HEIGHT_REACHED_PROGRESS_BAR = 2;//进度的高度
    protected static final int DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR = 2;//没有进度部分的高度
    protected static final int DEFAULT_SIZE_TEXT_OFFSET = 10;//文字与进度的间距

    /**
     * painter of all drawing elements
     */
    protected Paint paint = new Paint();
    /**
     * color of progress text
     */
    protected int textColor = DEFAULT_TEXT_COLOR;
    /**
     * size of text
     */
    protected int textSize = spToPx(DEFAULT_TEXT_SIZE);
    /**
     * offset of draw progress and text
     */
    protected int textMargin = dipToPx(DEFAULT_SIZE_TEXT_OFFSET);
    /**
     * height of reached progress bar
     */
    protected int reachedBarHeight = dipToPx(DEFAULT_HEIGHT_REACHED_PROGRESS_BAR);

    /**
     * color of reached bar
     */
    protected int reachedBarColor = DEFAULT_TEXT_COLOR;

    /**
     * color of unreached bar
     */
    protected int unreachedBarColor = DEFAULT_COLOR_UNREACHED_COLOR;
    /**
     * height of unreached progress bar
     */
    protected int unreachedBarHeight = dipToPx(DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR);
    /**
     * view width except padding
     */
    protected int drawWidth;
    //是否显示文字
    protected boolean textVisible = true;

    /**
     * Both constructors take an AttributeSet, so the view is meant to be inflated from XML.
     */
    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainAttributes(attrs);
        // The paint starts with the text settings; onDraw switches colour and stroke width per
        // element.
        paint.setTextSize(textSize);
        paint.setColor(textColor);
    }

    private void obtainAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarWithNumber);
        textColor = typedArray.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_text_color, DEFAULT_TEXT_COLOR);
        // getDimension returns pixels, and each fallback is the field's already converted default.
        textSize = (int) typedArray.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_size, textSize);
        // Without its own attribute the reached bar takes the text colour, which has just been
        // read.
        reachedBarColor  = typedArray.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_reached_color, textColor);
        unreachedBarColor = typedArray.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_color, DEFAULT_COLOR_UNREACHED_COLOR);
        reachedBarHeight = (int) typedArray.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_reached_bar_height, reachedBarHeight);
        unreachedBarHeight = (int) typedArray.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_bar_height, unreachedBarHeight);
        textMargin = (int) typedArray.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_offset, textMargin);
        //显示不显示
        int textVisible = typedArray.getInt(R.styleable.HorizontalProgressBarWithNumber_progress_text_visibility, 0);
        // Any non-zero value hides the text; 0 or a missing attribute keeps it visible.
        if (textVisible != 0) {
            this.textVisible = false;
        }
        // Recycled only after every value has been copied into fields.
        typedArray.recycle();
    }

    /**
     * 如果高直接指定为match_parent和确定值，则直接使用测量值。
     * 如果为wrap_content，则自适应大小，大小为字体、进度条的最大值加上内边距
     *
     * 测量高度
     * @param measureSpec
     * @return
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // Example for the other modes: text height 14 px, bars 2 px and padding 5 top and bottom
        // give max(2, 14) + 10 = 24; under AT_MOST with a parent limit of 20 the height becomes
        // 20, while UNSPECIFIED keeps 24.
        if (mode == MeasureSpec.EXACTLY) {//match_parent or 确定
            result = size;
        } else {//wrap_content
            //文字高度
            float textHeight = (paint.descent() - paint.ascent());
            //padding
            float verticalPadding = getPaddingTop() + getPaddingBottom();
            //最后结果就是三个的最大高度
            result = (int) (Math.max(Math.max(reachedBarHeight, unreachedBarHeight), Math.abs(textHeight)) + verticalPadding);
            if (mode == MeasureSpec.AT_MOST) {
                //wrap_content 止于2者之小，不应大于父布局大小
                result = Math.min(result, size);
            }
        }
        return result;
    }

    /**
     * Fractions are truncated, so 1.5 px becomes 1.
     */
    protected int dipToPx(int dip) {
        return (int) applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip);
    }

    protected int spToPx(int sp) {
        return (int) applyDimension(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    private float applyDimension(int unit, float value) {
        return TypedValue.applyDimension(unit,
                value, getResources().getDisplayMetrics());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Translating to the left padding and half the height lets every element use y 0 as the
        // bar centre and x 0 as the drawable start; restore at the end undoes it.
        canvas.save();

        //x向右平移左内边距，y向下平移一半控件高度
        canvas.translate(getPaddingLeft(), getHeight() / 2);
        //普通进度条下：模拟按比例显示当前进度的长度。
        //android:max 和 android:progress 属性指定了当前的进度的比例。
        boolean noNeedBg = false;
        //还需计算进度宽度。Max：drawWidth = 1.0：progress：x
        float ratio = getProgress() * 1.0f / getMax();
        // Example: max 100, progress 40 and drawWidth 500 give ratio 0.4 and the text starting at
        // x 200. The text shows the raw progress value, so it equals a percent only when max is
        // 100.
        float progressPosX = (int) (drawWidth * ratio);
        String text = getProgress() + "%";
        //设置文本宽，然后可以居中、右等对齐
        float textWidth = paint.measureText(text);
        // ascent is negative, so this is half the glyph box offset; drawing at -textHeight puts
        // the text's middle on the bar line.
        float textHeight = (paint.descent() + paint.ascent()) / 2;
        // When the text would run past the right edge it is pinned to end at drawWidth, and the
        // unreached bar is skipped because nothing remains to its right.
        if (progressPosX + textWidth > drawWidth) {
            //文本超出，progressPosX向左移动，紧贴右边，为撑满宽做准备
            progressPosX = drawWidth - textWidth;
            noNeedBg = true;
        }

        // 画reached bar（已经到达位置进度条）
        float endX = progressPosX - textMargin / 2;
        // The reached bar ends half the text margin before the text; integer halving turns a
        // margin of 21 into 10. Near zero progress endX is not positive and the bar is not drawn.
        if (endX > 0) {
            paint.setColor(reachedBarColor);
            paint.setStrokeWidth(reachedBarHeight);
            //此处可见，Y方向的变化由translate主导
            canvas.drawLine(0, 0, endX, 0, paint);
        }
        // 画text（文字）
        if (textVisible) {
            paint.setColor(textColor);
            canvas.drawText(text,progressPosX,-textHeight, paint);
        }

        // 画unreached bar（还未达到位置）
        if (!noNeedBg) {
            // The unreached bar starts half the margin after the text and runs to drawWidth.
            float start = progressPosX + textMargin / 2 + textWidth;
            paint.setColor(unreachedBarColor);
            paint.setStrokeWidth(unreachedBarHeight);
            canvas.drawLine(start, 0, drawWidth, 0, paint);
        }
        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //测量宽/高度
        int width = MeasureSpec.getSize(widthMeasureSpec);
        //如果高直接指定为match_parent和确定值，则直接使用测量值。如果为wrap_content，则自适应大小
        int height = measureHeight(heightMeasureSpec);
        // Width is the spec size whatever its mode; only the height goes through measureHeight.
        // drawWidth is set after setMeasuredDimension because it reads the measured width.
        setMeasuredDimension(width, height);

        //可绘制宽度，去掉左右内边距
        drawWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

}
