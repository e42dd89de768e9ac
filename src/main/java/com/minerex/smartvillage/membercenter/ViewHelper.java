/*
 * Static view helpers that set text with a fallback, show a single-choice picker that writes the
 * pick back into a TextView, and set a right-hand icon.
 */
package com.minerex.smartvillage.membercenter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.minerex.smartvillage.R;

import java.util.Arrays;

public class ViewHelper {

    /**
     * 设置TextView右边图标
     */
    public static void setDrawableRight(Context context, TextView textView, @DrawableRes int res) {
        // Every icon gets the gender_men icon's size, so both gender icons draw at the same size.
        // If either drawable is null, the TextView is left unchanged.
        Drawable menIcon = context.getResources().getDrawable(R.drawable.gender_men);
        Drawable icon = context.getResources().getDrawable(res);
        //设置TextView右边图标
        if (icon != null && menIcon != null) {
            icon.setBounds(0, 0, menIcon.getMinimumWidth(), menIcon.getMinimumHeight());
            textView.setCompoundDrawables(null, null, icon, null);
        }
    }

    /**
     * 单选框
     */
    public static void showSingleChoiceDialog(Context context, final TextView view,
                                              final String[] choices) {
        // The preselected row is the index of the view's current text in choices. When the text is
        // not among them, indexOf returns -1 and no row is checked.
        new AlertDialog.Builder(context).setSingleChoiceItems(choices, Arrays.asList(choices).
                indexOf(view.getText().toString()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {//点击事件
                view.setText(choices[position]);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 文本赋值
     */
    public static void setTextOrHint(EditText editText, String value, String hint) {

        // An empty value leaves any existing text in place and only sets the hint.
        if (!TextUtils.isEmpty(value)) {
            editText.setText(value);
        } else {
            editText.setHint(hint);
        }
    }

    /**
     * 文本赋值
     */
    public static void setTextOrDefault(TextView view, String value, String fallback) {
        // Unlike setTextOrHint, the fallback becomes the real text.
        if (!TextUtils.isEmpty(value)) {
            view.setText(value);
        } else {
            view.setText(fallback);
        }
    }


}
