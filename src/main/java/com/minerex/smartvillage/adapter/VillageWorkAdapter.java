/*
 * Shows each entry's text in a button-style layout. getItem returns that text, not the bean.
 */
package com.minerex.smartvillage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minerex.beans.VillageWorlkBean;
import com.minerex.smartvillage.R;

import java.util.List;

public class VillageWorkAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Holds only the text view of the most recently bound row, overwritten on each getView.
	 */
	private TextView textView;
	private List<VillageWorlkBean.DataBean> items;

	/**
	 * The raw List is stored unchecked, so its elements must be VillageWorlkBean.DataBean; any
	 * other type fails when getItemText reads it.
	 */
	public VillageWorkAdapter(Context context, List items) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = items;
	}

	public String getItemText(int position) {
		return items.get(position).text;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry's text, so a click handler calling getItem receives a String.
		return this.getItemText(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.peoplegove_button, null);
		}
		// The text view is looked up on every bind, since no holder is stored in the tag.
		textView = (TextView) convertView.findViewById(R.id.btn_tv);
		textView.setText(this.getItemText(position));
		return convertView;
	}
}
