/*
 * Placeholder with an image and a text for empty content, inflated from public_empty_view and
 * filled from the empty_image and empty_text XML attributes or from the setters.
 */
package com.minerex.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minerex.smartvillage.R;

public class EmptyViewLayout extends LinearLayout {

    private ImageView emptyImage;
    private TextView emptyTextView;
    private String emptyTextValue;
    private int emptyImageRes;

    public EmptyViewLayout(Context context) {
        this(context, null);
    }

    public EmptyViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.public_empty_view, this);
        emptyTextView = (TextView) findViewById(R.id.empty_text);
        emptyImage = (ImageView) findViewById(R.id.empty_img);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.mEmptyView);
        // A missing image attribute yields resource id 0, which is still passed to
        // setImageResource below.
        emptyImageRes = a.getResourceId(R.styleable.mEmptyView_empty_image, 0);
        emptyTextValue = a.getString(R.styleable.mEmptyView_empty_text);
        a.recycle();
        emptyImage.setImageResource(emptyImageRes);
        // An empty or missing text attribute keeps whatever text the inflated layout already has.
        if (!TextUtils.isEmpty(emptyTextValue)) {
            emptyTextView.setText(emptyTextValue);
        }
    }

    /**
     * Unlike the constructor, the setters apply values as given, including an empty string.
     */
    public void setEmptyView(String emptyTextValue, int emptyImageRes){
        emptyTextView.setText(emptyTextValue);
        emptyImage.setImageResource(emptyImageRes);
    }

    public void setEmptyImgRes(int emptyImageRes){
        emptyImage.setImageResource(emptyImageRes);
    }

    public void setEmptyValue(String emptyTextValue){
        emptyTextView.setText(emptyTextValue);
    }
}
