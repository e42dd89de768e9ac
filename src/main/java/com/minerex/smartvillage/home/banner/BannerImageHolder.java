/*
 * Supplies one page of a ConvenientBanner carousel. createView builds a centre-cropped ImageView
 * and keeps it in the field, and UpdateUI then has Glide load the given path into that view, with
 * a loading drawable shown first.
 */
package com.minerex.smartvillage.home.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.minerex.smartvillage.R;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;

/**
 * @describe 轮播图片加载
 */
public class BannerImageHolder implements Holder<String> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String path) {
        // This relies on createView having run first, because imageView is only assigned there.
        Glide.with(context).load(path).placeholder(R.drawable.picloading).into(imageView);
    }
}
