/*
 * Shows a live camera feed in a SurfaceView, with a TextView shown in its place for status
 * messages. onCreate sets the layout, and initialize builds the title bar, then init builds a
 * CameraInfo from the launching intent's "ServerUrl" and "Id" extras. If the network is up, init
 * hands that CameraInfo and the surface to a MediaFetchWrap and starts monitoring; otherwise it
 * shows a message and opens network settings. Task progress comes back through the TaskListener
 * methods and text messages through mCallback, and both switch between the surface and the text
 * view.
 */
package com.seldeno.homeca.demo;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.util.NetworkUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.seldeno.homeca.bean.CameraInfo;
import com.seldeno.homeca.newtask.GenericTask;
import com.seldeno.homeca.newtask.TaskListener;

public class VideoActivity2 extends BaseActivity implements TaskListener {
	private MediaFetchWrap mMediaFetchWrap;
	private SurfaceView mWindow;
	private CameraInfo cameraInfo;
	boolean isMonitoring;
	private TextView msgShow;
	
    public void initSetup() {
    }

    /**
     * initTitle 初始化title条
     */
    public void initTitle() {
        new TitleBarHelper(this).build()
                .setTitle(getString(R.string.security_type_3));
    }

    /**
     * 初始化参数
     */
    public void initParam() {
    }

    @Override
    public void initialize() {
        // Must run after setContentView in onCreate, because init looks up the window and msg
        // views in the loaded layout.
        super.initialize();
        initTitle();
        init();
    }

    @Override
    public void getDataFromWeb(final int whichRequest) {
    }

    @Override
    public void onPreExecute(GenericTask aTask) {
    }

    @Override
    public void onCancelled(GenericTask task, Bundle params) {
        hideLoadingUtil();
    }

    @Override
    public void onProgressUpdate(GenericTask aTask, Bundle aParams) {
    	// Only a MonitorTask reporting INFO 1 while the wrapper is still monitoring reveals the
    	// video. A MonitorTask with any other INFO value only hides the spinner. Any other task
    	// type swaps in the maintenance text.
    	if(aTask instanceof MediaFetchWrap.MonitorTask){
	    	if(mMediaFetchWrap.isMonitoring()){//监控中
	    		if(aParams.getInt("INFO") ==1){//成功取到信息
	    			hideLoadingUtil();
	    			isMonitoring = true;
	    			mWindow.setVisibility(View.VISIBLE);
	    			msgShow.setVisibility(View.GONE);
	    		}else{
	    			hideLoadingUtil();
	    		}
	    	}
    	}else{
    		hideLoadingUtil();
			mWindow.setVisibility(View.GONE);
			msgShow.setVisibility(View.VISIBLE);
			msgShow.setText("监控系统维护中，请稍后...");
    	}
    }

    @Override
    public void onPostExecute(GenericTask aTask, Bundle aParams) {
    }

    /**
     * Messages from the wrapper: infoMsg shows its text as a toast, while errMsg shows a fixed
     * offline notice and closes the screen.
     */
    private MediaFetchWrap.Callback mCallback = new MediaFetchWrap.Callback() {
		
		@Override
		public void infoMsg(String str) {//提示消息
			hideLoadingUtil();
			showToast(str);
		}
		
		@Override
		public void errMsg(String str) {//错误消息
			hideLoadingUtil();			
			showToast("设备已离线");
			hideLoadingUtil();
			// finish makes isFinishing true, so the following onPause releases the wrapper.
			finish();
		}
	};
	
	
	/**
	 * init
	 */
	private void init(){
		mWindow  = findViewById(R.id.window);
		msgShow = findViewById(R.id.msg);
		cameraInfo = new CameraInfo();
		cameraInfo.setCameraserverurl(this.getIntent().getStringExtra("ServerUrl"));
		cameraInfo.setCamerain(this.getIntent().getStringExtra("Id"));
		cameraInfo.setCamerasn("whatever");
		if(isNetwork()){
			showLoadingUtil();
			mWindow.setVisibility(View.VISIBLE);
			msgShow.setVisibility(View.GONE);
			mMediaFetchWrap = new MediaFetchWrap(this, cameraInfo, this, mWindow);
			// The callback is set before monitor() so the wrapper already holds it once monitoring
			// starts.
			mMediaFetchWrap.setmCallback(mCallback);
			mMediaFetchWrap.monitor();
		}else{
			mWindow.setVisibility(View.GONE);
			msgShow.setVisibility(View.VISIBLE);
			msgShow.setText("请确认网络已打开!");
			NetworkUtil.showNetworkSettings(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video2);
		initialize();
	}
	
	@Override
	protected void onPause() {
		// no player is created when there was no network
		if(isFinishing() && mMediaFetchWrap != null){
			mMediaFetchWrap.release();	
		}
		super.onPause();
	}

}
