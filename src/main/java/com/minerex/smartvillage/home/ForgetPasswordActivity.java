/*
 * Resets a forgotten password over the registration layout with two server calls. One asks for a
 * verification code for the typed phone number. The other submits that code together with the new
 * password. Each click passes a number to refreshData, and getDataFromWeb switches on the same
 * number to pick the request, so the two must stay in step. Both requests hide the loading
 * indicator in onFinished, and a successful submit closes the screen.
 */
package com.minerex.smartvillage.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.minerex.beans.ForgetPwdBean;
import com.minerex.beans.GetCode;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.util.LogUtil;
import com.minerex.util.ParamEncoder;
import com.minerex.util.PhoneUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;

import java.util.regex.Pattern;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ForgetPasswordActivity extends BaseActivity {

	@ViewInject(R.id.edit_name)
	private EditText nameEdit;
	@ViewInject(R.id.checking_code)
	private EditText codeEdit;
	@ViewInject(R.id.user_pwd)
	private EditText pwdEdit;
	@ViewInject(R.id.edit_pdw_again)
	private EditText pwdAgainEdit;
	@ViewInject(R.id.btn_register_next)
	private Button nextButton;


	/**
	 * Checks run in order and stop at the first failure, each with its own message: valid phone,
	 * both password fields filled, first password against the pattern, then the two passwords
	 * equal. Only the first field is matched against the pattern, since once the two are equal the
	 * second fits it too. The pattern needs 6 to 20 ASCII letters, digits or underscores: "abc12"
	 * fails with five characters, while "abc_123" passes.
	 */
	private boolean checkInput() {
		Pattern p = Pattern.compile("\\w{6,20}");
		if (!PhoneUtil.isPhoneNumber(nameEdit.getText().toString())) {
			showToast(getString(R.string.mes_illegal_phone_number));
			return false;
		}
		if (TextUtils.isEmpty(pwdEdit.getText().toString()) || TextUtils.isEmpty(pwdAgainEdit.getText().toString())) {
			showToast(getString(R.string.mes_pwd_is_empty));
			return false;
		}
		if (!p.matcher(pwdEdit.getText().toString()).matches()) {
			showToast(getString(R.string.mes_pwd_is_illegal));
			return false;
		}
		if (!pwdEdit.getText().toString().equals(pwdAgainEdit.getText().toString())) {
			showToast(getString(R.string.modification_password_msg_4));
			return false;
		}
		return true;
	}

	/**
	 * Asks the server to send a code to the typed number. The leading "1" is the value this screen
	 * sends, where the registration screen sends "0".
	 */
	private void requestCode() {

		HttpHelper.get(new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable ex, boolean arg1) {
				showToast("数据请求失败,请稍候重试");
			}

			@Override
			public void onFinished() {
				hideLoadingUtil();
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.log("getCode==", result);

				JsonParser<GetCode> jsonParser = new JsonParser<>();
				GetCode getCode = jsonParser.parseJson(result, GetCode.class);
				// the code comes to the phone by text message only; the answer tells that it was sent
				showToast(getCode.message);
			}
		}, Urls.getNewCodeUrl, new String[]{"1", nameEdit.getText().toString()});

	}

	// 校验验证码
	private void checkCode() {

		// Posts the phone number, then the code and the new password, each passed through
		// ParamEncoder. The parsed answer carries both the success flag and the message shown to
		// the user.
		HttpHelper.post(new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable ex, boolean arg1) {
				showToast("数据请求失败,请稍候重试");
			}

			@Override
			public void onFinished() {
				hideLoadingUtil();
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.log("compareCode==", result);

				JsonParser<ForgetPwdBean> jsonParser = new JsonParser<>();
				ForgetPwdBean forgetPwdBean = jsonParser.parseJson(result, ForgetPwdBean.class);

				// On success the screen is closed, and the server message is still toasted after
				// finish.
				if(forgetPwdBean.success) {
					hideLoadingUtil();
					finish();
				}
				showToast(forgetPwdBean.message);

			}
		}, Urls.updatePasswordUrl, new String[]{nameEdit.getText().toString(), ParamEncoder.encode(codeEdit.getText().toString()),
				ParamEncoder.encode(pwdEdit.getText().toString())});

	}


	@Event({ R.id.btn_checking_code, R.id.btn_register_next, R.id.titlebar_iv_left })
	private void eventClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_iv_left:
			finish();
			break;
		case R.id.btn_checking_code:
			if(PhoneUtil.isPhoneNumber(nameEdit.getText().toString())) {
				// The phone is checked before any request goes out. 4664 is the case
				// getDataFromWeb maps to requestCode.
				refreshData(4664, true);
			} else {
				showToast(getString(R.string.mes_illegal_phone_number));
			}
			break;
		case R.id.btn_register_next:
			if (checkInput()) {
				refreshData(4660, true);
			}
			break;
		default:
			break;
		}
	}

	public void setupTitle() {
		new TitleBarHelper(this)
		.setTitle(getString(R.string.froget_password))
		.showBack();

		// The layout is shared with registration, so its next button is relabelled as the commit
		// button here.
		nextButton.setText(getString(R.string.commit));
	}

	@Override
	public void getDataFromWeb(int what) {

		switch (what) {
		case 4664:
			requestCode();
			break;
		case 4660:
			checkCode();
			break;
		default:
			break;
		}

	}

	@Override
	public void initialize() {
		super.initialize();

		setupTitle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before injection, and injection must run before initialize,
		// because setupTitle writes to the injected nextButton.
		setContentView(R.layout.activity_register);
		x.view().inject(this);
		initialize();
	}
}
