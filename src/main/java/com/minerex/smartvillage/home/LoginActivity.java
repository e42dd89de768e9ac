/*
 * Signs a user in. checkInput trims both fields into userName and password, then passes a number
 * to refreshData that getDataFromWeb maps to requestLogin. A successful answer copies the user's
 * profile into SpUtil, sets the shown village to the user's own and marks the login. It then opens
 * the home screen unless the caller asked otherwise. Registration is started from here, and its
 * result fills in the two fields.
 */
package com.minerex.smartvillage.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.minerex.beans.LoginUserInfoBean;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.util.ParamEncoder;
import com.minerex.util.SpUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.edit_name)
	private EditText nameEdit;
	@ViewInject(R.id.edit_password)
	private EditText passwordEdit;
	/**
	 * Hold the trimmed input between checkInput and the later request.
	 */
	private String userName;
	private String password;


	private void requestLogin() {

		HttpHelper.post(new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable ex, boolean arg1) {
				showToast("登陆失败");
			}

			@Override
			public void onFinished() {
				hideLoadingUtil();
			}

			@Override
			public void onSuccess(String result) {

				JsonParser<LoginUserInfoBean> jsonParser = new JsonParser<>();
				LoginUserInfoBean loginUserInfoBean = jsonParser.parseJson(result, LoginUserInfoBean.class);
				// On failure only the server message is shown and nothing is stored.
				if (loginUserInfoBean.success) {


					// 存储登录用户的信息
					SpUtil.put("realName", loginUserInfoBean.data.Name);
					SpUtil.put("loginName", loginUserInfoBean.data.LoginName);
					SpUtil.put("idNumber", loginUserInfoBean.data.idNum);
					SpUtil.put("UserAddress",loginUserInfoBean.data.address);
					SpUtil.put("memberMobile", loginUserInfoBean.data.LoginName);
					SpUtil.put("UserOrgId", loginUserInfoBean.data.OrgID);
					SpUtil.put("UserOrgName", loginUserInfoBean.data.OrgName);
					SpUtil.put("loginPassword", loginUserInfoBean.data.Password);
					SpUtil.put("UserCODE",loginUserInfoBean.data.code);
					SpUtil.put("memberSex", loginUserInfoBean.data.sex);
					SpUtil.put("UserNation",loginUserInfoBean.data.nation);
					String birth=loginUserInfoBean.data.birth;
					// Keeps the first ten characters of a longer value: a 19-character value is
					// cut to 10, and a shorter one is stored as is.
					if(birth.length()>10){
						birth=birth.substring(0,10);
					}
					SpUtil.put("UserBrith",birth);
					SpUtil.put("UserPolitics",loginUserInfoBean.data.politics);
					SpUtil.put("UserEducation",loginUserInfoBean.data.education);
					SpUtil.put("UserMarriage",loginUserInfoBean.data.marriage);
					SpUtil.put("UserHome",loginUserInfoBean.data.home);
					SpUtil.put("UserWorlk",loginUserInfoBean.data.work);
					SpUtil.put("UserEmail",loginUserInfoBean.data.Email);
					SpUtil.put("memberId",loginUserInfoBean.data.ID);
					SpUtil.put("UserOrderBy",loginUserInfoBean.data.OrderBy);

					// The shown village starts as the user's own, so HomeActivity's id comparison
					// finds them equal. The village phone is stored under both keys.
					SpUtil.put("MyOrgID", loginUserInfoBean.data.OrgID);
					SpUtil.put("MyOrgName", loginUserInfoBean.data.OrgName);
					SpUtil.put("VILLAGETEL", loginUserInfoBean.data.Memo1);
					SpUtil.put("MYVILLAGETEL", loginUserInfoBean.data.Memo1);
					// The server's Url value is appended to baseUrl to form the stored avatar
					// address.
					SpUtil.put("USER_AVATAR", Urls.baseUrl + loginUserInfoBean.data.Url);
					SpUtil.put("ISLOGIN", "TRUE");

					// 刷新登录的状态
					refreshData(4661, true);

					// A caller that passes the extra key "1" only gets this screen closed. Any
					// other value, or none, also opens HomeActivity.
					String hdKey = getIntent().getStringExtra("key");
					if(TextUtils.isEmpty(hdKey) || !hdKey.equals("1")) {
						// 直接跳转到主界面
						startActivity(HomeActivity.class);
					}
					hideLoadingUtil();
					finish();
					showToast(getString(R.string.login_susscess));

				} else {
					showToast(loginUserInfoBean.message);
				}
			}
		}, Urls.userLoginUrl, new String[]{ParamEncoder.encode(userName), ParamEncoder.encode(password)});
	}


	@Event(value = { R.id.btn_login, R.id.forget_pwd, R.id.titlebar_iv_left, R.id.new_user_register })
	private void eventClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				checkInput();
				break;
			case R.id.forget_pwd:
				startActivity(ForgetPasswordActivity.class);
				break;
			case R.id.titlebar_iv_left:
				finish();
				break;
			case R.id.new_user_register:
				startActivityForResult(RegisterActivity.class, 111);
				break;
			default:
				break;
		}
	}

	public void setupTitle() {
		new TitleBarHelper(this).showBack().setTitle("登录");
	}

	public void initViews() {

	}

	public void initData() {

	}

	// 检测登录数据的有效性
	public void checkInput() {

		userName = nameEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		// Both fields were trimmed first, so input of only spaces counts as empty.
		if (password.equals("") || userName.equals("")) {
			showToast("用户名或密码不能为空");
			return;
		}
		refreshData(4664, true);

	}

	@Override
	public void getDataFromWeb(int what) {

		switch (what) {
		case 4664:
			requestLogin();
			break;
		default:
			break;
		}

	}

	@Override
	public void initialize() {
		super.initialize();

		setupTitle();
		initViews();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The registration chain returns result code 111 with the extras LOGINNAME and PWD, which
		// prefill the form. The request code is not checked.
		if (resultCode == 111 && data != null) {
			nameEdit.setText(data.getStringExtra("LOGINNAME"));
			passwordEdit.setText(data.getStringExtra("PWD"));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		x.view().inject(this);
		initialize();
	}
}
