/*
 * monitor() and release() both run from the caller's side, MonitorTask runs on the thread pool,
 * and the handler runs on the main thread. The task waits on a one-shot latch that the handler
 * releases when the session reports success or an error. The task stores and starts the session
 * under this object's lock, and release takes it out under the same lock. A session the task
 * creates after release is therefore never started, and one started before release is stopped by
 * it.
 */
package com.seldeno.homeca.demo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;

import com.seldeno.homeca.bean.CameraInfo;
import com.seldeno.homeca.newtask.GenericTask;
import com.seldeno.homeca.newtask.TaskListener;
import com.selvenex.ipcam.DeviceInfo;
import com.selvenex.ipcam.MediaFetch;
import com.selvenex.ipcam.MediaFetchFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Shows one camera on a SurfaceView: MonitorTask looks the camera up on its DDNS server, lets
 * MediaFetchFactory pick the session for its link and factory type and starts it. The session's
 * messages come back through the handler: 1 connected, 3 an info text, 4 an error text.
 */
public class MediaFetchWrap {

    /**
     * Its methods are called on the main thread, and only while monitoring is true.
     */
    public interface Callback {
        void infoMsg(String str);

        void errMsg(String str);
    }

    /** How long MonitorTask waits for the session to report the camera connected. */
    private static final long CONNECT_TIMEOUT_MS = 20000;

    private final CameraInfo cameraInfo;
    private final TaskListener listener;
    private final SurfaceView surfaceView;
    private final Handler handler;
    private Callback mCallback;
    private MonitorTask monitorTask;
    private MediaFetch mediaFetch;
    /**
     * These flags are set on the main thread and read on the task's background thread.
     */
    private volatile boolean monitoring;
    private volatile boolean connected;
    private volatile boolean failed;
    /**
     * Each monitor() call replaces the latch, so a count left by an earlier run cannot release the
     * new wait.
     */
    private CountDownLatch outcome = new CountDownLatch(1);

    public MediaFetchWrap(Activity activity, CameraInfo cameraInfo, TaskListener listener, SurfaceView surfaceView) {
        this.cameraInfo = cameraInfo;
        this.listener = listener;
        this.surfaceView = surfaceView;
        this.handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // connected is set before countDown, so the task sees it as soon as await
                        // returns.
                        connected = true;
                        outcome.countDown();
                        break;
                    case 3:
                        if (monitoring && mCallback != null) {
                            mCallback.infoMsg((String) msg.obj);
                        }
                        break;
                    case 4:
                        // failed is set before countDown, so the task does not add a timeout error
                        // to the error the session has already sent.
                        failed = true;
                        outcome.countDown();
                        if (monitoring && mCallback != null) {
                            mCallback.errMsg((String) msg.obj);
                        }
                        break;
                }
            }
        };
    }

    public void setmCallback(Callback callback) {
        mCallback = callback;
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    /**
     * Starts MonitorTask; its progress Bundle carries "INFO" 1 once the picture comes.
     */
    public void monitor() {
        // The flags and the latch are reset before the task starts, so results from an earlier run
        // do not carry over.
        monitoring = true;
        connected = false;
        failed = false;
        outcome = new CountDownLatch(1);
        monitorTask = new MonitorTask();
        monitorTask.setListener(listener);
        monitorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stops the task and closes the session.
     */
    public void release() {
        MediaFetch fetch;
        // Takes the session out under the lock MonitorTask holds while storing and starting it.
        synchronized (this) {
            monitoring = false;
            fetch = mediaFetch;
            mediaFetch = null;
        }
        if (monitorTask != null) {
            // cancel(true) interrupts the waiting task, and AsyncTask then calls onCancelled
            // rather than onPostExecute, so no error reaches the callback.
            monitorTask.cancel(true);
        }
        if (fetch != null) {
            // The session is stopped outside the lock.
            fetch.stopRunning();
        }
        // Drops messages that are already queued, so none of them reaches the callback or the
        // latch after release.
        handler.removeCallbacksAndMessages(null);
    }

    public class MonitorTask extends GenericTask {

        @Override
        protected Bundle _doInBackground(Bundle... params) {
            Bundle result = new Bundle();
            DeviceInfo device = new DeviceInfo(cameraInfo.getCamerain(), cameraInfo.getCamerain(), cameraInfo.getCameraserverurl());
            if (isCancelled()) {
                return result;
            }
            // Any status other than 1 ends the run with the offline error before a session is
            // created.
            if (device.getStatus() != 1) {
                result.putString("ERROR", "设备已离线");
                return result;
            }
            MediaFetch fetch = MediaFetchFactory.createFetcher(handler, surfaceView, device);
            if (fetch == null) {
                result.putString("ERROR", "不支持该类型的设备");
                return result;
            }
            synchronized (MediaFetchWrap.this) {
                if (!monitoring) {
                    return result;
                }
                mediaFetch = fetch;
                fetch.start();
            }
            try {
                // await returns on message 1 or 4 or after 20000 ms; its boolean result is ignored
                // because the flags tell which one happened.
                outcome.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return result;
            }
            Bundle progress = new Bundle();
            // INFO is published on failure too, as 0, so the listener always learns the outcome
            // unless the task was interrupted.
            progress.putInt("INFO", connected ? 1 : 0);
            doPublishProgress(progress);
            // The timeout error is set only when neither message arrived within the wait.
            if (!connected && !failed) {
                result.putString("ERROR", "连接超时");
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            // super hands the result to the TaskListener before the error text goes to the
            // callback.
            super.onPostExecute(result);
            String error = result.getString("ERROR");
            // The monitoring check drops the error if release ran while the task was finishing.
            if (error != null && monitoring && mCallback != null) {
                mCallback.errMsg(error);
            }
        }
    }
}
