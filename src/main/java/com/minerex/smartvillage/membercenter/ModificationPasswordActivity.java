/*
 * Changes the member's password. submitPassword checks the three fields locally before any
 * request. getDataFromWeb posts the member id with the encoded old and new passwords. On success,
 * all stored SpUtil values are cleared and LoginActivity is opened, so the user must sign in
 * again.
 */
package com.minerex.smartvillage.membercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minerex.beans.PasswordBean;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.home.LoginActivity;
import com.minerex.util.LogUtil;
import com.minerex.util.ParamEncoder;
import com.minerex.util.SpUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ModificationPasswordActivity extends BaseActivity {
    @ViewInject(R.id.old_password)      public EditText oldPasswordEdit;
    @ViewInject(R.id.new_password)      public EditText newPasswordEdit;
    @ViewInject(R.id.new_password_sure) public EditText confirmPasswordEdit;
    @ViewInject(R.id.commit)            public TextView commitView;

    /**
     * Only the back icon and the commit button are handled, and a commit only leads to a request
     * through submitPassword's checks.
     */
    @Event(value = {R.id.titlebar_iv_left, R.id.commit})
    private void eventClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;
            case R.id.commit:
                submitPassword();
                break;
        }
    }

    /**
     * The first failing check shows its toast and stops. For example, old "a", new "x" and confirm
     * "y" pass the empty checks but fail the match, show msg_4 and send nothing.
     */
    private void submitPassword() {
        if (oldPasswordEdit.getText().toString().isEmpty()) {
            showToast(getString(R.string.modification_password_msg_1));
        }else if (newPasswordEdit.getText().toString().isEmpty()) {
            showToast(getString(R.string.modification_password_msg_2));
        } else if (confirmPasswordEdit.getText().toString().isEmpty()) {
            showToast(getString(R.string.modification_password_msg_3));
        } else if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            showToast(getString(R.string.modification_password_msg_4));
        } else {
            // The flag value is passed on, but getDataFromWeb does not look at it.
            refreshData(4664, true);// 修改密码
        }
    }

    public void setupTitleBar() {
        new TitleBarHelper(this).init().setTitle(getResources().getString(R.string.person_info_item_4));
        commitView.setText(R.string.sure);
    }

    @Override
    public void getDataFromWeb(int requestFlag) {
        // The confirmation field is sent as the new password, which submitPassword has already
        // required to equal the new-password field.
        HttpHelper.post(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.debug("UpdatePassWord==", result);
                PasswordBean bean = new JsonParser<PasswordBean>().parseJson(result, PasswordBean.class);
                // SpUtil.clear() removes every stored value, including memberId and the profile
                // keys, which is why the user is sent to login. The request array was built before
                // sending, so clearing here does not affect it.
                if (bean.success) {
                    hideLoadingUtil();
                    finish();
                    SpUtil.clear();//退出登录;
                    startActivity(LoginActivity.class);
                }
                // The server's message is shown on success and on failure. On failure the screen
                // stays open with the entered passwords.
                showToast(bean.message);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("数据请求失败,请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Hiding the loading indicator here covers the success, error and cancelled cases
                // alike.
                hideLoadingUtil();
            }
        }, Urls.updatePassWordUrl, new String[]{
                (String) SpUtil.get("memberId", ""),
                ParamEncoder.encode(oldPasswordEdit.getText().toString()),
                ParamEncoder.encode(confirmPasswordEdit.getText().toString())
        });
    }

    @Override
    public void initialize() {
        super.initialize();
        setupTitleBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modification_password);
        x.view().inject(this);
        initialize();
    }
}
