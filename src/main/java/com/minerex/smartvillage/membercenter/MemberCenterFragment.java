/*
 * Member-center tab that shows the user's name, gender icon and avatar from values read through
 * SpUtil, a six-row menu and a logout button. A user counts as logged in only when the "ISLOGIN"
 * value is non-empty, and isLoggedIn both answers that and switches the login prompt, name and
 * logout views. Tapping the avatar or the login prompt opens the photo chooser with request code
 * 100. onActivityResult stores the chosen path as USER_AVATAR, makes it the only entry in
 * selectedImages and calls refreshData. getDataFromWeb uploads that list and, on success, replaces
 * USER_AVATAR with the server address. The root view is inflated and injected once and then reused
 * by every later onCreateView.
 */
package com.minerex.smartvillage.membercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.minerex.beans.ImgBean;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.adapter.PersonInfoAdapter;
import com.minerex.smartvillage.camera.UploadingPhotosChooseBox;
import com.minerex.smartvillage.home.LoginActivity;
import com.minerex.util.LogUtil;
import com.minerex.util.NetworkUtil;
import com.minerex.util.SpUtil;
import com.minerex.util.base.BaseFragment;
import com.minerex.util.transform.CircleCropTransformation;
import com.minerex.util.update.AppUpdater;
import com.minerex.util.view.ListViewInScrollView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MemberCenterFragment extends BaseFragment {
    @ViewInject(R.id.my_list)
    public ListViewInScrollView myListView;
    @ViewInject(R.id.avatar)
    public ImageView avatarView;
    @ViewInject(R.id.name)
    public TextView nameView;
    @ViewInject(R.id.login_tv)
    public TextView loginView;
    @ViewInject(R.id.commit)
    public TextView commitView;
    /**
     * Holds the strings "0" to "5"; the click listener works from the row position, not from these
     * values.
     */
    private ArrayList<String> menuItems;
    private View rootView;
    /**
     * Created in initMenuItems, so it exists only after onShown has run; after a photo result it
     * holds exactly one path.
     */
    private ArrayList<String> selectedImages;

    /**
     * The login prompt and the avatar share one path: logged-in users get the photo chooser, whose
     * request code 100 is matched in onActivityResult; everyone else gets the login screen.
     */
    @Event({R.id.login_first, R.id.commit, R.id.avatar})
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.login_first:
            case R.id.avatar:
                if (isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), UploadingPhotosChooseBox.class);
                    startActivityForResult(intent, 100);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.commit:
                confirmLogout();
                break;
        }
    }

    /**
     * Runs once, from onCreateView, after view injection. initMenuItems must come before setupMenu
     * because the adapter is built from menuItems.
     */
    @Override
    public void onShown() {
        super.onShown();
        commitView.setText(getString(R.string.login_out));
        showMemberHeader();
        initMenuItems();
        setupMenu();
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * The requestCode is ignored; each call uploads whatever selectedImages holds, tagged with the
     * stored memberId, or "" when none is stored.
     */
    @Override
    public void getDataFromWeb(int requestCode) {
        HttpHelper.uploadFiles(selectedImages, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.log("loadImgs", s);
                ImgBean imgBean = new JsonParser<ImgBean>().parseJson(s, ImgBean.class);
                // Only a successful upload swaps the local path for Urls.baseUrl + SaveName; the
                // server Message is toasted whether or not Success is set.
                if (imgBean.Success) {
                    SpUtil.put("USER_AVATAR", Urls.baseUrl + imgBean.SaveName);
                    showMemberHeader();
                }
                showToast(imgBean.Message);

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                showToast(throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            // Runs after both success and error, so loading is hidden on either outcome.
            @Override
            public void onFinished() {
                hideLoading();
            }
        }, (String) SpUtil.get("memberId", ""), "001");
    }

    /**
     * An empty realName shows the literal text "Null". USER_AVATAR may hold a local file path just
     * after picking a photo, or a server address after upload. When it is empty or fails to load,
     * the user drawable is shown; otherwise the image is circle-cropped.
     */
    public void showMemberHeader() {
        ViewHelper.setTextOrDefault(nameView, (String) SpUtil.get("realName", ""), "Null");

        String memberSex = (String) SpUtil.get("memberSex", "");
        // An unset sex, or one equal to the male value, gets the men icon, as the info screen
        // shows 男 for it. Any other value gets the women icon.
        if (TextUtils.isEmpty(memberSex) || memberSex.equals(getString(R.string.person_info_gender_value))) {
            ViewHelper.setDrawableRight(getActivity(), nameView, R.drawable.gender_men);
        } else {
            ViewHelper.setDrawableRight(getActivity(), nameView, R.drawable.gender_women);
        }

        Glide.with(getActivity())
                .load((String) SpUtil.get("USER_AVATAR", ""))
                .transform(new CircleCropTransformation(getActivity()))
                .placeholder(R.drawable.user)
                .error(R.drawable.user).into(avatarView);
    }

    /**
     * Every call also resets the visibility of the login prompt, name and logout views, which is
     * why onCreateView and onResume call it without using the result.
     */
    private boolean isLoggedIn() {
        if (TextUtils.isEmpty((String) SpUtil.get("ISLOGIN", ""))) {
            loginView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
            commitView.setVisibility(View.GONE);
            return false;
        } else {
            loginView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            commitView.setVisibility(View.VISIBLE);
            return true;
        }
    }

    //确定注销
    private void confirmLogout() {
        // When logged out, no dialog opens and only the view visibility is refreshed. Confirming
        // clears all stored values (login flag, avatar, memberId), opens login and finishes the
        // host activity.
        if (isLoggedIn())
            new AlertDialog.Builder(getActivity()).setTitle("是否注销?")
                    .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SpUtil.clear();
                            openActivity(LoginActivity.class);
                            hideLoading();
                            getActivity().finish();
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
    }

    /**
     * item相关
     */
    public void initMenuItems() {
        // Both lists are rebuilt on each call, so any pending image selection is dropped too.
        menuItems = new ArrayList<>();
        selectedImages = new ArrayList<>();
        // Six entries give six rows, one for each case 0 to 5 in setupMenu's listener.
        for (int i = 0; i < 6; i++) {
            menuItems.add(String.valueOf(i));
        }
    }

    public void setupMenu() {
        PersonInfoAdapter menuListAdapter = new PersonInfoAdapter(menuItems, getActivity());
        myListView.setAdapter(menuListAdapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions 0 to 3 need a login and otherwise go to the login screen; positions 4
                // and 5 work without one.
                switch (position) {
                    case 0:
                        //个人资料
                        if (isLoggedIn()){
                            openActivity(MemberInfoActivity.class);
                        }else {
                            openActivity(LoginActivity.class);
                        }
                        break;
                    case 1:
                        //我的工单
                        if (isLoggedIn()){
                            openActivity(MyWorkOrderActivity.class);
                        }else {
                            openActivity(LoginActivity.class);
                        }
                        break;
                    case 2:
                        //我的消息
                        if (isLoggedIn()){
                            openActivity(MyMessageActivity.class);
                        }else {
                            openActivity(LoginActivity.class);
                        }
                        break;
                    case 3:
                        //修改密码
                        if (isLoggedIn()){
                            openActivity(ModificationPasswordActivity.class);
                        }else {
                            openActivity(LoginActivity.class);
                        }
                        break;
                    case 4:
                        //版本更新
                        if (isNetwork()) {
                            new AppUpdater(getActivity(), true, true).checkForUpdate();
                        } else {
                            hideLoading();
                            NetworkUtil.handleNoNetwork(getActivity());
                        }

                        break;
                    case 5:
                        //下载分享二维码
                        String[] singleList = {"Android", "IOS"};
                        new AlertDialog.Builder(activity).setTitle("请选择分享的系统")
                                .setSingleChoiceItems(singleList, 0, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        openActivityWithIntExtra(ShareActivity.class,which);
                                        dialog.dismiss();
                                    }

                                }).show();


                        break;
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 can return two shapes. Result 100 carries a "photos" list, and only its
        // first element is used. Result 101 carries an "imgPath" extra, which is skipped when
        // blank. Both store the local path first, so the header can show it before the upload
        // finishes.
        if (requestCode == 100) {
            if (data != null) {
                if (resultCode == 100) {
                    ArrayList<String> photos = data.getStringArrayListExtra("photos");
                    SpUtil.put("USER_AVATAR", photos.get(0));
                    LogUtil.log("imgUrl==", photos.get(0));
                    this.selectedImages.clear();
                    this.selectedImages.add(photos.get(0));
                    refreshData(4664,true);
                }
            }
            if (resultCode == 101) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    String imgPath = extras.getString("imgPath");
                    if (!StringUtils.isBlank(imgPath)) {
                        LogUtil.log("imgUrl==", imgPath);
                        SpUtil.put("USER_AVATAR", imgPath);
                        this.selectedImages.clear();
                        this.selectedImages.add(imgPath);
                        refreshData(4664,true);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the fragment's view is recreated, the cached rootView is detached from its old parent,
     * because Android refuses to add a view that already has a parent. onShown runs only on the
     * first inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_member_center, container, false);
            x.view().inject(this, rootView);
            onShown();
        }
        isLoggedIn();
        return rootView;
    }

    /**
     * Re-syncs login state and the header after returning from login, logout or the info screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        isLoggedIn();
        showMemberHeader();
    }
}
