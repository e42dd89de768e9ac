/*
 * Lists messages as rows with a title, a subtitle rendered from HTML, and a date. Rows are
 * recycled through a holder kept in each view's tag.
 */
package com.minerex.smartvillage.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minerex.beans.MyMessageBean;
import com.minerex.smartvillage.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageAdapter extends BaseAdapter {

    /**
     * The empty list set here is replaced by the one passed to the constructor.
     */
    List<MyMessageBean.DataEntity> messages = new ArrayList<>();
    LayoutInflater inflater;
    Context context;

    /**
     * Keeps the caller's list, not a copy, so changes to it show after notifyDataSetChanged.
     */
    public MessageAdapter(Context context, List<MyMessageBean.DataEntity> messages) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MessageViewHolder holder;
        if (convertView == null) {
            holder = new MessageViewHolder();
            // Inflated with no parent, so the layout's own root layout parameters are not applied.
            convertView = inflater.inflate(R.layout.item_country_intuoduce, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        holder.title.setText(messages.get(position).Cms_Title);
        // A null or empty SubTitle shows the fixed my_message_msg string instead. Any other value
        // is parsed as HTML, so tags in it are rendered, not shown as text.
        if(TextUtils.isEmpty(messages.get(position).SubTitle)){
            holder.introduce.setText(context.getString(R.string.my_message_msg));
        }else {
            holder.introduce.setText(Html.fromHtml(messages.get(position).SubTitle));
        }

        // NewsDate is shown exactly as received.
        holder.time.setText(messages.get(position).NewsDate);
        return convertView;
    }

    class MessageViewHolder {
        @ViewInject(R.id.title)
        TextView title;
        @ViewInject(R.id.introduce)
        TextView introduce;
        @ViewInject(R.id.time)
        TextView time;
    }
}
