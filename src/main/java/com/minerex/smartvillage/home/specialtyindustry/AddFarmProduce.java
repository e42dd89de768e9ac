/*
 * Lets a member publish a farm product through a form prefilled from SpUtil and a grid of up to
 * nine chosen photos, submitted in two stages. eventClick runs validateInput and then
 * submitProduce, which sends the text fields with HttpHelper.get and stores the returned id in
 * farmId. getDataFromWeb then uploads each path in imagePaths as its own request tagged with that
 * id, and each successful reply adds to uploadedNames until the count matches the photo count. The
 * grid adapter holds the imagePaths list object itself, so photos added in onActivityResult or
 * deleted in the grid change what gets validated and uploaded.
 */
package com.minerex.smartvillage.home.specialtyindustry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minerex.beans.ImgBean;
import com.minerex.beans.UploadFarmBean;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.camera.UploadingPhotosChooseBox;
import com.minerex.util.ParamEncoder;
import com.minerex.util.LogUtil;
import com.minerex.util.SpUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.PhoneUtil;
import com.minerex.util.base.BaseActivity;
import com.minerex.util.view.GridInScrollView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 农家产品
 */
public class AddFarmProduce extends BaseActivity {

    @ViewInject(R.id.add_farm_username)
    private EditText usernameInput;
    @ViewInject(R.id.add_farm_userphone)
    private EditText userPhoneInput;
    @ViewInject(R.id.add_farm_address)
    private EditText addressInput;
    @ViewInject(R.id.add_farm_produce_name)
    private EditText produceNameInput;
    @ViewInject(R.id.add_farm_produce_introduce)
    private EditText produceIntroInput;
    @ViewInject(R.id.add_farm_images_grid)
    private GridInScrollView imagesGrid;
    private ImageGridAdapter imageAdapter;

    /**
     * Id returned by the publish request; every image upload sends it, so it must be set before
     * getDataFromWeb runs.
     */
    private String farmId;

    /**
     * Same list object the grid adapter holds, so adds here and deletes in the grid both act on
     * it.
     */
    private List<String> imagePaths = new ArrayList<>();// 本地的图片数据
    /**
     * Collects one SaveName per image of the current publish that uploaded successfully. Once its
     * size equals imagePaths.size(), the publish is treated as complete.
     */
    private List<String> uploadedNames = new ArrayList<>();//已上传的数据

