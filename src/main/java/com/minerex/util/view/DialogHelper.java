/*
 * Shows a confirmation dialog and, once the positive button is pressed, launches the installed app
 * for the given package, or else views the URL. The three public entry points differ only in the
 * positive button's label; each goes through show and then open. If nothing can be started, a
 * short toast is shown instead.
 */
package com.minerex.util.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.minerex.smartvillage.R;

/**
 * 合作应用/网站的确认框：确认后打开已安装的应用，没有安装则打开其网址
 */
public class DialogHelper {

    /**
     * 打开应用（未安装时打开其下载地址）
     */
    public static void showAppDialog(Context context, String packageName, String message, String url) {
        show(context, R.string.base_dialog_open_app, packageName, message, url);
    }

    /**
     * 打开链接（已安装对应应用时直接打开应用）
     */
    public static void showLinkDialog(Context context, String packageName, String message, String url) {
        show(context, R.string.base_dialog_open_link, packageName, message, url);
    }

    /**
     * The name argument is passed on as the package to launch, as in the other two entry points.
     */
    public static void showDialog(Context context, String name, String message, String url) {
        show(context, R.string.base_dialog_sure, name, message, url);
    }

    private static void show(final Context context, int positiveText, final String packageName, String message, final String url) {
        new AlertDialog.Builder(context).setTitle(R.string.base_dialog_title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the launch, so it is already gone when
                        // the user comes back.
                        dialog.dismiss();
                        open(context, packageName, url);
                    }
                })
                .setNegativeButton(R.string.base_dialog_cancel, null)
                .show();
    }

    private static void open(Context context, String packageName, String url) {
        // getLaunchIntentForPackage returns null when no installed package of that name has a
        // launcher entry, and that is what selects the URL route.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // Both routes can fail, for example when no app handles ACTION_VIEW for the URL; the toast
        // then replaces the crash.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.base_dialog_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
