/*
 * Shows a grid of device tiles, each with the device name and a camera icon whose image comes from
 * a network status request. Each time a row is bound, a new request goes through HttpHelper with
 * the device's ServerUrl and Id. The callback changes the icon only while the holder still shows
 * the same position. Online devices are recorded in the checked array, which getChecked hands to
 * callers. That array is sized once, from the list passed to the constructor.
 */
package com.minerex.smartvillage.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minerex.beans.DeviceBean;
import com.minerex.beans.IsOnlineBean;
import com.minerex.network.HttpHelper;
import com.minerex.network.JsonMapper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.minerex.util.DisplayUtil;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设备列表
 */
public class DeviceGridAdapter extends BaseAdapter {

    /**
     * Indexed by position; the same index is used for checked.
     */
    public List<DeviceBean.DataEntity.DevicesEntity> devices;
    public Context context;
    public LayoutInflater inflater;
    private int itemWidth;
    /**
     * The value 2 makes getView append a suffix to short names; no other value is checked.
     */
    private int gridType;
    /**
     * One flag per device, all false at first and set true only by an online status reply.
     */
    private Boolean[] checked;

    public DeviceGridAdapter(List<DeviceBean.DataEntity.DevicesEntity> data, Context context, int gridType) {
        this.devices = data;
        this.context = context;
        this.gridType = gridType;
        inflater = LayoutInflater.from(context);
        // Tile height is half the display width minus the pixels DisplayUtil.dip2px gives for
        // 24dp; if that is 72, a 1080-pixel display gives 540 - 72 = 468. The cast means the
        // context must be an Activity.
        itemWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 2 - DisplayUtil.dip2px(context, 24.0F);
        checked = new Boolean[devices.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = false;
        }
    }

    /**
     * Returns the live array, not a copy, so later status replies still show up in what the caller
     * holds.
     */
    public Boolean[] getChecked() {
        return checked;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeviceGridViewHolder holder;
        if (convertView == null) {
            holder = new DeviceGridViewHolder();
            convertView = inflater.inflate(R.layout.item_security_grid, null);
            x.view().inject(holder, convertView);
            // Fixes every tile's height to itemWidth while the width fills its grid column.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemWidth));
            convertView.setTag(holder);
        } else {
            holder = (DeviceGridViewHolder) convertView.getTag();
        }
        final DeviceBean.DataEntity.DevicesEntity entity = devices.get(position);
        // With gridType 2, a name shorter than 6 characters gets the fixed suffix appended. A
        // 4-character name is shown with the suffix; a 6-character name is shown as is.
        if (gridType == 2 && entity.Name.length() < 6) {
            holder.name.setText(new StringBuffer().append(entity.Name).append("服务站"));
        } else {
            holder.name.setText(entity.Name);
        }
        // Semi-transparent black (alpha 0x60) behind the name.
        holder.name.setBackgroundColor(0x60000000);
        // Stores the position this holder now shows, so a late reply for a recycled row can tell
        // it no longer matches.
        holder.position = position;
        // Runs on every bind, so scrolling back to a row sends its status request again.
        loadCameraStatus(entity.ServerUrl,entity.Id,holder,position);
        return convertView;
    }

    /**
     * The lock covers only starting the request; the callbacks run later, outside it.
     */
    private synchronized void loadCameraStatus(String serverUrl,String id,final DeviceGridViewHolder holder,final int position){
        HttpHelper.get(new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                IsOnlineBean isOnlineBean = JsonMapper.newAlwaysMapper().fromJson(s, IsOnlineBean.class);
                // Status 1 shows the online camera icon and sets the position's flag; this
                // callback never sets a flag back to false. The icon is set only while the
                // holder still shows this position.
                if(isOnlineBean.device.status==1){
                    if(holder.position==position){
                        holder.pic.setImageResource(R.drawable.cameraon);
                    }
                    checked[position] = true;
                }else if(holder.position==position){
                    holder.pic.setImageResource(R.drawable.cameraoff);
                }
            }

            // A failed request shows the offline icon but leaves the checked flag unchanged.
            @Override
            public void onError(Throwable throwable, boolean b) {
                if(holder.position==position){
                    holder.pic.setImageResource(R.drawable.cameraoff);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
                if(holder.position==position){
                    holder.pic.setImageResource(R.drawable.cameraoff);
                }
            }

            @Override
            public void onFinished() {

            }
        },Urls.ddnsUrl,new String[]{serverUrl,id});
    }

    class DeviceGridViewHolder {
        @ViewInject(R.id.pic)
        ImageView pic;
        @ViewInject(R.id.name)
        TextView name;
        /**
         * Set on each bind; compared in the callbacks.
         */
        int position;
    }
}
