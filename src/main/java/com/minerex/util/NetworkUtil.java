/*
 * Reads the active connection from ConnectivityManager to tell whether any network, or WiFi in
 * particular, is connected. It also provides the no-network response: a toast, then, when given an
 * Activity, a dialog whose positive button opens the system wireless settings. isNetworkConnected
 * and isWifiConnected are aliases for isConnected and isWifi.
 */
package com.minerex.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.minerex.smartvillage.R;

/**
 * 网络状态与网络设置
 */
public class NetworkUtil {

    /**
     * Returns null when the connectivity service is unavailable or there is no active network, and
     * callers treat both cases as offline.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 是否有可用网络
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    /**
     * 当前网络是否 WiFi
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The active network must be connected as well as of WiFi type, so a WiFi network that is
        // still connecting reports false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    /**
     * 打开系统网络设置
     */
    public static void openNetworkSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 询问是否去设置网络
     */
    public static void showNetworkSettings(final Activity activity) {
        // The negative button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity).setTitle(R.string.base_net_dialog_title)
                .setMessage(R.string.base_net_dialog_message)
                .setPositiveButton(R.string.base_net_dialog_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openNetworkSettings(activity);
                    }
                })
                .setNegativeButton(R.string.base_net_dialog_cancel, null)
                .show();
    }

    /**
     * 提示网络不可用
     */
    public static void showNoNetworkTip(Context context) {
        Toast.makeText(context, R.string.base_net_unavailable, Toast.LENGTH_SHORT).show();
    }

    /**
     * 没有网络时：提示并询问是否去设置网络
     */
    public static void handleNoNetwork(Context context) {
        showNoNetworkTip(context);
        // The toast works with any context, but an AlertDialog needs an Activity window, so the
        // dialog is skipped for other contexts.
        if (context instanceof Activity) {
            showNetworkSettings((Activity) context);
        }
    }
}
