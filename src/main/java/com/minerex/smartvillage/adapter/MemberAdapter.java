/*
 * Binds each AddMemberBean's relation and name into a family-member row. It reuses the inflater
 * and item list that BaseListAdapter supplies.
 */
package com.minerex.smartvillage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minerex.beans.AddMemberBean;
import com.minerex.smartvillage.R;
import com.minerex.util.adapter.BaseListAdapter;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MemberAdapter extends BaseListAdapter<AddMemberBean> {

    public MemberAdapter(ArrayList<AddMemberBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MemberViewHolder holder;
        // A new row is inflated and its annotated fields injected once. A recycled row gets its
        // holder back from the tag, and both texts are rewritten on every bind.
        if (view == null) {
            holder = new MemberViewHolder();
            view = inflater.inflate(R.layout.item_family_member_list, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (MemberViewHolder) view.getTag();
        }
        holder.relation.setText(items.get(position).getRelation());
        holder.name.setText(items.get(position).getName());
        return view;
    }

    class MemberViewHolder {
        @ViewInject(R.id.relation)
        TextView relation;
        @ViewInject(R.id.name)
        TextView name;
    }

}
