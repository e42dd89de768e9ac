/*
 * Row holder for list adapters: a new holder inflates the item layout once and stores itself as
 * the root view's tag, and get() later recovers it from a recycled convertView, updating only its
 * position. getView caches each child lookup in a SparseArray, so findViewById runs once per id
 * per holder.
 */
package com.minerex.smartvillage.camera;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder
{
    private final SparseArray<View> mViews;
    private View mConvertView;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId,
                       int position)
    {
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);

        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder(context, parent, layoutId, position);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
            holder.mPosition = position;
        }
        return holder;
    }


    public View getConvertView()
    {
        return mConvertView;
    }

    public <T extends View> T getView(int viewId)
    {
        View view = mViews.get(viewId);
        if (view == null)
        {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text)
    {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageByUrl(int viewId, String url)
    {
        // Every call asks for the shared ImageLoader with five threads and LIFO order; only the
        // first request in the process sets these, and the image view's tag is overwritten with
        // the url.
        ImageLoader.getInstance(5,ImageLoader.TaskOrder.LIFO).loadImage(url,getView
                (viewId));
        return this;
    }


}
