package com.minerex.smartvillage.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * PopupWindow over a given content view and a list of items. A tap outside closes it. Subclasses
 * take their extra options, then find their views, wire their events and load their data.
 */
public abstract class BasePopupWindow<T> extends PopupWindow {
    protected View contentView;
    protected Context context;
    protected List<T> items;

    public BasePopupWindow(View contentView, int width, int height, boolean focusable,
                           List<T> items, Object... options) {
        super(contentView, width, height, focusable);
        this.contentView = contentView;
        this.context = contentView.getContext();
        this.items = items;
        // A background is needed for outside taps to dismiss the window.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchable(true);
        setOutsideTouchable(true);
        applyOptions(options);
        initViews();
        initEvents();
        initData();
    }

    public View findView(int id) {
        return contentView.findViewById(id);
    }

    protected abstract void applyOptions(Object... options);

    public abstract void initViews();

    public abstract void initEvents();

    public abstract void initData();
}
