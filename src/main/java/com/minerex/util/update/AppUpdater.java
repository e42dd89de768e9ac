/*
 * Checks a server for a newer build of the app, asks the user, downloads the APK to external
 * storage and hands it to the system installer. checkForUpdate fetches and parses the version info
 * on a background thread, then posts message 3 or 4 to the handler, which owns all dialog and
 * toast work. Choosing update opens a progress dialog and starts DownloadThread, which streams the
 * file, posts progress as message 1 and posts message 2 at end of stream to trigger installApk.
 * updateInfo and downloadDir are shared across these threads: updateInfo must be filled before the
 * dialog shows, and the download must set downloadDir before installApk or resolveApkFile run.
 */
package com.minerex.util.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.minerex.util.view.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.xutils.common.util.IOUtil;

/**
 * 应用程序更新工具包
 */
public class AppUpdater {
    private Activity activity;

    // 下载应用程序的路径
    private String downloadDir;
    /**
     * Percent written by DownloadThread and read by the handler on message 1; it is a plain field
     * shared between the two threads.
     */
    private int progress;// 当前进度
    private Dialog progressDialog;// 下载进度条的对话框
    /**
     * Set by the progress dialog's cancel button; DownloadThread checks it after each chunk and
     * then stops without posting the install message.
     */
    private boolean cancelled = false;
    /**
     * When true, the loading dialog is shown during the check and hidden on messages 3 and 4; it
     * also gates the up-to-date toast.
     */
    private boolean showDialog = false;
    private boolean showNoUpdateToast;

    /**
     * Parsed server reply; the code reads the keys version, info, url and name. If parsing throws,
     * it keeps its previous value, which is null on a first check.
     */
    HashMap<String, String> updateInfo;

    private String updateMessage;// 更新信息

    /**
     * 构造函数，根据activity构造AppUpdater
     *
     * @param activity      上下文
     * @param showDialog    是否显示等待框
     * @param showNoToast   如果为最新是否显示提示
     */
    public AppUpdater(Activity activity, boolean showDialog, boolean showNoToast) {
        this.activity = activity;
        layoutInflater = activity.getLayoutInflater();
        displayMetrics = activity.getResources().getDisplayMetrics();
        this.showDialog = showDialog;
        this.showNoUpdateToast = showNoToast;
        this.loadingDialog = new LoadingDialog(this.activity);
    }

    /**
     * 检测是否有版本更新
     *
     * @return 是 true否  false
     */
    private boolean hasNewVersion() {
        // 获取当前软件版本
        int versionCode = getVersionCode(activity);
        //获取服务器版本信息
        InputStream inputStream;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(Urls.versionUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            inputStream = conn.getInputStream();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while opening the connection counts as no new version.
            if (conn != null) conn.disconnect();
            return false;
        }
        //解析服务器返回的版本信息
        UpdateInfoParser parser = new UpdateInfoParser();
        // A new version exists only when a reply parsed and its version number is strictly greater
        // than the installed versionCode, e.g. server 12 against installed 11 gives true, 11
        // against 11 gives false.
        try {
            updateInfo = parser.parse(inputStream);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IOUtil.closeQuietly(inputStream);
            conn.disconnect();
        }
        // 版本判断
        return updateInfo != null && Integer.valueOf(updateInfo.get("version")).intValue() > versionCode;
    }

