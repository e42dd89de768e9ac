/*
 * Runs a password reset that starts from the login screen's forget link and ends with a login
 * using the new password. ForgetPasswordActivity is built from the intent the login screen
 * started, so it gets the same extras a real tap would give it. Phone number, new password and its
 * repeat are typed before the code is requested. The code is taken from TestSupport.textedCode for
 * that phone. After the success toast, TestSupport.login shows that the server now accepts
 * new_pw2.
 */
package com.minerex.smartvillage.home;

import static org.junit.Assert.assertEquals;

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

    @Test
    public void codeAndNewPasswordFromLoginScreenThenTheNewPasswordLogsIn() throws Exception {
        String phone = TestSupport.registerUser("old_pw1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.click(login.findViewById(R.id.forget_pwd));
        Intent toForget = TestSupport.nextStarted();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, toForget).setup().get();
        ((TextView) forget.findViewById(R.id.edit_name)).setText(phone);
        ((TextView) forget.findViewById(R.id.user_pwd)).setText("new_pw2");
        ((TextView) forget.findViewById(R.id.edit_pdw_again)).setText("new_pw2");
        TestSupport.click(forget.findViewById(R.id.btn_checking_code));
        // The code request completes later; the 验证码已发送 toast marks it as sent before the code
        // field is checked and filled.
        TestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        TextView code = forget.findViewById(R.id.checking_code);
        assertEquals("the code comes by text message only", "", code.getText().toString());
        code.setText(TestSupport.textedCode(phone));
        TestSupport.click(forget.findViewById(R.id.btn_register_next));
        // The screen finishes only after the server accepts the reset, so the toast is read after
        // isFinishing turns true.
        TestSupport.waitFor(forget::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        TestSupport.login(phone, "new_pw2");
        assertEquals("TRUE", SpUtil.get("ISLOGIN", ""));
    }
}
