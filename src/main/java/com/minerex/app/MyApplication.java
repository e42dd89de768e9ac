/*
 * Sets up the Android application once per process, and only in the main process. onCreate finds
 * the current process name by matching its pid against the running processes and calls initApp
 * only when the name matches. initApp stores the instance and application context in static
 * fields, then initializes Logger, the context holder, SpUtil and the xUtils framework. It then
 * logs the heap limit, screen metrics and process name. Static key strings are shared as intent or
 * bundle keys.
 */
package com.minerex.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.util.DisplayMetrics;

import com.minerex.util.AppContextHolder;
import com.minerex.util.LogUtil;
import com.minerex.util.SpUtil;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import java.util.Iterator;
import java.util.List;

import org.xutils.x;

/**
 * @function:MyApplication
 */

public class MyApplication extends Application {
    private static MyApplication instance;
    public static Context appContext;
    public static String keyTag="TIELW";
    public static String keyUrl="URL";
    public static String keyItemId="ITEMID";
    /**
     * These aliases copy the value of keyTag or keyUrl or keyItemId when the class initializes, so
     * reassigning keyTag later leaves keyTitle and EXTRA_TITLE unchanged.
     */
    public static String keyTitle=keyTag;
    public static String EXTRA_TITLE=keyTag;
    public static String EXTRA_URL=keyUrl;
    public static String EXTRA_DATA=keyItemId;


    /**
     * Scans the running processes linearly for a matching pid and returns null if the list is null
     * or no process matches.
     */
    public static String getProcessName(Context context, int pID) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        if (l == null) {
            return null;
        }
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();
            if (info.pid == pID) {
                return info.processName;
            }
        }
        return null;
    }

    private void initApp(){
        // The static fields are set first because the holder, SpUtil and later code read
        // appContext.
        instance=this;
        appContext=getApplicationContext();

        initLogger();//Logger初始化
        new AppContextHolder(appContext);/*Application Context 包装类*/
        SpUtil.init(this, getPackageName());

        initXUtils();/*初始化x框架*/

        // maxMemory is in bytes, and integer division turns it into whole megabytes: 268435456
        // bytes logs as 256M.
        LogUtil.debug("APPLICATION", "手机给应用分配的最大运行内存 == " + Runtime.getRuntime().maxMemory()/1024/1024 + "M");

        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight= dm.heightPixels;
        float density=dm.density;//屏幕密度（0.75 / 1.0 / 1.5）
        int densityDPI=dm.densityDpi;//屏幕密度DPI（120 / 160 / 240）

        LogUtil.debug("APPLICATION", "屏幕宽度（像素） = " + screenWidth+"屏幕高度（像素） = " + screenHeight);
        LogUtil.debug("APPLICATION", "屏幕密度（0.75 / 1.0 / 1.5）  = " + density+"屏幕密度DPI（120 / 160 / 240） = " +densityDPI);

        String processName = getProcessName(this, Process.myPid());//获取当前进程名称
        LogUtil.debug("APPLICATION", "当前主进程进程名： " + processName);
    }

    private void initXUtils(){
        x.Ext.init(this);
        // Turns on xUtils debug output.
        x.Ext.setDebug(true);
    }

    // 初始化LOG,设置日志Tag名称
    private void initLogger(){
        // Sets the Logger tag, prints three stack methods per entry while skipping the first two,
        // omits thread info, and logs every level.
        Logger.init("smartvillage")
                .setMethodCount(3)
                .hideThreadInfo()
                .setLogLevel(LogLevel.FULL)
                .setMethodOffset(2);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = getProcessName(this, Process.myPid());
        // Only the process whose name is exactly the package name runs initApp. Any other process
        // of this app, or a null name, skips it, and instance and appContext stay null there.
        if(processName!=null && processName.equals("com.minerex.smartvillage")){//如果是主进程
            initApp();
        }else{
            LogUtil.debug("APPLICATION", "当前进程名（非主进程）： " + processName);
        }
    }
}
