/*
 * Base list adapter that holds the data list, the context and a LayoutInflater created once in the
 * constructor; subclasses supply getView.
 */
package com.minerex.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器基类：持有数据、Context 与 LayoutInflater，子类实现 getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected ArrayList<T> items;
    protected Context context;
    protected LayoutInflater inflater;

    public BaseListAdapter(ArrayList<T> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so a list view never asks getItem for a position in it.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }
}