    /**
     * 显示版本更新提示对话框
     */
    private void showUpdateDialog() {
        // Runs from the handler on message 3 and assumes updateInfo has been set by hasNewVersion.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.soft_update_title);
        // The server text may carry the two characters backslash and n; they are turned into real
        // line breaks before display.
        if (updateInfo.get("info") != null) {
            updateMessage = updateInfo.get("info").replace("\\n", "\n");
        } else {
            updateMessage = "有新版本可更新。";
        }
        builder.setMessage(updateMessage);
        // 当点确定按钮时从服务器上下载 新的apk 然后安装
        builder.setPositiveButton(R.string.soft_update_updatebtn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing first leaves only the progress dialog from startDownload on
                        // screen.
                        dialog.dismiss();
                        //进行下载
                        startDownload();
                    }
                });
        // 当点稍后按钮时关闭对话框
        builder.setNegativeButton(R.string.soft_update_later,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //水平进度条
    private HorizontalProgressBarWithNumber progressBar;
    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that built this AppUpdater; the worker threads route every UI change through it. Codes: 1
     * progress, 2 install, 3 new version, 4 none found, 5 download failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 更新进度
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    installApk();
                    break;
                case 3:
                    showUpdateDialog();
                    if (showDialog)
                        loadingDialog.hide();
                    break;
                case 4:
                    // The up-to-date toast appears only when both showDialog and showNoUpdateToast
                    // are true, so a silent check shows nothing.
                    if (showDialog) {
                        loadingDialog.hide();
                        if (showNoUpdateToast)
                            Toast.makeText(activity, R.string.soft_update_no, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 5:
                    Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void startDownload() {
        // The progress dialog is built before the thread starts, so progressBar is set by the time
        // message 1 arrives.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.soft_updating);
        final LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        progressBar = (HorizontalProgressBarWithNumber) v.findViewById(R.id.update_progress);
        builder.setView(v);
        builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only raises the flag; the running download sees it after its current chunk.
                cancelled = true;
            }
        });
        progressDialog = builder.create();
        // Outside taps do not close it, leaving the cancel button to set cancelled.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        runDownloadThread();
    }

    private void runDownloadThread() {
        new DownloadThread().start();


    }

    /**
     * 下载目标文件的线程
     */
    private class DownloadThread extends Thread {
        @Override
        public void run() {
            InputStream is = null;
            FileOutputStream fos = null;
            // Without mounted external storage the whole body is skipped, no message is posted and
            // only the progress dialog is dismissed at the end.
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    downloadDir = sdpath + "download";
                    Log.e("", "url = " + updateInfo.get("url"));
                    URL url = new URL(updateInfo.get("url"));
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(10000);
                    // The length comes from the response header, and progress divides by it.
                    int length = conn.getContentLength();

                    Log.e("最先取得文件的大小", "length = " + length);

                    is = conn.getInputStream();

                    File file = new File(downloadDir);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        // mkdir creates only the last directory level, so the storage root must
                        // already exist.
                        file.mkdir();
                    }
                    // The target path is checked to stay inside downloadDir before anything is
                    // written; a rejected name closes the stream and raises an IOException, which
                    // ends as message 5.
                    File apkFile = resolveApkFile();
                    if (apkFile == null) {
                        is.close();
                        throw new IOException("Invalid file name: " + updateInfo.get("name"));
                    }
                    fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    while (true) {

                        int numread = is.read(buf);
                        Log.e("", "numread = " + numread);
                        count += Math.max(numread, 0); // 读完时 numread 为 -1，不计入
                        Log.e("", "count = " + count);
                        // 计算进度条位置
                        Log.e("", "length = " + length);
                        // Example: count 51200 of length 204800 gives 0.25 and progress 25; the
                        // float cast keeps the division from truncating to 0.
                        progress = (int) (((float) count / length) * 100);
                        Log.e("", "progress = " + progress);
                        // 更新进度
                        handler.sendEmptyMessage(1);
                        // A read of 0 or -1 is treated as end of stream: the install message is
                        // posted and the loop ends. Progress is posted before this check, so the
                        // last update reflects the full count.
                        if (numread > 0) {
                            // 写入文件
                            fos.write(buf, 0, numread);
                        } else {
                            handler.sendEmptyMessage(2);
                            break;
                        }
                        // 点击取消就停止下载.
                        if (cancelled) {
                            // Cancelling leaves the partial file in place and posts no install
                            // message.
                            break;
                        }
                    }
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Failures become a toast through message 5; the progress dialog is still
                // dismissed after the finally block.
                handler.sendEmptyMessage(5);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(5);
            } finally {
                // 下载失败时也关闭流
                IOUtil.closeQuietly(fos);
                IOUtil.closeQuietly(is);
            }
            // 取消下载对话框显示
            progressDialog.dismiss();
        }
    }

    /**
     * 安装apk
     */
    private void installApk() {
        // Resolves the same path DownloadThread wrote to, so it depends on downloadDir and the
        // name entry being unchanged since the download.
        File apkfile = resolveApkFile();
        if (apkfile == null || !apkfile.exists()) {
            return;
        }
        // Marks isFirstRun true in the private share preferences before the installer starts.
        SharedPreferences sp = activity.getSharedPreferences("share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirstRun", true);
        editor.commit();
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer open as its own task; the data is a plain file URI with the
        // APK MIME type.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        activity.startActivity(i);
    }

    /**
     * 取得下载目录中的apk文件，文件名不在下载目录内时返回null
     */
    private File resolveApkFile() {
        File dir = new File(downloadDir);
        File apkFile = new File(dir, updateInfo.get("name"));
        try {
            // Both paths are made canonical so names such as ../x.apk are judged by where they
            // really point. Example: dir /sdcard/download with name app.apk gives
            // /sdcard/download/app.apk, which starts with /sdcard/download/ and is returned;
            // ../app.apk resolves to /sdcard/app.apk and gives null. The trailing separator stops
            // a sibling like /sdcard/download2 from matching.
            String base = dir.getCanonicalPath() + File.separator;
            if (!apkFile.getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            // An error while resolving either path is treated as an invalid name.
            e.printStackTrace();
            return null;
        }
        return apkFile;
    }

    /**
     * 获取当前版本信息
     *
     * @return 当前版本的versionCode
     */
    public int getVersionCode(Context context) {
        // Reads the versionCode of a fixed package name rather than the context's own package; if
        // that package is not found the result is 0, so any server version above 0 counts as
        // newer.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(
                    "com.minerex.smartvillage", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private LayoutInflater layoutInflater;
    private DisplayMetrics displayMetrics;
    private LoadingDialog loadingDialog;

    /**
     * 检查是否有更新
     */
    public void checkForUpdate() {
        // The loading dialog is shown on the caller's thread before the network work moves to a
        // background thread.
        if (showDialog)
            loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                // The result goes back through the handler so the dialog or toast is shown on its
                // thread.
                if (hasNewVersion()) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        }.start();
    }
}
