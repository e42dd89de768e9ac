/*
 * Shows the stored member profile as read-only text, taking every value from SpUtil rather than
 * from the network. The title bar's right text opens MemberInfoModificationActivity. That screen
 * writes the edited values back under the same SpUtil keys, so refilling in onResume shows the
 * saved edits on return. Missing optional fields fall back to a placeholder string through
 * ViewHelper.setTextOrDefault.
 */
package com.minerex.smartvillage.membercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.util.SpUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MemberInfoActivity extends BaseActivity {

    @ViewInject(R.id.person_info_name)      TextView nameView;//真实姓名
    @ViewInject(R.id.person_info_phone)     TextView phoneView;//手机号码
    @ViewInject(R.id.person_info_id)        TextView idView;//身份证号码
    @ViewInject(R.id.idCard_place)         TextView idPlaceView;//籍贯
    @ViewInject(R.id.person_info_village)   TextView villageView;//所在村
    @ViewInject(R.id.person_info_gender)    TextView genderView;//性别
    @ViewInject(R.id.person_info_nation)    TextView nationView;//民族
    @ViewInject(R.id.person_info_birthday)  TextView birthdayView;//生日
    @ViewInject(R.id.person_info_politics)  TextView politicsView;//政治面貌
    @ViewInject(R.id.person_info_standard_degree) TextView educationView;//文化程度
    @ViewInject(R.id.person_info_married)   TextView marriedView;//婚否
    @ViewInject(R.id.person_info_address)   TextView addressView;//地址
    @ViewInject(R.id.person_info_email)     TextView emailView;//邮箱地址
    @ViewInject(R.id.person_info_career)    TextView careerView;//职业（工种）信息

    /**
     * The left title icon closes the screen, and the right title text opens the edit screen. The
     * edit screen is not started for a result, so the refresh depends on onResume.
     */
    @Event(value = {R.id.titlebar_iv_left, R.id.titlebar_tv_right})
    private void eventClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;
            case R.id.titlebar_tv_right:
                startActivity(MemberInfoModificationActivity.class);
                break;
            default:
                break;
        }
    }

    public void setupTitleBar() {
        new TitleBarHelper(this).init().setTitle(getResources().getString(R.string.person_info_item_1)).setRightText(getString(R.string.person_info_edit));
    }

    /**
     * The first five fields are set directly from SpUtil. The rest pass a fallback string to
     * ViewHelper.setTextOrDefault: person_info_gender_value for gender and person_info_null for
     * the others. The keys, including the spellings "UserBrith" and "UserWorlk", must stay
     * identical to those written by MemberInfoModificationActivity, or saved edits will not appear
     * here.
     */
    public void fillMemberInfo() {
        nameView.setText((String) SpUtil.get("realName", ""));
        // The phone field reads "loginName" here, while the edit screen displays "memberMobile" in
        // the same position.
        phoneView.setText((String) SpUtil.get("loginName", ""));//登录账号就是手机号码
        idView.setText((String) SpUtil.get("idNumber", ""));
        // Here the placeholder is the SpUtil default, used when the key is absent, rather than a
        // setTextOrDefault fallback as in the lines below.
        idPlaceView.setText((String) SpUtil.get("UserAddress", getString(R.string.person_info_null)));
        villageView.setText((String) SpUtil.get("UserOrgName", ""));
        ViewHelper.setTextOrDefault(genderView, (String) SpUtil.get("memberSex", ""), getString(R.string.person_info_gender_value));
        ViewHelper.setTextOrDefault(nationView, (String) SpUtil.get("UserNation", ""), getString(R.string.person_info_null));
        ViewHelper.setTextOrDefault(birthdayView, (String) SpUtil.get("UserBrith", ""), getString(R.string.person_info_null));
        ViewHelper.setTextOrDefault(politicsView, (String) SpUtil.get("UserPolitics", ""), getString(R.string.person_info_null));
        ViewHelper.setTextOrDefault(educationView, (String) SpUtil.get("UserEducation", ""), getString(R.string.person_info_null));
        ViewHelper.setTextOrDefault(marriedView, (String) SpUtil.get("UserMarriage", ""), getString(R.string.person_info_null));
        ViewHelper.setTextOrDefault(addressView, (String) SpUtil.get("UserHome", ""), getString(R.string.person_info_null));
        ViewHelper.setTextOrDefault(emailView, (String) SpUtil.get("UserEmail", ""), getString(R.string.person_info_null));//邮箱
        ViewHelper.setTextOrDefault(careerView, (String) SpUtil.get("UserWorlk", ""), getString(R.string.person_info_null));
    }

    public void setupListeners() {

    }

    @Override
    public void getDataFromWeb(int requestFlag) {

    }

    @Override
    public void initialize() {
        // The title bar is set up first, then the profile is filled. setupListeners is currently
        // empty.
        super.initialize();
        setupTitleBar();
        fillMemberInfo();
        setupListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info);
        // Injection must come before initialize(), since fillMemberInfo writes into the injected
        // views.
        x.view().inject(this);
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilling here is what shows edits saved by the modification screen. On first start the
        // profile is filled twice, once here and once in initialize().
        fillMemberInfo();
    }
}
