/*
 * Fills a two-column grid of four fixed category tiles, each with a picture, a label and a label
 * colour chosen by position. Each tile's height is set from the display width.
 */
package com.minerex.smartvillage.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.util.DisplayUtil;
import com.minerex.util.adapter.BaseListAdapter;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SecurityGridAdapter extends BaseListAdapter<String> {

    private int itemWidth;

    /**
     * The context must be an Activity, because the constructor casts it to reach the window
     * manager.
     */
    public SecurityGridAdapter(ArrayList<String> items, Context context) {
        super(items, context);
        // Half the display width minus the pixels DisplayUtil.dip2px gives for 12dp. If that is
        // 36, a 1080-pixel display gives 540 - 36 = 504 as the tile height.
        itemWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 2 - DisplayUtil.dip2px(context, 12.0F);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        SecurityGridViewHolder holder;
        if (view == null) {
            holder = new SecurityGridViewHolder();
            view = inflater.inflate(R.layout.item_security_grid, null);
            x.view().inject(holder, view);
            // Set only when the view is first inflated; recycled views keep these parameters.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemWidth));
            view.setTag(holder);
        } else {
            holder = (SecurityGridViewHolder) view.getTag();
        }
        // Positions 0 to 3 each set a fixed picture, label and colour. Any other position keeps
        // the recycled view's content unchanged.
        switch (position) {
            case 0:
                holder.pic.setImageResource(R.drawable.watchvillage_bg);
                holder.name.setText(R.string.security_type_0);
                holder.name.setBackgroundColor(context.getResources().getColor(R.color.security_type_0));
                break;
            case 1:
                holder.pic.setImageResource(R.drawable.sightseeing_bg);
                holder.name.setText(R.string.security_type_1);
                holder.name.setBackgroundColor(context.getResources().getColor(R.color.security_type_1));
                break;
            case 2:
                holder.pic.setImageResource(R.drawable.watchhouse_bg);
                holder.name.setText(R.string.security_type_2);
                holder.name.setBackgroundColor(context.getResources().getColor(R.color.security_type_2));
                break;
            case 3:
                holder.pic.setImageResource(R.drawable.watchshop_bg);
                holder.name.setText(R.string.security_type_3);
                holder.name.setBackgroundColor(context.getResources().getColor(R.color.security_type_3));
                break;
        }
        return view;
    }


    class SecurityGridViewHolder {
        @ViewInject(R.id.pic)
        ImageView pic;
        @ViewInject(R.id.name)
        TextView name;
    }

}
