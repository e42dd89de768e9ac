/*
 * Collects a new user's personal details and submits them as a registration request. The phone,
 * password and code come from the launching intent, and the village comes back from a chooser
 * activity. Gender, nation, politics, degree, marriage and birthday are picked through dialogs
 * that write into their TextViews. validateForm copies the chosen texts into the *Value fields,
 * and getDataFromWeb posts them together with the typed inputs. On success the phone and password
 * are returned to the caller with result code 111 and the screen closes.
 */
package com.minerex.smartvillage.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minerex.beans.RegisterBean;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.membercenter.ViewHelper;
import com.minerex.util.LogUtil;
import com.minerex.util.ParamEncoder;
import com.minerex.util.PhoneUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.minerex.util.picker.DateTimePicker;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterUserInfoActivity extends BaseActivity {

    @ViewInject(R.id.et_user_info_name)
    EditText nameEdit;
    @ViewInject(R.id.tv_user_info_phone)
    TextView phoneText;
    @ViewInject(R.id.et_user_info_id)
    EditText idNumberEdit;
    @ViewInject(R.id.idCard_place)
    EditText idCardPlaceEdit;
    @ViewInject(R.id.tv_user_info_village)
    TextView villageText;
    @ViewInject(R.id.tv_user_info_gender)
    TextView genderText;
    @ViewInject(R.id.tv_user_info_nation)
    TextView nationText;
    @ViewInject(R.id.tv_user_info_birthday)
    TextView birthdayText;
    @ViewInject(R.id.tv_user_info_politics)
    TextView politicsText;
    @ViewInject(R.id.person_info_standard_degree)
    TextView degreeText;
    @ViewInject(R.id.person_info_married)
    TextView marriedText;
    @ViewInject(R.id.person_info_address)
    EditText addressEdit;
    @ViewInject(R.id.person_info_email)
    EditText emailEdit;
    @ViewInject(R.id.person_info_career)
    EditText careerEdit;
    /**
     * These hold the values actually sent. resetFields sets them to empty, and birthday to a
     * resource default, so optional items the user never picks are sent with those defaults.
     */
    String villageId;
    String genderValue;
    String marriedValue;
    String nationValue;
    String birthdayValue;
    String politicsValue;
    String degreeValue;


    /**
     * Checks the required fields in order and stops at the first failure with a toast: name, an
     * 18-character ID number, ID-card place, village, then gender. Only after these pass are the
     * optional picker texts copied into their fields, skipping any that still show the
     * apply_choose placeholder. The email check then decides the final result.
     */
    private boolean validateForm(){
        boolean isValided = false;

        // The name fails when it is empty or when its encoded form is shorter than 4 characters.
        if(nameEdit.getText().toString().isEmpty()||ParamEncoder.encode(nameEdit.getText().toString()).length()<4){
            showToast(getString(R.string.mes_name_is_illegal));
        }else{
            if(idNumberEdit.getText().toString().length()!=18){
                showToast(getString(R.string.mes_user_id_illegal));
            }else{
                if(idCardPlaceEdit.getText().toString().isEmpty()){
                    showToast(getString(R.string.mes_user_id_place_illegal));
                }else{
                    // villageId is cleared to empty each time the chooser opens, so a chooser left
                    // without a result fails here.
                    if(villageId.equals("")){
                        showToast(getString(R.string.mes_user_village_illegal));
                    }else{
                        // Gender is required: its untouched label reads user_info_click_selecter,
                        // whereas the optional items below are compared against apply_choose.
                        if(genderText.getText().toString().equals(getString(R.string.user_info_click_selecter))){
                            showToast(getString(R.string.mes_user_gender_illegal));
                        }else{
                            if(!nationText.getText().toString().equals(getString(R.string.apply_choose))){
                                nationValue = nationText.getText().toString();
                            }
                            if(! birthdayText.getText().toString().equals(getString(R.string.apply_choose))){
                                birthdayValue = birthdayText.getText().toString();
                            }
                            if(! politicsText.getText().toString().equals(getString(R.string.apply_choose))){
                                politicsValue = politicsText.getText().toString();
                            }
                            if(! degreeText.getText().toString().equals(getString(R.string.apply_choose))){
                                degreeValue = degreeText.getText().toString();
                            }
                            if(! marriedText.getText().toString().equals(getString(R.string.apply_choose))){
                                marriedValue = marriedText.getText().toString();
                            }
                            if(!genderText.getText().toString().equals(getString(R.string.apply_choose))){
                                genderValue = genderText.getText().toString();
                            }
                            // An empty email skips the check entirely, and the form passes.
                            if(!emailEdit.getText().toString().equals("")&&PhoneUtil.checkEmail(emailEdit.getText().toString())){
                                showToast(getString(R.string.mes_user_email_illegal));
                            }else{
                                isValided = true;
                            }
                        }
                    }
                }
            }
        }
        return isValided;
    }

    /**
     * The pickers write the chosen item straight into the given TextView; validateForm reads the
     * values back from those TextViews.
     */
    @Event({R.id.titlebar_iv_left,R.id.btn_register_ok, R.id.tv_user_info_village, R.id.tv_user_info_birthday,
            R.id.tv_user_info_gender, R.id.tv_user_info_nation, R.id.tv_user_info_politics, R.id.person_info_standard_degree,
            R.id.person_info_married})
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.person_info_standard_degree:
                ViewHelper.showSingleChoiceDialog(this, degreeText, getResources().getStringArray(R.array.degree));
                break;
            case R.id.person_info_married:
                ViewHelper.showSingleChoiceDialog(this, marriedText, getResources().getStringArray(R.array.married));
                break;
            case R.id.tv_user_info_politics:
                ViewHelper.showSingleChoiceDialog(this, politicsText, getResources().getStringArray(R.array.politics));
                break;
            case R.id.tv_user_info_nation:
                ViewHelper.showSingleChoiceDialog(this, nationText, getResources().getStringArray(R.array.nations));
                break;
            case R.id.tv_user_info_village:
                // The village text and id are cleared before the chooser is launched, so leaving
                // the chooser without a choice leaves no stale village behind.
                villageId = "";
                villageText.setText("");
                startActivityForResult(ChooseVillageActivity.class, 103);
                break;
            case R.id.tv_user_info_gender:
                ViewHelper.showSingleChoiceDialog(this, genderText, getResources().getStringArray(R.array.gender));
                break;
            case R.id.tv_user_info_birthday:
                new DateTimePicker(this).showDialog(birthdayText);
                break;
            case R.id.btn_register_ok:
                if(validateForm()){
                    // getDataFromWeb ignores its type argument, so 4664 does not change which
                    // request is sent.
                    refreshData(4664, true);
                }
                break;
            case R.id.titlebar_iv_left:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 标题栏，手机号
     */
    public void initTitleAndPhone(){
        new TitleBarHelper(this).init()
                .setTitle(getString(R.string.regiser_title_2));
        // The phone shown here comes from the "phone" extra; the same extra is sent in the request
        // and returned on success.
        phoneText.setText(getIntent().getStringExtra("phone"));
    }

    /**
     * 默认值
     */
    public void resetFields(){
        degreeValue = "";
        politicsValue = "";
        nationValue = "";
        villageId = "";
        marriedValue = "";
        genderValue = "";
        // Birthday is the only field with a non-empty default, taken from a string resource.
        birthdayValue = getString(R.string.regiser_birth_default);
    }
    public void initExtra(){}

    @Override
    public void getDataFromWeb(int type) {
        // The parameters are positional: literal blanks and fixed flags sit in set slots between
        // the user's values, so inserting or moving an entry shifts every later field. Most text
        // values pass through ParamEncoder; phone, villageId and birthdayValue are sent unencoded.
        HttpHelper.post(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.log("register==", s);
                RegisterBean registerBean = new JsonParser<RegisterBean>().parseJson(s, RegisterBean.class);
                // On success the stored phone and password go back to the caller under LOGINNAME
                // and PWD with result code 111, and the screen then finishes.
                if (registerBean.success) {
                    Intent data = new Intent();
                    data.putExtra("LOGINNAME", getIntent().getStringExtra("phone"));
                    data.putExtra("PWD", getIntent().getStringExtra("pwd"));
                    setResult(111, data);
                    hideLoadingUtil();
                    finish();
                }
                // This runs on both branches, so the server message is shown whether or not
                // registration succeeded.
                showToast(registerBean.message);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                showToast("数据请求失败,请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished hides the loading indicator for every outcome, including errors.
                hideLoadingUtil();
            }
        }, Urls.addUserInfoUrl, new String[]{"", ParamEncoder.encode(nameEdit.getText().toString()),
                ParamEncoder.encode(emailEdit.getText().toString()), getIntent().getStringExtra("phone"),
                ParamEncoder.encode(getIntent().getStringExtra("pwd")),
                "1", "", villageId, "1", "1", "", "0", ParamEncoder.encode(getIntent().getStringExtra("code")),
                ParamEncoder.encode(idNumberEdit.getText().toString()),ParamEncoder.encode(idCardPlaceEdit.getText().toString()),
                ParamEncoder.encode(genderValue), ParamEncoder.encode(nationValue), birthdayValue, ParamEncoder.encode(politicsValue),
                ParamEncoder.encode(degreeValue), ParamEncoder.encode(marriedValue), ParamEncoder.encode(addressEdit.getText().toString()),
                ParamEncoder.encode(careerEdit.getText().toString())
        });
    }

    @Override
    public void initialize() {
        super.initialize();
        initTitleAndPhone();
        // resetFields must run before any submit, because validateForm fills only the *Value
        // fields for items the user picked, and villageId must be non-null for the equals check.
        resetFields();
        initExtra();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branches on the result code, not the request code; the chooser reports a village
        // with code 103, carrying its name and ID extras.
        switch (resultCode) {
            case 103:
                if (data!=null) {
                    villageText.setText(data.getStringExtra("name"));
                    villageId = data.getStringExtra("ID");
                }
                // Logs the village name and id after each result, including results with no data.
                LogUtil.log("name,orgID=",villageText.getText().toString()+","+villageId);
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register_info);
        x.view().inject(this);
        // Injection comes before initialize because initialize writes to phoneText.
        initialize();
    }

}
