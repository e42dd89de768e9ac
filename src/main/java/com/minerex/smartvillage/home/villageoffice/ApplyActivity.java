/*
 * Collects an applicant's name, phone, gender and ID number plus three ID-card photos (front,
 * back, held in hand), then forwards them to ApplyNextActivity. onCreate injects the views and
 * calls initialize, which fills the fields either from a list of existing records (modification
 * mode) or from values stored through SpUtil. Tapping a photo area stores the target slot in
 * selectedImageIndex and opens a chooser, and onActivityResult reads that index to decide where
 * the returned path goes. On commit the text fields are copied into applyData and sent on with the
 * three paths; a result of 13 from the next screen closes this one and passes 13 back.
 */
package com.minerex.smartvillage.home.villageoffice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minerex.app.MyApplication;
import com.minerex.beans.WorkOrderBean;
import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.camera.UploadingPhotosChooseBox;
import com.minerex.util.SpUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 申请页面
 */

public class ApplyActivity extends BaseActivity {
    @ViewInject(R.id.iv_front)
    private ImageView frontImageView;       // 选择身份证正面
    @ViewInject(R.id.iv_back)
    private ImageView backImageView;        // 选择身份证反面
    @ViewInject(R.id.iv_hand)
    private ImageView handImageView;        // 选择手持身份证
    @ViewInject(R.id.name)
    public TextView nameText;
    @ViewInject(R.id.phone)
    public TextView phoneText;
    @ViewInject(R.id.gender)
    public TextView genderText;
    @ViewInject(R.id.id_card)
    public TextView idCardText;
    @ViewInject(R.id.commit)
    public TextView commitButton;

    /**
     * Slot the next chooser result fills: 0 is front, 1 is back, any other value is hand. It is
     * set before openPhotoChooser because onActivityResult reads it only when the result comes
     * back.
     */
    private int selectedImageIndex = 0;     // 选择的审核图片
    /**
     * Local paths of photos picked on this screen. In modification mode they stay null until the
     * user picks again, because existing photos are only shown from URLs and never stored here.
     */
    private String frontImagePath,backImagePath,handImagePath;

    /**
     * Holds each record in turn while existing photos load; after loading it is the last record of
     * dataList.
     */
    private WorkOrderBean.DataBean currentData;

    /**
     * Bean that receives the typed values on commit. In new mode it is always a fresh DataBean,
     * replacing any bean passed in the intent.
     */
    private WorkOrderBean.DataBean applyData;
    /**
     * Set only in modification mode; each record's BusinessType and Url describe one stored photo,
     * and the whole list is forwarded on commit.
     */
    private ArrayList<WorkOrderBean.DataBean> dataList;
    private boolean isModification;

