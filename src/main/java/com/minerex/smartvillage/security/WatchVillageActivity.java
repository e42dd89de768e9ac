/*
 * Shows the cameras of one village, chosen by the village name in the "key" intent extra, as a
 * grid. The device list is not fetched; loadDevices fills it from string resources for two known
 * village names, all sharing one server URL. Tapping an available cell runs an HTTP online check,
 * and only a status of 1 opens the video screen with the device's UID and server URL. The title
 * bar's right button opens ChooseVillageActivity, and a result code of 103 reloads the grid for
 * the returned name.
 */
package com.minerex.smartvillage.security;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.minerex.network.HttpHelper;
import com.minerex.network.JsonMapper;
import com.minerex.network.Urls;
import com.minerex.beans.DeviceBean;
import com.minerex.beans.DeviceBean.DataEntity.DevicesEntity;
import com.minerex.beans.IsOnlineBean;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.adapter.DeviceGridAdapter;
import com.minerex.smartvillage.home.ChooseVillageActivity;
import com.minerex.util.SpUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.minerex.util.view.GridInScrollView;
import com.seldeno.homeca.demo.VideoActivity2;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WatchVillageActivity extends BaseActivity {

    @ViewInject(R.id.my_gridview)
    public GridInScrollView gridView;

    @ViewInject(R.id.nodata)
    public TextView noDataText;

    /**
     * Must be non-null before loadDevices runs, since a Java switch on a null String throws
     * NullPointerException.
     */
    private String villageName;

    /**
     * Created once in initDeviceList and cleared and refilled on every loadDevices call; the
     * adapter and the click handler read this same list.
     */
    private List<DeviceBean.DataEntity.DevicesEntity> devices;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_village);

        x.view().inject(this);
        villageName = getIntent().getStringExtra("key");

        initialize();
    }

    private void loadDevices() {
        // Clearing first keeps a reload after choosing another village from adding to the previous
        // village's cameras.
        devices.clear();
        // A "smartvillage.ddnsHost" system property, when set, replaces the server URL from
        // resources for every device.
        String serverUrl = System.getProperty("smartvillage.ddnsHost", getString(R.string.watch_village_shangfangcun_server_url));
        switch (villageName) {
            case "上坊村":
                devices.add(new DevicesEntity(getString(R.string.watch_village_shangfangcun_item1_name),getString(R.string.watch_village_shangfangcun_item1_UID),serverUrl));
                devices.add(new DevicesEntity(getString(R.string.watch_village_shangfangcun_item2_name),getString(R.string.watch_village_shangfangcun_item2_UID),serverUrl));
                break;
            case "枫木村":
                devices.add(new DevicesEntity(getString(R.string.watch_village_fengmucun_item1_name),getString(R.string.watch_village_fengmucun_item1_UID),serverUrl));
                devices.add(new DevicesEntity(getString(R.string.watch_village_fengmucun_item2_name),getString(R.string.watch_village_fengmucun_item2_UID),serverUrl));
                break;
        }

        // Any name outside the two cases leaves the list empty, so the name is shown followed by a
        // no-camera message in place of the grid.
        if (devices.size() < 1) {
            noDataText.setText(new StringBuffer().append(villageName).append("暂时没有摄像头数据"));
            noDataText.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            noDataText.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            setupDeviceGrid();
        }
    }

    @Event({R.id.titlebar_iv_left, R.id.titlebar_tv_right})
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;
            case R.id.titlebar_tv_right:
                // The chooser's reply is handled in onActivityResult, which checks the result code
                // rather than this request code.
                startActivityForResult(ChooseVillageActivity.class, 104);
                break;
        }
    }


    public void initTitleBar() {

        // The right-hand "选村" text appears only when a MyOrgID value is stored in SpUtil.
        if (TextUtils.isEmpty((String)SpUtil.get("MyOrgID",""))) {
            new TitleBarHelper(this).init().setTitle(getString(R.string.security_type_0));
        } else
            new TitleBarHelper(this).init().setTitle(getString(R.string.security_type_0)).setRightText("选村");
    }

    /**
     * The caller shows the loading indicator first; every callback path hides it, and onFinished
     * hides it again after success or error.
     */
    public void checkOnlineAndPlay(final String serverUrl, final String uid) {
        HttpHelper.get(new CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
                hideLoadingUtil();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                showToast("设备连线失败");
                hideLoadingUtil();
            }

            @Override
            public void onFinished() {
                hideLoadingUtil();
            }

            @Override
            public void onSuccess(String result) {
                IsOnlineBean bean = JsonMapper.newAlwaysMapper().fromJson(result, IsOnlineBean.class);
                // Only status 1 counts as online; any other value shows the same failure toast as
                // a network error.
                if (bean.device.status == 1) {
                    Intent intent = new Intent(WatchVillageActivity.this, VideoActivity2.class);
                    intent.putExtra("Id", uid);
                    intent.putExtra("ServerUrl", serverUrl);
                    startActivity(intent);
                } else {
                    showToast("设备连线失败");
                }
                hideLoadingUtil();
            }
        }, Urls.ddnsUrl, new String[] { serverUrl, uid });
    }

    public void initDeviceList() {
        devices = new ArrayList<DevicesEntity>();
    }


    public void setupDeviceGrid() {
        final DeviceGridAdapter deviceAdapter = new DeviceGridAdapter(devices, WatchVillageActivity.this, 1);

        gridView.setAdapter(deviceAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // getChecked comes from the adapter; a false flag at this position shows the
                // offline toast without sending any request.
                if (deviceAdapter.getChecked()[position]) {
                    showLoadingUtil();
                    checkOnlineAndPlay(devices.get(position).ServerUrl, devices.get(position).Id);

                } else {
                    showToast("设备已离线");
                }
            }
        });

    }

    @Override
    public void getDataFromWeb(int flag) {
    }


    @Override
    public void initialize() {
        super.initialize();
        initTitleBar();
        initDeviceList();
        loadDevices();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch uses resultCode, so any child activity that returns 103 with data will reload
        // the grid; a null intent leaves the current village in place.
        switch (resultCode) {
            case 103:
                if (data != null) {
                    villageName = data.getStringExtra("name");
                    loadDevices();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
