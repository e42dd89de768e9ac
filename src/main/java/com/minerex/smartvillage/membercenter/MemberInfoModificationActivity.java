/*
 * Edits the stored member profile and sends it to the server. fillMemberInfo loads SpUtil values
 * into text fields and picker TextViews and resets five picker-backed fields. Tapping the right
 * title text runs validateInput, which both checks the required fields and copies chosen picker
 * values into those fields, and only then is a request made. getDataFromWeb posts every value in a
 * fixed positional order. On success it writes the same values back to SpUtil under the keys
 * MemberInfoActivity reads, then finishes.
 */
package com.minerex.smartvillage.membercenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minerex.beans.YZMCompareBean;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.util.LogUtil;
import com.minerex.util.ParamEncoder;
import com.minerex.util.SpUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.minerex.util.picker.DateTimePicker;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MemberInfoModificationActivity extends BaseActivity {
    /**
     * These hold the values for the nation, birthday, politics, education and marriage pickers
     * that are posted and saved. fillMemberInfo resets them, and validateInput overwrites each one
     * only when its picker shows something other than the apply_choose placeholder.
     */
    String nationName, birthDate, politicalStatus, educationLevel, marriageStatus;
    @ViewInject(R.id.person_info_name)      EditText nameEdit;//真实姓名
    @ViewInject(R.id.person_info_phone)     TextView phoneView;//手机号码 自己就是用户名
    @ViewInject(R.id.person_info_id)        EditText idEdit;//身份证号码
    @ViewInject(R.id.idCard_place)         EditText idPlaceEdit;//籍贯 地址
    @ViewInject(R.id.person_info_village)   TextView villageView;//所在村 不能改
    @ViewInject(R.id.person_info_gender)    TextView genderView;//性别
    @ViewInject(R.id.person_info_nation)    TextView nationView;//民族
    @ViewInject(R.id.person_info_birthday)  TextView birthdayView;//生日
    @ViewInject(R.id.person_info_politics)  TextView politicsView;//政治面貌
    @ViewInject(R.id.person_info_standard_degree) TextView educationView;//文化程度
    @ViewInject(R.id.person_info_married)   TextView marriedView;//婚否
    @ViewInject(R.id.person_info_address)   EditText addressEdit;//地址
    @ViewInject(R.id.person_info_email)     EditText emailEdit;//邮箱地址
    @ViewInject(R.id.person_info_career)    EditText careerEdit;//职业（工种）信息

    /**
     * A one-button dialog used to explain why the phone and village fields cannot be edited. Its
     * only action is to dismiss it.
     */
    private void showAlert(String msg){
        new AlertDialog.Builder(this)
                .setTitle("提示:")
                .setMessage(msg)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The checks run in this order, and the first failure shows its toast and returns false
     * without touching the picker fields. Only when all four pass are the picker values copied and
     * true returned.
     */
    private boolean validateInput() {
        // The minimum is tested on the ParamEncoder-encoded name, not on the raw character count.
        // The empty check comes first so an empty name is rejected either way.
        if ((nameEdit.getText().toString().isEmpty()) || (ParamEncoder.encode(nameEdit.getText().toString()).length() < 4)) {
            showToast(getString(R.string.mes_name_is_illegal));
        } else if (idEdit.getText().toString().length() != 18) {
            showToast(getString(R.string.mes_user_id_illegal));
        } else if (idPlaceEdit.getText().toString().isEmpty()) {
            showToast(getString(R.string.mes_user_id_place_illegal));
        } else if (genderView.getText().toString().equals(getString(R.string.user_info_click_selecter))) {
            showToast(getString(R.string.mes_user_gender_illegal));
        } else {
            // 未选择的项保留原值
            if (!nationView.getText().toString().equals(getString(R.string.apply_choose))) {
                nationName = nationView.getText().toString();
            }
            // For example, if the birthday still shows apply_choose, birthDate keeps the
            // regiser_birth_default value set in fillMemberInfo, and that default is what gets
            // posted and saved.
            if (!birthdayView.getText().toString().equals(getString(R.string.apply_choose))) {
                birthDate = birthdayView.getText().toString();
            }
            if (!politicsView.getText().toString().equals(getString(R.string.apply_choose))) {
                politicalStatus = politicsView.getText().toString();
            }
            if (!educationView.getText().toString().equals(getString(R.string.apply_choose))) {
                educationLevel = educationView.getText().toString();
            }
            if (!marriedView.getText().toString().equals(getString(R.string.apply_choose))) {
                marriageStatus = marriedView.getText().toString();
            }
            return true;
        }
        return false;
    }

    /**
     * The pickers write into the same TextViews that validateInput reads, while phone and village
     * only show an explanation. Saving from the right title text is the only path that reaches the
     * network.
     */
    @Event(value = {R.id.titlebar_iv_left, R.id.titlebar_tv_right, R.id.person_info_gender,
            R.id.person_info_nation, R.id.person_info_birthday,
            R.id.person_info_politics, R.id.person_info_standard_degree, R.id.person_info_married,R.id.person_info_phone, R.id.person_info_village})
    private void eventClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;
            case R.id.person_info_gender:
                // The gender TextView is passed in, and its text is what validateInput checks and
                // getDataFromWeb sends as memberSex.
                ViewHelper.showSingleChoiceDialog(this, genderView, getResources().getStringArray(R.array.gender));
                break;
            case R.id.person_info_phone:
                showAlert("手机号为用户名暂时不能被修改.");
                break;
            case R.id.person_info_village:
                showAlert("请联系服务站人员修改所在村.");
                break;
            case R.id.person_info_nation:
                ViewHelper.showSingleChoiceDialog(this, nationView, getResources().getStringArray(R.array.nations));
                break;
            case R.id.person_info_birthday:
                // The birthday TextView receives the picked date, and validateInput copies it into
                // birthDate unless it still reads apply_choose.
                new DateTimePicker(this).showDialog(birthdayView);
                break;
            case R.id.person_info_politics:
                ViewHelper.showSingleChoiceDialog(this, politicsView, getResources().getStringArray(R.array.politics));
                break;
            case R.id.person_info_standard_degree:
                ViewHelper.showSingleChoiceDialog(this, educationView, getResources().getStringArray(R.array.degree));
                break;
            case R.id.person_info_married:
                ViewHelper.showSingleChoiceDialog(this, marriedView, getResources().getStringArray(R.array.married));
                break;
            case R.id.titlebar_tv_right:
                // validateInput must run first, because besides gating the request it fills the
                // picker fields that getDataFromWeb reads. The flag passed along is not inspected
                // by getDataFromWeb.
                if (validateInput()) {
                    refreshData(4664, true);
                }

                break;
            default:
                break;
        }
    }

    public void setupTitleBar() {
        new TitleBarHelper(this).init().setTitle(getResources().getString(R.string.person_info_item_1)).setRightText(getString(R.string.person_info_edit_done));
    }

    /**
     * The picker fields are reset before the views are filled, so values from an earlier edit do
     * not carry over. birthDate starts at regiser_birth_default, and the other four start as "".
     */
    public void fillMemberInfo() {
        nationName = "";
        birthDate = getString(R.string.regiser_birth_default);
        politicalStatus = "";
        educationLevel = "";
        marriageStatus = "";
        nameEdit.setText((String) SpUtil.get("realName", ""));
        phoneView.setText((String) SpUtil.get("memberMobile", ""));//登录账号就是手机号码
        idEdit.setText((String) SpUtil.get("idNumber", ""));
        idPlaceEdit.setText((String) SpUtil.get("UserAddress", ""));
        villageView.setText((String) SpUtil.get("UserOrgName", ""));
        ViewHelper.setTextOrDefault(genderView, (String) SpUtil.get("memberSex", ""), getString(R.string.person_info_gender_value));
        // apply_choose is the fallback here, the same string validateInput compares against. A
        // picker left on its fallback therefore keeps the reset value rather than sending the
        // placeholder text.
        ViewHelper.setTextOrDefault(nationView, (String) SpUtil.get("UserNation", ""), getString(R.string.apply_choose));
        ViewHelper.setTextOrDefault(birthdayView, (String) SpUtil.get("UserBrith", ""), getString(R.string.apply_choose));
        ViewHelper.setTextOrDefault(politicsView, (String) SpUtil.get("UserPolitics", ""), getString(R.string.apply_choose));
        ViewHelper.setTextOrDefault(educationView, (String) SpUtil.get("UserEducation", ""), getString(R.string.apply_choose));
        ViewHelper.setTextOrDefault(marriedView, (String) SpUtil.get("UserMarriage", ""), getString(R.string.apply_choose));
        // The free-text fields use a hint as the fallback instead of text. This keeps the fallback
        // out of getText(), which is what gets posted and saved.
        ViewHelper.setTextOrHint(addressEdit, (String) SpUtil.get("UserHome", ""), getString(R.string.person_info_address_hint));
        ViewHelper.setTextOrHint(emailEdit, (String) SpUtil.get("UserEmail", ""), getString(R.string.person_info_email_hint));
        ViewHelper.setTextOrHint(careerEdit, (String) SpUtil.get("UserWorlk", ""), getString(R.string.person_info_career_hint));
    }


    public void setupListeners() {

    }

    //更新会员资料
    @Override
    public void getDataFromWeb(int requestFlag) {

        // The parameter array is built when getDataFromWeb runs, so it captures the current field
        // values and the picker fields set by validateInput. Entries are positional, so the
        // unlabeled constant entries must stay in their slots. birthDate is the only user value
        // sent without ParamEncoder.
        HttpHelper.post(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.debug("getCode==", result);
                YZMCompareBean resultBean = new JsonParser<YZMCompareBean>().parseJson(result, YZMCompareBean.class);
                // Only on success are the values saved, under the same keys MemberInfoActivity
                // reads, before the screen closes. A failed save leaves SpUtil unchanged and keeps
                // the screen open with the edits.
                if (resultBean.success) {
                    SpUtil.put("realName", nameEdit.getText().toString());
                    SpUtil.put("idNumber", idEdit.getText().toString());
                    SpUtil.put("UserAddress", idPlaceEdit.getText().toString());
                    SpUtil.put("memberSex", genderView.getText().toString());
                    SpUtil.put("UserNation", nationName);
                    SpUtil.put("UserBrith", birthDate);
                    SpUtil.put("UserPolitics", politicalStatus);
                    SpUtil.put("UserEducation", educationLevel);
                    SpUtil.put("UserMarriage", marriageStatus);
                    SpUtil.put("UserHome", addressEdit.getText().toString());
                    SpUtil.put("UserWorlk", careerEdit.getText().toString());
                    SpUtil.put("UserEmail", emailEdit.getText().toString());
                    hideLoadingUtil();
                    finish();
                }
                // The server's message is shown on both success and failure.
                showToast(resultBean.message);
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
                // This runs after success and after error, so the loading indicator is hidden
                // whatever the outcome.
                hideLoadingUtil();
            }
        }, Urls.updateUserInfoUrl, new String[]{(String) SpUtil.get("memberId", ""),//会员Id
                ParamEncoder.encode(nameEdit.getText().toString()),//姓名
                ParamEncoder.encode(emailEdit.getText().toString()),//邮箱
                (String) SpUtil.get("memberMobile", "0"),
                ParamEncoder.encode((String) SpUtil.get("loginPassword", "0")),
                "1",
                "",
                (String) SpUtil.get("UserOrgId", ""),
                "1","1","",
                "0",
                (String) SpUtil.get("UserCODE", "0"),
                ParamEncoder.encode(idEdit.getText().toString()),//idNumber
                ParamEncoder.encode(idPlaceEdit.getText().toString()),//UserAddress
                ParamEncoder.encode(genderView.getText().toString()),//memberSex
                ParamEncoder.encode(nationName),//UserNation
                birthDate,
                ParamEncoder.encode(politicalStatus),//UserPolitics
                ParamEncoder.encode(educationLevel),//UserEducation
                ParamEncoder.encode(marriageStatus),//UserMarriage
                ParamEncoder.encode(addressEdit.getText().toString()),// 地址
                ParamEncoder.encode(careerEdit.getText().toString()),//UserWorlk
        });
    }

    @Override
    public void initialize() {
        super.initialize();
        setupTitleBar();
        // There is no onResume here, so the fields are filled once and later SpUtil changes do not
        // overwrite what the user is editing.
        fillMemberInfo();
        setupListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info_modification);
        x.view().inject(this);
        initialize();
    }
}
