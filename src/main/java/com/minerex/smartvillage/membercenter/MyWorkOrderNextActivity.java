/*
 * Read-only detail view of a work order that arrives as a serialized list of
 * WorkOrderBean.DataBean in the EXTRA_DATA extra. The first entry fills the form; entries with
 * BusinessType "F4" or "F5" supply the household-head and applicant photos. initialize runs
 * initTitleBar, initData and initView in that order, because initView reads myWorkOrder and
 * memberList, which initData sets. The title-bar edit action appears only for StatusFlag 2 or 3
 * and reopens ApplyActivity with the same list. Any result for its request 13 closes this screen
 * and passes result code 13 back to the caller.
 */
package com.minerex.smartvillage.membercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minerex.app.MyApplication;
import com.minerex.beans.AddMemberBean;
import com.minerex.beans.WorkOrderBean;
import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.adapter.MemberAdapter;
import com.minerex.smartvillage.home.villageoffice.ApplyActivity;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.minerex.util.view.ListViewInScrollView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyWorkOrderNextActivity extends BaseActivity {
    @ViewInject(R.id.ll_button)
    public LinearLayout buttonLayout;
    @ViewInject(R.id.nation)
    public TextView nationView;
    @ViewInject(R.id.birthday)
    public TextView birthdayView;
    @ViewInject(R.id.politics)
    public TextView politicsView;
    @ViewInject(R.id.married)
    public TextView marriedView;
    @ViewInject(R.id.standard_degree)
    public TextView degreeView;
    @ViewInject(R.id.hometown)
    public EditText hometownEdit;
    @ViewInject(R.id.lived_address)
    public EditText livedAddressEdit;
    @ViewInject(R.id.email)
    public EditText emailEdit;
    @ViewInject(R.id.member_list)
    public ListViewInScrollView memberListView;
    @ViewInject(R.id.count)
    public EditText countEdit;
    @ViewInject(R.id.career)
    public EditText careerEdit;
    @ViewInject(R.id.income)
    public EditText incomeEdit;
    @ViewInject(R.id.tv_hint)
    public TextView hintView;
    @ViewInject(R.id.iv_head)
    private ImageView headImage;
    @ViewInject(R.id.iv_proposer)
    private ImageView proposerImage;
    @ViewInject(R.id.addfamilymember)
    private TextView addFamilyMemberView;
    @ViewInject(R.id.ids_head)
    private TextView headIdView;
    @ViewInject(R.id.ids_proposer)
    private TextView proposerIdView;
    @ViewInject(R.id.titlebar_tv_right)
    private TextView rightTitleView;
    /**
     * The whole list as received; it is handed back unchanged to ApplyActivity for editing.
     */
    private ArrayList<WorkOrderBean.DataBean> workOrders;
    /**
     * The first list entry; every form field in initView comes from it.
     */
    private WorkOrderBean.DataBean myWorkOrder;
    /**
     * Set on each loop pass, so after initData it holds the last entry.
     */
    private WorkOrderBean.DataBean workOrderInfo;
    private ArrayList<AddMemberBean> memberList;
    private boolean isModification;

    @Event({R.id.titlebar_iv_left, R.id.titlebar_tv_right})
    private void eventClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.titlebar_iv_left:
                finish();
                break;
            /**修改*/
            case R.id.titlebar_tv_right:
                // Request code 13 is matched in onActivityResult.
                Intent intent = new Intent(this, ApplyActivity.class);
                intent.putExtra(MyApplication.EXTRA_DATA, workOrders);
                intent.putExtra("key", "修改工单");
                intent.putExtra("isModification",true);
                startActivityForResult(intent,13);
                break;
            default:

                break;
        }
    }


    @Override
    public void getDataFromWeb(int requestCode) {

    }

    /**
     * The layout is shared with the apply form, so its submit row is hidden here.
     */
    public void initTitleBar() {
        new TitleBarHelper(this).init().setTitle(getResources().getString(R.string.my_message_detail)).setRightText(getString(R.string.person_info_edit));
        //隐藏底部提交按钮
        buttonLayout.setVisibility(View.GONE);

    }

    public void initData() {
        memberList = new ArrayList<>();
        // The list must be non-empty, because get(0) is taken unchecked.
        if (getIntent() != null) {
            isModification = getIntent().getBooleanExtra("isModification",false);
            workOrders = (ArrayList<WorkOrderBean.DataBean>) getIntent().getSerializableExtra(MyApplication.EXTRA_DATA);
            myWorkOrder = workOrders.get(0);
        }

 //户主信息设置页

        for (int i = 0; i < workOrders.size(); i++) {
            // An "F4" entry loads into headImage and an "F5" entry into proposerImage, each with
            // Urls.baseUrl prefixed. A later entry of the same type overwrites an earlier one, and
            // other types are ignored.
            workOrderInfo = workOrders.get(i);
            //户主头像
            if (!TextUtils.isEmpty(workOrderInfo.BusinessType) && workOrderInfo.BusinessType.equals("F4"))
                Glide.with(this)
                        .load(Urls.baseUrl+workOrderInfo.Url)
                        .placeholder(R.drawable.household)
                        .error(R.drawable.household)
                        .into(headImage);

//申请人头像
            else if (!TextUtils.isEmpty(workOrderInfo.BusinessType) && workOrderInfo.BusinessType.equals("F5"))
                Glide.with(this)
                        .load(Urls.baseUrl+workOrderInfo.Url)
                        .placeholder(R.drawable.household)
                        .error(R.drawable.household)
                        .into(proposerImage);
        }



        // Only these two status values expose the edit action; all others hide it.
        if (myWorkOrder.StatusFlag==2 || myWorkOrder.StatusFlag==3){
            rightTitleView.setVisibility(View.VISIBLE);
        }else {
            rightTitleView.setVisibility(View.GONE);
        }


    }

    /**
     * Empty values show the text_prompt string. Birth keeps only its first 11 characters, so a
     * non-empty Birth must be at least that long. IsMarry 1 shows 未婚, 0 shows 已婚, and any other
     * value shows the prompt.
     */
    public void initView() {
        /**取消软键盘默认获取焦点*/
        hometownEdit.setFocusableInTouchMode(false);
        livedAddressEdit.setFocusableInTouchMode(false);
        emailEdit.setFocusableInTouchMode(false);
        countEdit.setFocusableInTouchMode(false);
        careerEdit.setFocusableInTouchMode(false);
        incomeEdit.setFocusableInTouchMode(false);
        hintView.setVisibility(View.GONE);
        headIdView.setVisibility(View.GONE);
        proposerIdView.setVisibility(View.GONE);
        //取消ScrollView嵌套ListView 再嵌套ListView 造成拖拽卡顿
        memberListView.setFocusable(false);

        // An empty FamilyMember leaves the list without an adapter and shows the prompt instead.
        if(TextUtils.isEmpty(myWorkOrder.FamilyMember)){
            addFamilyMemberView.setText(R.string.text_prompt);
        }else {
            addFamilyMemberView.setVisibility(View.GONE);
            // Entries are separated by ";" and each is "name,relation", so "A,father;B,son" gives
            // two rows. Every entry needs at least one comma, and any fields after the second are
            // ignored.
            String [] family = myWorkOrder.FamilyMember.split(";");
            for (int i = 0; i < family.length; i++) {
                String[] one = family[i].split(",");
                String name = one[0];
                String relation = one[1];
                memberList.add(new AddMemberBean(name,relation));
            }
            memberListView.setAdapter(new MemberAdapter(memberList,MyWorkOrderNextActivity.this));
        }


        //出生日期
        if (!TextUtils.isEmpty(myWorkOrder.Birth))
            birthdayView.setText(myWorkOrder.Birth.substring(0, 11));
        else
            birthdayView.setText(R.string.text_prompt);
        //民族
        if (!TextUtils.isEmpty(myWorkOrder.Nation))
            nationView.setText(myWorkOrder.Nation);
        else
            nationView.setText(R.string.text_prompt);

        //政治面貌
        if (!TextUtils.isEmpty(myWorkOrder.PoliticalStatus))
            politicsView.setText(myWorkOrder.PoliticalStatus);
        else
            politicsView.setText(R.string.text_prompt);

        //婚姻状况
        if (myWorkOrder.IsMarry == 1)
            marriedView.setText("未婚");
        else if (myWorkOrder.IsMarry == 0)
            marriedView.setText("已婚");
        else
            marriedView.setText(R.string.text_prompt);


        //学历
        if (!TextUtils.isEmpty(myWorkOrder.Education))
            degreeView.setText(myWorkOrder.Education);
        else
            degreeView.setText(R.string.text_prompt);
        //户籍地址
        if (!TextUtils.isEmpty(myWorkOrder.RegisterAddress))
            hometownEdit.setText(myWorkOrder.RegisterAddress);
        else
            hometownEdit.setText(R.string.text_prompt);
        //居住地址
        if (!TextUtils.isEmpty(myWorkOrder.Address))
            livedAddressEdit.setText(myWorkOrder.Address);
        else
            livedAddressEdit.setText(R.string.text_prompt);

        //邮箱地址
        if (!TextUtils.isEmpty(myWorkOrder.Email))
            emailEdit.setText(myWorkOrder.Email);
        else
            emailEdit.setText(R.string.text_prompt);
        //人数
        if (!TextUtils.isEmpty(myWorkOrder.MemberNumber))
            countEdit.setText(myWorkOrder.MemberNumber);
        else
            countEdit.setText(R.string.text_prompt);
        //职业
        if (!TextUtils.isEmpty(myWorkOrder.Profession))
            careerEdit.setText(myWorkOrder.Profession);
        else
            careerEdit.setText(R.string.text_prompt);
        //收入
        if (!TextUtils.isEmpty(myWorkOrder.Income))
            incomeEdit.setText(myWorkOrder.Income);
        else
            incomeEdit.setText(R.string.text_prompt);
    }


    @Override
    public void initialize() {
        super.initialize();
        initTitleBar();
        initData();//获取数据
        initView();
    }

    /**
     * The resultCode is not checked, so even a cancelled edit closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 13) {
            setResult(13);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Views are injected before initialize, because every init step touches them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_next);
        x.view().inject(this);
        initialize();
    }
}
