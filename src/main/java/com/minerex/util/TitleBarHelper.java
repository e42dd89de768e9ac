/*
 * Looks up the three title bar views of an Activity once and offers setters that each return this,
 * so calls can be chained. The constructor must run after the Activity's content view containing
 * those ids is set, because the views are looked up only there. init only shows the back icon,
 * while build also makes a click on it finish the Activity.
 */
package com.minerex.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minerex.smartvillage.R;

/**
 * 标题栏（layout/titlebar）的设置，方法可连缀调用
 */
public class TitleBarHelper {
    private Activity activity;
    private ImageView leftImage;
    private TextView titleText;
    private TextView rightText;

    public TitleBarHelper(Activity activity) {
        this.activity = activity;
        // findViewById returns null when an id is absent, and later setters would then throw
        // NullPointerException.
        leftImage = (ImageView) activity.findViewById(R.id.titlebar_iv_left);
        titleText = (TextView) activity.findViewById(R.id.titlebar_tv_title);
        rightText = (TextView) activity.findViewById(R.id.titlebar_tv_right);
    }

    /**
     * 普通页面的标题栏：显示返回键
     */
    public TitleBarHelper init() {
        return showBack();
    }

    /**
     * 显示返回键，点击关闭页面
     */
    public TitleBarHelper build() {
        // Replaces any listener set earlier through setLeftClickListener with one that finishes
        // the Activity.
        return showBack().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * 显示左侧返回键（点击由页面自己处理或经 setLeftClickListener 设置）
     */
    public TitleBarHelper showBack() {
        leftImage.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBarHelper setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    /**
     * 显示右侧文字
     */
    public TitleBarHelper setRightText(String text) {
        // Sets the text and the visibility together, so one call is enough to show the right-hand
        // text.
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 左侧换成指定图片并显示
     */
    public TitleBarHelper setLeftImage(int resId) {
        leftImage.setImageResource(resId);
        leftImage.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBarHelper setLeftClickListener(View.OnClickListener listener) {
        leftImage.setOnClickListener(listener);
        return this;
    }
}
