/*
 * First step of sign-up: it checks a phone number and password and can ask the server for a
 * verification code. It then hands phone, code and password to RegisterUserInfoActivity as intent
 * extras. When that screen returns result code 111, this one passes the same result and data back
 * to its caller and closes. That is how LoginActivity gets the new login filled in.
 */
package com.minerex.smartvillage.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.minerex.beans.GetCode;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.util.LogUtil;
import com.minerex.util.PhoneUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;

import java.util.regex.Pattern;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.edit_name)
	private EditText nameEdit;
	@ViewInject(R.id.checking_code)
	private EditText codeEdit;
	@ViewInject(R.id.user_pwd)
	private EditText pwdEdit;
	@ViewInject(R.id.edit_pdw_again)
	private EditText pwdAgainEdit;

	/**
	 * These are the same ordered checks as on the forgotten-password screen: phone, both fields
	 * filled, 6 to 20 letters, digits or underscores in the first field, then equality. The code
	 * field is not checked and goes on as typed.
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

	private void requestCode() {

		// Requests a code with the leading value "0", where the forgotten-password screen sends
		// "1".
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
		}, Urls.getNewCodeUrl, new String[]{"0", nameEdit.getText().toString()});

	}


	
	@Event(value = { R.id.btn_checking_code, R.id.btn_register_next, R.id.titlebar_iv_left })
	private void eventClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_iv_left:
			finish();
			break;
		case R.id.btn_checking_code:
			if(PhoneUtil.isPhoneNumber(nameEdit.getText().toString())) {
				// The phone is validated before any request. 4664 is the case getDataFromWeb maps
				// to requestCode.
				refreshData(4664, true);
			} else {
				showToast(getString(R.string.mes_illegal_phone_number));
			}
			break;
		case R.id.btn_register_next:
			if(checkInput()) {
				// phone, code and pwd are the extra keys the next screen must read. 111 is the
				// code onActivityResult checks for on the way back.
				Intent intent = new Intent(this, RegisterUserInfoActivity.class);
				intent.putExtra("phone", nameEdit.getText().toString());
				intent.putExtra("code", codeEdit.getText().toString());
				intent.putExtra("pwd", pwdEdit.getText().toString());
				startActivityForResult(intent, 111);
			}
			break;
		default:
			break;
		}
	}

	public void setupTitle() {
		new TitleBarHelper(this)
				.setTitle(getString(R.string.regiser_title)).showBack();
	}

	@Override
	public void getDataFromWeb(int what) {

		switch (what) {
		case 4664:
			requestCode();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code 111 is relayed with its data unchanged, whatever the request code, so
		// the chain of screens closes back to the one that opened registration.
		if (resultCode == 111) {
			hideLoadingUtil();
			setResult(111, data);
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		x.view().inject(this);
		initialize();
	}
}