    /**
     * Back closes the screen; commit submits only when every check in validateInput passes, so a
     * failed check shows its toast and sends nothing.
     */
    @Event({R.id.commit, R.id.titlebar_iv_left})
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;
            case R.id.commit:
                if (validateInput()) {
                    submitProduce();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Title is the "key" string extra of the launching intent.
     */
    public void initTitleBar() {
        new TitleBarHelper(this).init()
                .setTitle(getIntent().getStringExtra("key"));
    }

    /**
     * Uploads the given files in one request bound to farmId and imgCategory and parses the reply
     * as an ImgBean. A successful reply adds its SaveName, and the screen closes only when
     * uploadedNames reaches imagePaths.size(). A reply with Success false, or an error, adds
     * nothing. The count then stays short, so the screen stays open with only a toast.
     */
    public void uploadImages(List<String> fileList, String imgCategory) {
        HttpHelper.uploadFiles(fileList, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.put("loadImgs", result);

                LogUtil.put("framId", farmId);
                ImgBean data = new JsonParser<ImgBean>().parseJson(result, ImgBean.class);
                if (data.Success) {
                    uploadedNames.add(data.SaveName);
                    // With three photos, whichever successful reply arrives third makes the size 3
                    // and closes the screen.
                    if (uploadedNames.size() == imagePaths.size()) {
                        showToast("发布成功,待审核");
                        hideLoadingUtil();
                        finish();
                    }
                } else {
                    showToast(data.Message);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        }, farmId, imgCategory);
    }

    /**
     * The adapter is given imagePaths itself, and the contact fields are prefilled from saved
     * values, defaulting to empty text.
     */
    public void initViews() {
        imageAdapter = new ImageGridAdapter(imagePaths);
        imagesGrid.setAdapter(imageAdapter);

        usernameInput.setText((String) SpUtil.get("realName", ""));
        userPhoneInput.setText((String) SpUtil.get("memberMobile", ""));
        addressInput.setText((String) SpUtil.get("UserHome", ""));
    }

    public void initEmpty() {
    }

    /**
     * 输入合法性检测
     */
    public boolean validateInput() {
        // Checks run in form order and stop at the first failure, so one press shows at most one
        // toast. The phone must be non-empty and pass PhoneUtil.isMobile, and at least one photo
        // is required.
        boolean isValidate = false;
        if (TextUtils.isEmpty(usernameInput.getText())) {
            showToast("姓名不能为空");
        } else if (TextUtils.isEmpty(userPhoneInput.getText())) {
            showToast("手机号码不能为空");
        } else if (!PhoneUtil.isMobile(userPhoneInput.getText().toString())) {
            showToast("手机号码不正确");
        } else if (TextUtils.isEmpty(addressInput.getText())) {
            showToast("地址不能为空");
        } else if (TextUtils.isEmpty(produceNameInput.getText())) {
            showToast("产品名不能为空");
        } else if (TextUtils.isEmpty(produceIntroInput.getText())) {
            showToast("产品介绍不能为空");
        } else if (imagePaths.size() == 0) {
            showToast("产品图片不能为空");
        } else {
            isValidate = true;
        }
        return isValidate;
    }


    /**
     * Sends the text fields first; images go up only after the server answers with an id.
     */
    public void submitProduce() {
        String memberId = (String) SpUtil.get("memberId", "");
        String userName = (String) SpUtil.get("realName", "");
        String orgId = (String) SpUtil.get("MyOrgID", "");
        String address = addressInput.getText().toString();
        String linker = usernameInput.getText().toString();
        String mobile = userPhoneInput.getText().toString();
        String produceName = produceNameInput.getText().toString();
        String introduce = produceIntroInput.getText().toString();
        // Longitude is always sent as an empty value.
        String longitude = "";

        // Free-text fields pass through ParamEncoder.encode, while the ids, the empty longitude
        // and the mobile number are sent as they are; keep this order when editing.
        String[] params = {memberId,
                ParamEncoder.encode(userName),
                ParamEncoder.encode(produceName),
                orgId,
                ParamEncoder.encode(introduce),
                longitude, ParamEncoder.encode(address),
                ParamEncoder.encode(linker),
                mobile};

        HttpHelper.get(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UploadFarmBean data = new JsonParser<UploadFarmBean>().parseJson(result, UploadFarmBean.class);
                if (data.success) {
                    // farmId must be set before refreshData, because the uploads in getDataFromWeb
                    // send it.
                    farmId = data.data;
                    refreshData(1, true);
                } else {
                    showToast(data.message);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("发布失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        }, Urls.pubUrl, params);
    }

    /**
     * Request code 100 is the one onActivityResult checks for.
     */
    public void openPhotoChooser() {
        startActivityForResult(new Intent(this, UploadingPhotosChooseBox.class), 100);
    }

    @Override
    public void getDataFromWeb(int what) {

        // Reset so the completion count in uploadImages counts only this publish's uploads.
        uploadedNames.clear();
        // Each path goes in its own request, so four photos send four uploads and completion waits
        // for four SaveNames.
        for (int i = 0; i < imagePaths.size(); i++) {//第一张以类型7上传，其余以类型6上传
            List<String> single = new ArrayList<>();
            single.add(imagePaths.get(i));
            if (i == 0) {
                uploadImages(single, "7");
            } else {
                uploadImages(single, "6");
            }
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        initTitleBar();
        initViews();
        initEmpty();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 carries a gallery pick in the "photos" list, and only its first entry is
        // added. Result code 101 carries a camera shot in "imgPath", which is skipped when blank.
        // Either case refreshes the grid.
        if (requestCode == 100) {// 回传成功,返回图库图片
            if (data != null) {
                if (resultCode == 100) {
                    ArrayList<String> photos = data.getStringArrayListExtra("photos");
                    imagePaths.add(photos.get(0));
                    imageAdapter.notifyDataSetChanged();
                }
            }

            if (resultCode == 101 && data != null) {// 回传成功,返回拍照后的图片
                String imgPath = data.getExtras().getString("imgPath");
                if (!StringUtils.isBlank(imgPath)) {
                    imagePaths.add(imgPath);
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Grid of photo cells plus one trailing add cell, backed by the shared imagePaths list.
     */
    private class ImageGridAdapter extends BaseAdapter {

        private List<String> images = new ArrayList<>();

        public ImageGridAdapter(List<String> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            // One extra cell for the add button: with 3 photos getCount is 4 and position 3 is the
            // add cell.
            return images.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Valid only for photo positions; position equal to images.size() is the add cell.
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A fresh cell is inflated on every call and convertView is not reused, so each
            // listener below captures this call's position.
            holder = new ViewHolder();
            convertView = LayoutInflater.from(AddFarmProduce.this).inflate(R.layout.item_addfarm_grid, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.pic);
            holder.deleteView = (TextView) convertView.findViewById(R.id.delete);
            // Add cell: once nine photos are present its image is left unset.
            if (images.size() == 0 || position >= images.size()) {
                if (images.size() != 9) {//最多9张，移除加号
                    holder.imageView.setImageResource(R.drawable.addpic);
                }
            } else {
                Glide.with(AddFarmProduce.this)
                        .load(images.get(position))
                        .placeholder(R.drawable.picloading)
                        .error(R.drawable.picloading)
                        .into(holder.imageView);
            }
            // Tapping the add cell opens the chooser unless nine photos are already present; taps
            // on photo cells do nothing.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == images.size() && images.size() < 9) {//添加图片
                        openPhotoChooser();
                    }
                }
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes from the shared list, which is imagePaths, so the photo is also
                    // dropped from validation and upload.
                    images.remove(position);
                    imageAdapter.notifyDataSetChanged();
                }
            });
            // A long press shows the delete control on photo cells only; returning false leaves
            // the long-click unconsumed.
            holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (position < images.size()) {
                        holder.deleteView.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });
            return convertView;
        }

        /**
         * 控件集合
         */
        private class ViewHolder {
            ImageView imageView;
            TextView deleteView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_farm_produce);
        // xUtils injects the views before initialize runs, because initViews uses the injected
        // grid and fields.
        x.view().inject(this);
        initialize();
    }
}
