/*
 * Builds a fixed menu of up to six rows, each with an icon and a label picked by position. The
 * string items are not read for content.
 */
package com.minerex.smartvillage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.util.adapter.BaseListAdapter;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PersonInfoAdapter extends BaseListAdapter<String> {

    public PersonInfoAdapter(ArrayList<String> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        PersonInfoViewHolder holder;
        if (view == null) {
            holder = new PersonInfoViewHolder();
            view = inflater.inflate(R.layout.item_person_info_list, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (PersonInfoViewHolder) view.getTag();
        }
        // Hides the separator under the last row only. With 6 items, position 5 hides it and
        // positions 0 to 4 show it.
        if (position + 1 == items.size()) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        // Icon and label depend only on position. A position above 5 matches no case and keeps
        // whatever the recycled view showed.
        switch (position) {
            case 0:
                holder.pic.setImageResource(R.drawable.profile);
                holder.name.setText(context.getResources().getString(R.string.person_info_item_1));
                break;
            case 1:
                holder.pic.setImageResource(R.drawable.myworkorder);
                holder.name.setText(context.getResources().getString(R.string.person_info_item_2));
                break;
            case 2:
                holder.pic.setImageResource(R.drawable.mymessage);
                holder.name.setText(context.getResources().getString(R.string.person_info_item_3));
                break;
            case 3:
                holder.pic.setImageResource(R.drawable.password);
                holder.name.setText(context.getResources().getString(R.string.person_info_item_4));
                break;
            // Position 4 uses person_info_item_6 and position 5 uses person_info_item_7; no item_5
            // string is used.
            case 4:
                holder.pic.setImageResource(R.drawable.update);
                holder.name.setText(context.getResources().getString(R.string.person_info_item_6));
                break;
            case 5:
                holder.pic.setImageResource(R.drawable.share);
                holder.name.setText(context.getResources().getString(R.string.person_info_item_7));
                break;
        }
        return view;
    }


    class PersonInfoViewHolder {
        @ViewInject(R.id.pic)
        ImageView pic;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.line)
        TextView line;
    }

}
