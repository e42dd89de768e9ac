/*
 * Runs the splash screen and decides whether to restore a saved login before opening the home
 * screen. Each onResume fades the splash layout in over two seconds, waits half a second, then
 * checks the stored login flag, network state and saved credentials. When all are present it posts
 * the credentials to the login URL, and on success rewrites the stored user profile into SpUtil
 * and sets ISLOGIN. Any other outcome clears all stored preferences. Every path ends in enterHome,
 * which opens HomeActivity and finishes this activity.
 */
package com.minerex.smartvillage.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.minerex.beans.LoginUserInfoBean;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.util.ParamEncoder;
import com.minerex.util.SpUtil;
import com.minerex.util.base.BaseActivity;

import org.xutils.common.Callback;

public class StartActivity extends BaseActivity {
    // 启动页动画
    RelativeLayout splashLayout;
    /**
     * These are read from preferences in checkAutoLogin and sent by getDataFromWeb, so they must
     * be loaded before the request is triggered.
     */
    private String loginName,loginPassword;

    // 自动登录
    private void checkAutoLogin() {

        //判断是否已登录且有网
        if (TextUtils.isEmpty((String) SpUtil.get("ISLOGIN", "")) || !isNetwork()) {
            // A missing login flag or no network skips verification: saved data is wiped and the
            // user enters home logged out.
            clearSessionAndEnter();
        } else {
            loginName = (String) SpUtil.get("loginName","");
            loginPassword = (String) SpUtil.get("loginPassword","");
            // Both name and password must be saved; if either is empty the session is cleared
            // instead of sending a partial login.
            if (!TextUtils.isEmpty(loginName)&&!TextUtils.isEmpty(loginPassword)){
                // 去校验用户名密码
                refreshData(4664, true);
            }else {
                clearSessionAndEnter();
            }
        }

    }

    private void clearSessionAndEnter(){
        // Wipes every stored preference, not just the login keys, so no profile field from an
        // earlier session survives.
        SpUtil.clear();
        enterHome();
    }

    private void enterHome() {
        startActivity(new Intent(StartActivity.this, HomeActivity.class));
        hideLoadingUtil();
        // Finishing removes the splash from the back stack, so Back from home does not return
        // here.
        finish();
    }

    @Override
    public void getDataFromWeb(int type) {
        HttpHelper.post(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LoginUserInfoBean loginUserInfo = new JsonParser<LoginUserInfoBean>().parseJson(s,LoginUserInfoBean.class);
                //存储信息到sp中
                if(loginUserInfo.success){
                    // The login name is stored under both loginName and memberMobile, and OrgID
                    // and OrgName under both the User* keys and the My* keys.
                    SpUtil.put("realName",loginUserInfo.data.Name);
                    SpUtil.put("loginName",loginUserInfo.data.LoginName);
                    SpUtil.put("idNumber",loginUserInfo.data.idNum);
                    SpUtil.put("UserAddress",loginUserInfo.data.address);
                    SpUtil.put("memberMobile",loginUserInfo.data.LoginName);
                    SpUtil.put("UserOrgId",loginUserInfo.data.OrgID);
                    SpUtil.put("UserOrgName",loginUserInfo.data.OrgName);
                    SpUtil.put("loginPassword",loginUserInfo.data.Password);

                    SpUtil.put("UserCODE",loginUserInfo.data.code);
                    SpUtil.put("memberSex",loginUserInfo.data.sex);
                    SpUtil.put("UserNation",loginUserInfo.data.nation);
                    String birth = loginUserInfo.data.birth;
                    // Keeps at most the first 10 characters of the birth value; for example
                    // "1990-05-01 00:00:00" becomes "1990-05-01". Shorter values are stored as
                    // they are.
                    SpUtil.put("UserBrith",birth.length()>10?birth.substring(0,10):birth);
                    SpUtil.put("UserPolitics",loginUserInfo.data.politics);
                    SpUtil.put("UserEducation",loginUserInfo.data.education);
                    SpUtil.put("UserMarriage",loginUserInfo.data.marriage);
                    SpUtil.put("UserHome",loginUserInfo.data.home);
                    SpUtil.put("UserWorlk",loginUserInfo.data.work);
                    SpUtil.put("UserEmail",loginUserInfo.data.Email);
                    SpUtil.put("memberId",loginUserInfo.data.ID);
                    SpUtil.put("UserOrderBy",loginUserInfo.data.OrderBy);

                    SpUtil.put("MyOrgID",loginUserInfo.data.OrgID);
                    SpUtil.put("MyOrgName",loginUserInfo.data.OrgName);
                    SpUtil.put("MYVILLAGETEL",loginUserInfo.data.Memo1);

                    // ISLOGIN is written after the whole profile, and checkAutoLogin looks at this
                    // flag on the next launch.
                    SpUtil.put("ISLOGIN","TRUE");
                    //进入主页面
                    enterHome();
                }else{
                    // A rejected login clears everything, so the stored credentials are not tried
                    // again on the next launch.
                    clearSessionAndEnter();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network errors and cancellation both fall back to a cleared session, so the
                // splash never stays waiting.
                clearSessionAndEnter();
            }

            @Override
            public void onCancelled(CancelledException e) {
                clearSessionAndEnter();
            }

            @Override
            public void onFinished() {
                // Hides the loading indicator for every outcome.
                hideLoadingUtil();
            }
        }, Urls.userLoginUrl,new String[]{ParamEncoder.encode(loginName),ParamEncoder.encode(loginPassword)});
    }

    @Override
    public void initialize() {
        setTranslucentStatus(R.color.start_top);
        splashLayout = (RelativeLayout) findViewById(R.id.img);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);

        initialize();

    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置页面渐显动画
        AlphaAnimation fadeIn = new AlphaAnimation(0.2f, 1.0f);
        fadeIn.setFillAfter(true);
        // Starts at 20% opacity and reaches full opacity after 2000 ms; the login check begins 500
        // ms after that, about 2.5 s after resume.
        fadeIn.setDuration(2000);
        splashLayout.startAnimation(fadeIn);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {

                // Because this is set up in onResume, every resume of the splash restarts the fade
                // and schedules another check.
                splashLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkAutoLogin();
                    }
                }, 500);
            }

        });
    }

}
