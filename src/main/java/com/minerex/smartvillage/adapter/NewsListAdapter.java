/*
 * Lists news rows with a title, a subtitle, a date and an optional picture. A row with a VideoUrl
 * gets a video icon drawn inline after its title. Views are recycled through a holder in each tag,
 * so every field is set on every bind.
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

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewsListAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list; the caller's list is kept as is.
     */
    List<NewsInfoBean> newsList = new ArrayList<>();
    LayoutInflater inflater;
    Context context;

    public NewsListAdapter(Context context, List<NewsInfoBean> newsList) {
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
        NewsListViewHolder holder;
        if (convertView == null) {
            holder = new NewsListViewHolder();
            convertView = inflater.inflate(R.layout.item_tourism_list, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (NewsListViewHolder) convertView.getTag();
        }

        // A video row gets the title plus five spaces, and the image span covers the last four
        // characters. For a 3-character title the text is 8 long and the span runs from 4 to 8,
        // leaving one space between the title and the icon.
        if (newsList.get(position).VideoUrl != null && !newsList.get(position).VideoUrl.equals("")) {
            SpannableString string = new SpannableString(newsList.get(position).Cms_Title + "     ");
            Drawable drawable = context.getResources().getDrawable(R.drawable.video);
            // An ImageSpan draws its drawable at its bounds, so these are set to the drawable's
            // intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Baseline alignment keeps the icon level with the title text. The inclusive flag lets
            // the span grow over text inserted at its edges.
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            string.setSpan(imageSpan, string.length() - 4, string.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.title.setText(string);
        } else {
            holder.title.setText(newsList.get(position).Cms_Title);
        }

        // A null or empty SubTitle shows the fixed my_message_msg text. Otherwise the subtitle is
        // shown as plain text.
        if(TextUtils.isEmpty(newsList.get(position).SubTitle)){
            holder.introduce.setText(context.getString(R.string.my_message_msg));
        }else {
            holder.introduce.setText(newsList.get(position).SubTitle);
        }
        holder.time.setText(newsList.get(position).NewsDate);
        // The image view's visibility is set in both branches because a recycled row may come from
        // a row of the other kind.
        if (TextUtils.isEmpty(newsList.get(position).PicUrl)) {
            holder.image.setVisibility(View.GONE);
        } else {
            // PicUrl is relative; it is joined to Urls.baseUrl, and picloading shows until Glide
            // finishes.
            Glide.with(context).load(Urls.baseUrl + newsList.get(position).PicUrl).placeholder(R.drawable.picloading).into(holder.image);
            holder.image.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class NewsListViewHolder {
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
