/*
 * Shows a modal "loading" dialog for one Activity, built in code as a rounded, translucent black
 * panel with a spinner and a caption. The Dialog is created lazily on the first show and then
 * reused, so repeated show calls never stack dialogs. hide does nothing when no dialog is showing.
 */
package com.minerex.util.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.util.DisplayUtil;

/**
 * 加载中的等待框
 */
public class LoadingDialog {
    private Activity activity;
    private Dialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    private Dialog create() {
        // With padding p, the sides get 2p, the top and bottom p, and the corner radius and
        // caption gap p/2; a p of 32 px gives 64, 32, 16 and 16.
        int padding = DisplayUtil.dip2px(activity, 16);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        // Alpha 0xCC is 204 of 255, so the panel is about 80% opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(padding / 2);
        layout.setBackgroundDrawable(background);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(R.string.base_loading);
        text.setTextColor(Color.WHITE);
        text.setPadding(0, padding / 2, 0, 0);
        layout.addView(text);

        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(layout);
        // A tap outside does not close it, but the back key still can because the dialog stays
        // cancelable.
        d.setCanceledOnTouchOutside(false);
        if (d.getWindow() != null) {
            // Clears the default dialog frame so only the rounded panel is seen.
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return d;
    }

    public void show() {
        // Showing a dialog for an Activity that is finishing can throw a bad-token error, so the
        // call is skipped.
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = create();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 页面已销毁，窗口已不在
            }
        }
    }
}
