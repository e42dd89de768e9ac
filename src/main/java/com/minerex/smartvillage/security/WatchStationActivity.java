/*
 * Lists monitoring devices in a grid and opens the live view for the one the user taps. initialize
 * builds the title bar and handler; then, if there is a network, requestDevices calls
 * DeviceService on a pool thread and posts the result as message 0x1234 to DeviceHandler on the
 * main thread. handleMessage shows either the grid or an error text, and setupGridView binds the
 * device list to the adapter. A tap on a device the adapter marks as checked runs
 * checkDeviceStatus, which queries the status URL and starts VideoActivity2 with the device Id and
 * ServerUrl only when the reply reports status 1.
 */
package com.minerex.smartvillage.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.minerex.api.DeviceService;
import com.minerex.beans.DeviceBean;
import com.minerex.beans.IsOnlineBean;
import com.minerex.network.JsonMapper;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.adapter.DeviceGridAdapter;
import com.minerex.util.LogUtil;
import com.minerex.util.NetworkUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.minerex.util.view.GridInScrollView;
import com.seldeno.homeca.demo.VideoActivity2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Function: 安全防范(监控)系统 (安全防范/观看电站)
 */
public class WatchStationActivity extends BaseActivity {
    @ViewInject(R.id.my_gridview)
    public GridInScrollView gridView;
    @ViewInject(R.id.nodata)
    public TextView emptyText;
    /**
     * handleMessage replaces this with the response's list, and the grid click handler reads the
     * field at click time.
     */
    private List<DeviceBean.DataEntity.DevicesEntity> devices;
    private DeviceHandler handler;
    /**
     * Three threads, though each initialize submits a single request; the pool is shut down in
     * onDestroy.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    private void requestDevices() {
        // The loading indicator shown here is hidden in handleMessage once the result arrives.
        showLoadingUtil();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // User name, password and authKey are settings (the system properties
                // smartvillage.stationUser, smartvillage.stationPassword and smartvillage.stationAuthKey):
                // the app holds none of them. LoginBody.toString() turns them into the JSON body passed
                // to DeviceService.
                LoginBody user = new LoginBody(System.getProperty("smartvillage.stationUser", ""),
                        System.getProperty("smartvillage.stationPassword", ""));
                LogUtil.log("user", user.userName);
                // The blocking DeviceService call runs on the pool thread because Android rejects
                // network calls on the main thread; its result travels as msg.obj, which
                // handleMessage checks for null before casting it to DeviceBean.
                Message msg = handler.obtainMessage(0x1234, DeviceService.getDevicesByUid(user.toString(),
                        System.getProperty("smartvillage.stationAuthKey", "")));
                // handler was created on the main thread in initData, so handleMessage runs there
                // and may touch views.
                handler.sendMessage(msg);
            }
        });
    }

    //事件单击事件统一处理
    @Event(R.id.titlebar_iv_left)
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;
        }
    }

    /**
     * titlebar部分
     */
    public void initTitleBar() {
        new TitleBarHelper(this).init().setTitle(getString(R.string.security_type_3));
    }

    /**
     * 检测该服务器设备状态
     *
     * @param serverUrl 设备所在服务器地址
     * @param id        设备Id
     */
    public void checkDeviceStatus(final String serverUrl, final String id) {
        // serverUrl and id fill Urls.ddnsUrl, and every outcome hides the loading indicator that
        // the grid click showed.
        HttpHelper.get(new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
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
                // Only status 1 opens the video page; any other value is reported as a failed
                // connection.
                if (bean.device.status == 1) {
                    Intent intent = new Intent(WatchStationActivity.this, VideoActivity2.class);
                    intent.putExtra("Id", id);
                    intent.putExtra("ServerUrl", serverUrl);
                    startActivity(intent);
                } else {
                    showToast("设备连线失败");
                }
                hideLoadingUtil();
            }
        }, Urls.ddnsUrl, new String[]{serverUrl, id});
    }

    public void initData() {
        // The handler is created here on the main thread, which binds it to the main looper;
        // initialize calls this before requestDevices, which needs it.
        handler = new DeviceHandler(this);
        devices = new ArrayList<>();
    }

    public void setupGridView() {
        // A new adapter is built each time data arrives, wrapping the devices list that
        // handleMessage has just assigned.
        final DeviceGridAdapter adapter = new DeviceGridAdapter(devices, this, 2);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getChecked is indexed by grid position, the same index used for devices; an
                // unchecked device gets the offline toast and no request is sent.
                if (adapter.getChecked()[position]) {
                    showLoadingUtil();
                    checkDeviceStatus(devices.get(position).ServerUrl, devices.get(position).Id);
                } else {
                    showToast("设备已离线");
                }
            }
        });
    }

    @Override
    public void getDataFromWeb(int type) {
    }

    @Override
    public void initialize() {
        super.initialize();
        initTitleBar();
        initData();
        // Without a network the request is skipped and the no-network tip is shown, leaving the
        // grid empty.
        if (isNetwork()) {
            requestDevices();
        } else {
            hideLoadingUtil();
            NetworkUtil.showNoNetworkTip(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_village);
        // Views are injected before initialize, which relies on gridView and emptyText.
        x.view().inject(this);
        initialize();
    }

    @Override
    protected void onDestroy() {
        // shutdown accepts no new tasks but lets a running request finish.
        executor.shutdown();
        super.onDestroy();
    }

    class LoginBody {
        String userName;
        String password;

        public LoginBody(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        public String toString() {
            // Builds the JSON by hand; for a user name a and a password b the result is
            // {"UserName":"a","Password":"b"}.
            final StringBuffer sb = new StringBuffer("{");
            sb.append("\"UserName\":\"").append(userName).append('"');
            sb.append(",\"Password\":\"").append(password).append('"');
            sb.append('}');
            return sb.toString();
        }
    }

    public class DeviceHandler extends Handler {
        WeakReference<Activity> activityRef;

        public DeviceHandler(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Three outcomes: Code 0 with devices shows the grid, Code 0 with none shows the
            // no-data text, and a non-zero Code or a null result shows the retry text.
            switch (msg.what) {
                case 0x1234:
                    if (msg.obj != null) {
                        DeviceBean bean = (DeviceBean) msg.obj;
                        if (bean.Code == 0) {
                            devices = bean.Data.Devices;
                            if (devices != null && devices.size() > 0) {
                                emptyText.setVisibility(View.GONE);
                                gridView.setVisibility(View.VISIBLE);
                                setupGridView();
                            } else {
                                emptyText.setText("无数据显示");
                                emptyText.setVisibility(View.VISIBLE);
                                gridView.setVisibility(View.GONE);
                            }
                        } else {
                            emptyText.setText("数据请求失败,请稍候重试");
                            emptyText.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.GONE);
                        }
                    } else {
                        emptyText.setText("数据请求失败,请稍候重试");
                        emptyText.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    }

                    break;
                default:
                    break;
            }
            // Runs for every message, so the indicator from requestDevices is hidden whatever the
            // outcome.
            hideLoadingUtil();
        }

    }
}
