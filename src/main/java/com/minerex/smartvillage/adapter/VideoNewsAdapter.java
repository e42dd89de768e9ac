/*
 * Lists news rows with a title, a subtitle, a date and an optional picture. A row with a VideoUrl
 * gets a video icon after its title. Each row is recycled through a holder in its tag, and every
 * field is set again on each bind.
 */
package com.minerex.smartvillage.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minerex.beans.NewsInfoBean;
import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.bumptech.glide.Glide;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoNewsAdapter extends BaseAdapter {
    public List<NewsInfoBean> newsList;
    public Context context;
    public LayoutInflater inflater;

    /**
     * Holds the caller's list directly; it must not be null, because getCount reads its size.
     */
    public VideoNewsAdapter(List<NewsInfoBean> newsList, Context context) {
        this.newsList = newsList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoNewsViewHolder holder;
        if (convertView == null) {
            holder = new VideoNewsViewHolder();
            convertView = inflater.inflate(R.layout.item_tourism_list, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoNewsViewHolder) convertView.getTag();
        }
        // TextUtils.isEmpty treats both null and "" as having no video.
        if (!TextUtils.isEmpty(newsList.get(position).VideoUrl)) {
            // The title gets five trailing spaces, and the icon replaces the last four. For a
            // 10-character title the text is 15 long and the span runs from 11 to 15, so one space
            // stays before the icon.
            SpannableString spanString = new SpannableString(newsList.get(position).Cms_Title + "     ");
            Drawable d = context.getResources().getDrawable(R.drawable.video);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // With no alignment given, ImageSpan aligns the icon to the line bottom.
            ImageSpan span = new ImageSpan(d);
            // The exclusive flag keeps text typed at either edge out of the icon span.
            spanString.setSpan(span, spanString.length() - 4, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.title.setText(spanString);
        } else {
            holder.title.setText(newsList.get(position).Cms_Title);
        }

        // A null or empty SubTitle shows the fixed my_message_msg string instead.
        if(TextUtils.isEmpty(newsList.get(position).SubTitle)){
            holder.introduce.setText(context.getString(R.string.my_message_msg));
        }else {
            holder.introduce.setText(newsList.get(position).SubTitle);
        }
        holder.time.setText(newsList.get(position).NewsDate);
        // Visibility is set in both branches so a recycled row never keeps the previous row's
        // picture state.
        if (TextUtils.isEmpty(newsList.get(position).PicUrl)) {
            holder.image.setVisibility(View.GONE);
        } else {
            // PicUrl is relative to Urls.baseUrl; picloading shows while Glide loads.
            Glide.with(context).load(Urls.baseUrl + newsList.get(position).PicUrl).placeholder(R.drawable.picloading).into(holder.image);
            holder.image.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    class VideoNewsViewHolder {
        @ViewInject(R.id.news_title)
        TextView title;
        @ViewInject(R.id.news_introdduce)
        TextView introduce;
        @ViewInject(R.id.news_image)
        ImageView image;
        @ViewInject(R.id.news_time)
        TextView time;
    }


}
