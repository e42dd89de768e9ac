/*
 * Lists work orders with their type, a shortened time and a status label picked from StatusFlag.
 * Rows are recycled through a holder in each tag.
 */
package com.minerex.smartvillage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minerex.beans.WorkOrderBean;
import com.minerex.smartvillage.R;
import com.minerex.util.adapter.BaseListAdapter;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WorkOrderAdapter extends BaseListAdapter<WorkOrderBean.DataBean> {

    public WorkOrderAdapter(ArrayList<WorkOrderBean.DataBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        WorkOrderViewHolder holder;
        if (view == null) {
            holder = new WorkOrderViewHolder();
            view = inflater.inflate(R.layout.item_my_work_order_list, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (WorkOrderViewHolder) view.getTag();
        }
        holder.type.setText(items.get(position).ApplyType);
        // Drops the last three characters of ApplyTime, so "12:30:45" becomes "12:30". A value
        // shorter than three characters makes substring throw.
        holder.time.setText(items.get(position).ApplyTime.substring(0, items.get(position).ApplyTime.length() - 3));
        // Flags 0 to 4 each map to a fixed status label. Any other value leaves the status text
        // from the recycled row.
        int flag = items.get(position).StatusFlag;
        if (flag == 0) {
            holder.status.setText("已删除");
        } else if (flag == 1) {
            holder.status.setText("已保存未提交");
        } else if (flag == 2) {
            holder.status.setText("退回");
        } else if (flag == 3) {
            holder.status.setText("提交");
        } else if (flag == 4) {
            holder.status.setText("已审批");
        }
        return view;
    }

    class WorkOrderViewHolder {
        @ViewInject(R.id.name)
        TextView type;
        @ViewInject(R.id.statue)
        TextView status;
        @ViewInject(R.id.time)
        TextView time;
    }

}
