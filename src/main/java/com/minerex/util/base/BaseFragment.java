/*
 * Fragment counterpart of the base Activity. It lazily creates a LoadingDialog on the host
 * Activity, shows it in refreshData before calling the subclass's getDataFromWeb, and hides it in
 * hideLoading or onDestroy. The connectivity check and Activity launches go through getActivity()
 * without a check, so they assume the fragment is attached.
 */
package com.minerex.util.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.minerex.util.NetworkUtil;
import com.minerex.util.view.LoadingDialog;

/**
 * 所有 Fragment 的基类：等待框、提示、网络判断、页面跳转
 */
public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    private LoadingDialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Caches the host from getActivity() rather than from the context argument, for subclasses
        // to use after attachment.
        activity = getActivity();
    }

    /**
     * 视图创建后调用一次，子类覆盖时先调用 super.onShown()
     */
    public void onShown() {
        loadingDialog();
    }

    private LoadingDialog loadingDialog() {
        if (loadingDialog == null) {
            // The first call must happen while the fragment is attached, because getActivity() is
            // null before onAttach and after detach.
            loadingDialog = new LoadingDialog(getActivity());
        }
        return loadingDialog;
    }

    /**
     * 懒加载数据
     */
    protected abstract void lazyLoad();

    /**
     * 按 what 请求数据
     */
    public abstract void getDataFromWeb(int what);

    /**
     * 刷新数据：需要时先显示等待框，再请求 what 对应的数据
     */
    public void refreshData(int what, boolean showLoading) {
        if (showLoading) {
            loadingDialog().show();
        }
        getDataFromWeb(what);
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    public void showToast(String msg) {
        // Skips the toast when the fragment is detached, for example when it is called after the
        // fragment has left its Activity.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isNetwork() {
        return NetworkUtil.isConnected(getActivity());
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * 由所在的 Activity 发起，结果交给 Activity 的 onActivityResult
     */
    public void openActivityForResult(Class<?> cls, int requestCode) {
        getActivity().startActivityForResult(new Intent(getActivity(), cls), requestCode);
    }

    /**
     * 带一个字符串参数（键为 "key"）
     */
    public void openActivityWithStringExtra(Class<?> cls, String value) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra("key", value);
        startActivity(intent);
    }

    /**
     * 带一个整数参数（键为 "key"）
     */
    public void openActivityWithIntExtra(Class<?> cls, int value) {
        Intent intent = new Intent(getActivity(), cls);
        // Stored as an int extra, so the receiver must read it with getIntExtra("key",
        // defaultValue).
        intent.putExtra("key", value);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
