package com.minerex.smartvillage.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.util.SpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static void type(ForgetPasswordActivity screen, String phone, String password) {
        ((TextView) screen.findViewById(R.id.edit_name)).setText(phone);
        ((TextView) screen.findViewById(R.id.user_pwd)).setText(password);
        ((TextView) screen.findViewById(R.id.edit_pdw_again)).setText(password);
    }

    @Test
    public void codeAndNewPasswordFromLoginScreenThenTheNewPasswordLogsIn() throws Exception {
        String phone = TestSupport.registerUser("old_pw1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_pwd).performClick();
        Intent toForget = TestSupport.nextStarted();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, toForget).setup().get();
        type(forget, phone, "new_pw2");
        forget.findViewById(R.id.btn_checking_code).performClick();
        final TextView code = forget.findViewById(R.id.checking_code);
        TestSupport.waitFor(() -> code.getText().length() == 6);
        forget.findViewById(R.id.btn_register_next).performClick();
        TestSupport.waitFor(forget::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        TestSupport.logIn(phone, "new_pw2");
        assertEquals("TRUE", SpUtil.get("ISLOGIN", ""));
    }

    @Test
    public void unregisteredNumberAndWrongCodeShowTheServersMessage() throws Exception {
        final ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, "13999999999", "new_pw2");
        forget.findViewById(R.id.btn_checking_code).performClick();
        TestSupport.waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

        type(forget, TestSupport.registerUser("old_pw1"), "new_pw2");
        ((TextView) forget.findViewById(R.id.checking_code)).setText("000000");
        forget.findViewById(R.id.btn_register_next).performClick();
        TestSupport.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());
    }
}
