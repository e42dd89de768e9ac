/*
 * Shows task progress as a cancelable, indeterminate progress dialog. Success, failure and cancel
 * all end the same way: the dialog is dismissed and any non-empty message is shown as a long
 * toast. One shared instance is created on first request.
 */
package com.seldeno.homeca.newtask;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.widget.Toast;

class DialogFeedback extends TaskFeedback {

    private static DialogFeedback _instance = null;

    private ProgressDialog _dialog = null;

    public static DialogFeedback getInstance() {
        if (_instance == null) {
            _instance = new DialogFeedback();
        }

        return _instance;
    }

    @Override
    public void start(CharSequence message) {
        // Each start replaces the stored dialog reference, so a later finish dismisses only the
        // most recent dialog; the empty string is the title and true makes it indeterminate.
        _dialog = ProgressDialog.show(_context, "", message, true);
        _dialog.setCancelable(true);
    }

    @Override
    public void success(CharSequence message) {
        // Guards against a finish reported before any start.
        if (_dialog != null) {
            _dialog.dismiss();
        }

        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void failed(CharSequence message) {
        success(message);
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
    }

    @Override
    public void cancel(CharSequence message) {
        success(message);
    }
}