    /**
     * xUtils binds these ids to this method once x.view().inject has run in onCreate.
     */
    @Event({R.id.titlebar_iv_left,R.id.ids_front,R.id.ids_back,R.id.ids_hand,R.id.commit})
    private void eventClick(View v){
        switch (v.getId()){
            case R.id.titlebar_iv_left:
                this.finish();
                break;

            case R.id.ids_front:    // 选择身份证正面
                selectedImageIndex = 0;
                openPhotoChooser();
                break;

            case R.id.ids_back:     // 选择身份证反面
                selectedImageIndex = 1;
                openPhotoChooser();
                break;

            case R.id.ids_hand:     // 选择手持身份证
                selectedImageIndex = 2;
                openPhotoChooser();
                break;

            case R.id.commit:  // 下一步
                // In modification mode this check always passes, so the photo path extras may be
                // null.
                if (checkPhotosSelected()) {

                    // In modification mode applyData is the same object as dataList.get(0), so
                    // these edits also reach the list that is forwarded.
                    applyData.ApplyOpName  = nameText.getText().toString();
                    applyData.AppTel = phoneText.getText().toString();
                    applyData.AppCardId = idCardText.getText().toString();
                    applyData.Sex  = genderText.getText().toString();

                    Intent intent = new Intent(ApplyActivity.this,ApplyNextActivity.class);
                    intent.putExtra("isModification",isModification);
                    intent.putExtra("imgIsHand",handImagePath);
                    intent.putExtra("imgIsFront",frontImagePath);
                    intent.putExtra("imgIsBack",backImagePath);
                    // The extra under keyItemId is an ArrayList in modification mode and a single
                    // DataBean otherwise, chosen by the isModification flag sent above.
                    if(isModification){
                        intent.putExtra(MyApplication.keyItemId,dataList);
                    }else {
                        intent.putExtra(MyApplication.keyItemId,applyData);
                    }
                    intent.putExtra("key",getIntent().getStringExtra("key"));
                    // Request code 13 matches the branch in onActivityResult that closes this
                    // screen when the next one returns 13.
                    startActivityForResult(intent,13);
                }
                break;

        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // Runs after view injection, since it writes straight into the injected TextViews.
        loadApplyData();    // 加载申请数据信息
        initTitleBar();     // 初始化标题栏及下一步按钮
        onPostInit();
    }

    public void loadApplyData(){
        if(getIntent()!= null){
            // A missing extra defaults to false, i.e. new-application mode.
            isModification = getIntent().getBooleanExtra("isModification",false);
            if(isModification){
                // Requires a non-empty list of DataBean under keyItemId; its first record supplies
                // the text fields.
                dataList  = (ArrayList<WorkOrderBean.DataBean>) getIntent().getSerializableExtra(MyApplication.keyItemId);
                applyData = dataList.get(0);
            }else {
                applyData = (WorkOrderBean.DataBean) getIntent().getSerializableExtra(MyApplication.keyItemId);
            }
        }

        // New mode prefills from SpUtil with empty-string defaults; gender is only overwritten
        // when a stored value exists, otherwise the layout's text stays.
        if(!isModification){
            applyData = new WorkOrderBean.DataBean();
            nameText.setText((String) SpUtil.get("realName",""));
            phoneText.setText((String) SpUtil.get("memberMobile",""));
            idCardText.setText((String) SpUtil.get("idNumber",""));
            if(!TextUtils.isEmpty((String) SpUtil.get("memberSex",""))){
                genderText.setText((String) SpUtil.get("memberSex",""));
            }
        }

        if(applyData!= null){
            if(isModification){
                phoneText.setText(applyData.AppTel);
                nameText.setText(applyData.ApplyOpName);
                idCardText.setText(applyData.AppCardId);
                genderText.setText(applyData.Sex);

                // BusinessType picks the view: F1 front, F2 back, F3 hand, anything else is
                // skipped. The image URL is Urls.baseUrl plus Url, and the placeholder doubles as
                // the error image; if two records share a type, the later load replaces the
                // earlier.
                for (int i = 0; i<dataList.size() ; i++) {
                    currentData = dataList.get(i);

                    if(!TextUtils.isEmpty(currentData.BusinessType)&&currentData.BusinessType.equals("F1")){
                        Glide.with(this).load(Urls.baseUrl + currentData.Url)
                                .placeholder(R.drawable.idcard_front)
                                .error(R.drawable.idcard_front)
                                .into(frontImageView);
                    }else if(!TextUtils.isEmpty(currentData.BusinessType)&&currentData.BusinessType.equals("F2")){
                        Glide.with(this).load(Urls.baseUrl + currentData.Url)
                                .placeholder(R.drawable.idcard_back)
                                .error(R.drawable.idcard_back)
                                .into(backImageView);
                    }else if(!TextUtils.isEmpty(currentData.BusinessType)&&currentData.BusinessType.equals("F3")){
                        Glide.with(this).load(Urls.baseUrl + currentData.Url)
                                .placeholder(R.drawable.idcard_hands)
                                .error(R.drawable.idcard_hands)
                                .into(handImageView);
                    }
                }
            }
        }
    }

    /**
     * Empty hook, called last in initialize.
     */
    public void onPostInit() {
    }

    public boolean checkPhotosSelected() {
        if(!isModification){
            // New mode needs all three paths; for example, with front and back chosen but hand
            // still null, a toast is shown and commit stops here.
            if(TextUtils.isEmpty(frontImagePath)||TextUtils.isEmpty(backImagePath)||TextUtils.isEmpty(handImagePath)){
                showToast("请选择身份证正反及手持身份证照片！");
                return false;
            }
        }
        return true;
    }

    /**
     * 初始化标题栏，并设置下一步按钮文字
     */
    public void initTitleBar() {
        final TitleBarHelper titleBarHelper = new TitleBarHelper(ApplyActivity.this);
        // The caller's "key" extra serves as the title and is also forwarded on commit.
        titleBarHelper.init().setTitle(getIntent().getStringExtra("key"));
        commitButton.setText(R.string.next);
    }

    public void openPhotoChooser() {
        Intent intent = new Intent(ApplyActivity.this, UploadingPhotosChooseBox.class);
        // Request code 100; the chooser answers with result 100 (a photo list) or 101 (a single
        // path), both handled in onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Override
    public void getDataFromWeb(int what) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);
        x.view().inject(this);
        initialize();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            /* 返回图片列表 photos */
            if (data != null && resultCode == 100) {
                // Only photos.get(0) is used, so the returned list must hold at least one path.
                ArrayList<String> photos = data.getStringArrayListExtra("photos");

                // Each branch both shows the picked image and records its path, which
                // checkPhotosSelected and the commit extras rely on.
                if (selectedImageIndex == 0) {
                    Glide.with(this).load(photos.get(0))
                            .placeholder(R.drawable.idcard_front)
                            .error(R.drawable.idcard_front)
                            .into(frontImageView);
                    frontImagePath = photos.get(0);
                } else if (selectedImageIndex == 1) {
                    Glide.with(this).load(photos.get(0))
                            .placeholder(R.drawable.idcard_back)
                            .error(R.drawable.idcard_back)
                            .into(backImageView);
                    backImagePath = photos.get(0);
                } else {
                    Glide.with(this).load(photos.get(0))
                            .placeholder(R.drawable.idcard_hands)
                            .error(R.drawable.idcard_hands)
                            .into(handImageView);
                    handImagePath = photos.get(0);
                }
            }

            /* 返回单张图片路径 imgPath */
            if (resultCode == 101) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String imagePath = bundle.getString("imgPath");
                    if (!StringUtils.isBlank(imagePath)) {
                        if (selectedImageIndex == 0) {
                            Glide.with(this).load(imagePath)
                                    .placeholder(R.drawable.idcard_front)
                                    .error(R.drawable.idcard_front)
                                    .into(frontImageView);
                            frontImagePath = imagePath;
                        } else if (selectedImageIndex == 1) {
                            Glide.with(this).load(imagePath)
                                    .placeholder(R.drawable.idcard_back)
                                    .error(R.drawable.idcard_back)
                                    .into(backImageView);
                            backImagePath = imagePath;
                        } else {
                            Glide.with(this).load(imagePath)
                                    .placeholder(R.drawable.idcard_hands)
                                    .error(R.drawable.idcard_hands)
                                    .into(handImageView);
                            handImagePath = imagePath;
                        }
                    }
                }
            }

        }else if(requestCode == 13 && resultCode == 13){
            // The next screen returning 13 (submitted) closes this screen too. Result 13 is passed
            // up so the caller can close as well.
            setResult(13);
            finish();
        }
        // Called after handling for every request code, so BaseActivity still sees all results.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
