/*
 * Base for threads that pull a camera's media for a DeviceInfo, drawing into a SurfaceView through
 * a VideoRenderer when one is given. Subclasses implement the playback controls, and the optional
 * queries default to 0. Results go to the UI as Handler messages: what 1 for connected, 3 for
 * status text and 4 for an error. running starts true and is cleared by stopRunning or by the
 * first error.
 */
package com.selvenex.ipcam;

import android.os.Handler;
import android.view.SurfaceView;

import com.selvenex.ipcam.media.VideoRenderer;

public abstract class MediaFetch extends Thread {

	protected DeviceInfo device;
    public VideoRenderer renderer = null;

    public Handler handler;
    public boolean running;

    public MediaFetch(Handler h, SurfaceView sv, DeviceInfo dv){
    	handler = h;
    	// Without a SurfaceView, renderer stays null.
    	if (sv!=null) renderer = new VideoRenderer(sv);
    	device = dv;
    	running = true;
    }
    
    public int getVolume(){
    	return 0;
    }

    public int getSpeed(){
    	return 0;
    }
    
    public abstract void setVolume(int val);
    public abstract void setSpeed(int val);
    public abstract int getDuration();
    public abstract int getCurrentPosition();
    public abstract void seekTo(int msec);
    public abstract void resumeStream();
    public abstract void pause();

    public abstract void play();
    public abstract void close();

    public long openStream(String ip, String port, String user, String password) {
        return 0;
    }

    public long openPlayback(String ip, String port, String user, String pwd, int ch, int size ){
    	return 0;
    }
    
    public int queryRecordCount(String sDate){
    	return 0;
    }
    
    public int getTotalTime(){
    	return 0;
    }
    
    public int getBitrate(){
    	return 0;
    }
    
    public int getErrorCode(){
    	return 0;
    }
    public int getPlayStatus(){
    	return 0;
    }
    
    public void stopRunning(){
    	running = false;
    }
    
    // An error is reported only once, while still running; other status messages always go out.
    public final void postStatus(boolean bError, String msg){
    	if (bError){
        	if (running){
        		running = false;
        		// Clearing running before sending drops any later error; after stopRunning, errors
        		// are dropped as well.
        		handler.sendMessage(handler.obtainMessage(4, msg));
        	}
    	}else{
    		handler.sendMessage(handler.obtainMessage(3, msg));
    	}
    }
    
    public final void notifyConnected(){
    	handler.sendMessage(handler.obtainMessage(1));
    }
    
    
    /**
     * Posts the fixed connection-failure text as an error, so it is sent only while running.
     */
    protected final void notifyConnectFailed(){
    	postStatus(true, "连接失败，用户名密码错误或设备离线！");
    }

}
