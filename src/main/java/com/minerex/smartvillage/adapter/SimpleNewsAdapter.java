/*
 * Lists news items in the same row layout as the other news lists. Each row shows the title, the
 * publish date and an optional picture. Views are recycled through a holder in each tag.
 */
package com.minerex.smartvillage.adapter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SimpleNewsAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list.
     */
    List<NewsInfoBean> newsList = new ArrayList<>();
    LayoutInflater inflater;
    Context context;

    public SimpleNewsAdapter(Context context, List<NewsInfoBean> newsList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.newsList = newsList;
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

        // Rebinds every field on each call, since a recycled view still holds the previous row's
        // texts and picture.
        SimpleNewsViewHolder holder;
        if (convertView == null) {
            holder = new SimpleNewsViewHolder();
            convertView = inflater.inflate(R.layout.item_tourism_list, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (SimpleNewsViewHolder) convertView.getTag();
        }

        // Both the title view and the introduction view get Cms_Title; SubTitle is not read here.
        holder.title.setText(newsList.get(position).Cms_Title);
        holder.introduce.setText(newsList.get(position).Cms_Title);
        // Uses PubDate, where the other news adapters show NewsDate.
        holder.time.setText(newsList.get(position).PubDate);
        // An image loads only for a non-null, non-empty PicUrl, joined to Urls.baseUrl, with
        // profile_bg as the placeholder; a row without one hides the image.
        if (newsList.get(position).PicUrl != null && !newsList.get(position).PicUrl.equals("")) {
            Glide.with(context).load(Urls.baseUrl + newsList.get(position).PicUrl).placeholder(R.drawable.profile_bg).into(holder.image);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        return convertView;
    }

    class SimpleNewsViewHolder {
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
