/*
 * Covers two-step registration. RegisterActivity checks the phone, texted code and password, then
 * starts RegisterUserInfoActivity for personal details. The full test passes each screen's result
 * back by hand through RegisterActivity into LoginActivity, then logs in with the fields that
 * result filled and checks what was stored. The other two tests walk each screen's validation
 * toasts in the order its checks run. Two helpers set a view's text, or click and return the
 * latest toast.
 */
package com.minerex.smartvillage.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
public class RegisterActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * This returns the latest toast shown, whenever it appeared, so the caller's expected text is
     * what tells this click's toast apart from an earlier one.
     */
    private static String toastAfterClick(android.app.Activity screen, int id) {
        TestSupport.click(screen.findViewById(id));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerFromLoginScreenThenLogInWithTheFilledFields() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.click(login.findViewById(R.id.new_user_register));
        Intent toRegister = TestSupport.nextStarted();
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        // The phone is "136" followed by the microsecond clock modulo 10^8, zero-padded to eight
        // digits, so each run gets a different 11-digit number. For example, 123456789012 µs gives
        // 56789012, which yields the phone 13656789012.
        String phone = String.format("136%08d", (System.nanoTime() / 1000) % 100000000);
        type(register, R.id.edit_name, phone);
        TestSupport.click(register.findViewById(R.id.btn_checking_code));
        TestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The send only confirms with a toast and leaves the code field empty; the test reads the
        // code through TestSupport.textedCode, as if it came by text message.
        assertEquals("the code comes by text message only", "", ((TextView) register.findViewById(R.id.checking_code)).getText().toString());
        type(register, R.id.checking_code, TestSupport.textedCode(phone));
        type(register, R.id.user_pwd, "new_pw1");
        type(register, R.id.edit_pdw_again, "new_pw1");
        TestSupport.click(register.findViewById(R.id.btn_register_next));

        Intent toInfo = TestSupport.nextStarted();
        final RegisterUserInfoActivity info = Robolectric.buildActivity(RegisterUserInfoActivity.class, toInfo).setup().get();
        assertEquals(phone, ((TextView) info.findViewById(R.id.tv_user_info_phone)).getText().toString());
        type(info, R.id.et_user_info_name, "赵新民");
        type(info, R.id.et_user_info_id, "43122519950520001X");
        type(info, R.id.idCard_place, "湖南省会同县坪村镇杉木村");
        type(info, R.id.person_info_email, "zhao+news@example.com");
        // pickers[i] is paired with picked[i] by index, so the two arrays must keep the same
        // length and order.
        int[] pickers = {R.id.tv_user_info_gender, R.id.tv_user_info_nation, R.id.tv_user_info_politics,
                R.id.person_info_standard_degree, R.id.person_info_married};
        String[] picked = {"女", "侗族", "共青团员", "本科", "未婚"};
        for (int i = 0; i < pickers.length; i++) {
            TestSupport.click(info.findViewById(pickers[i]));
            TestSupport.chooseInDialog(picked[i]);
        }
        TestSupport.click(info.findViewById(R.id.tv_user_info_birthday));
        // The month argument counts from zero: 4 here is stored as "1995-05-20" in UserBrith
        // below.
        TestSupport.pickDate(1995, 4, 20);
        TestSupport.click(info.findViewById(R.id.tv_user_info_village));
        TestSupport.chooseVillage(info, "坪村镇", "杉木村");
        assertEquals("杉木村", ((TextView) info.findViewById(R.id.tv_user_info_village)).getText().toString());

        TestSupport.click(info.findViewById(R.id.btn_register_ok));
        TestSupport.waitFor(info::isFinishing);
        // Separately built activities don't exchange results in Robolectric, so the test hands
        // info's result to register, and then register's result (code 111) to login.
        shadowOf(register).receiveResult(toInfo, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals(111, shadowOf(register).getResultCode());
        shadowOf(login).receiveResult(toRegister, 111, shadowOf(register).getResultIntent());
        // Result code 111 makes the login screen copy the new phone and password into its fields,
        // so the next click logs in as the new user.
        assertEquals(phone, ((TextView) login.findViewById(R.id.edit_name)).getText().toString());
        assertEquals("new_pw1", ((TextView) login.findViewById(R.id.edit_password)).getText().toString());

        TestSupport.click(login.findViewById(R.id.btn_login));
        TestSupport.waitFor(login::isFinishing);
        // keys[i] pairs with stored[i], and the key doubles as the assertion message so a failure
        // names the preference. MyOrgName holds the chosen village, not the ID-card address.
        String[] keys = {"realName", "memberSex", "UserNation", "UserEducation", "UserBrith", "UserAddress", "MyOrgName",
                "UserEmail"};
        String[] stored = {"赵新民", "女", "侗族", "本科", "1995-05-20", "湖南省会同县坪村镇杉木村", "杉木村",
                "zhao+news@example.com"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], stored[i], SpUtil.get(keys[i], ""));
        }
    }

    @Test
    public void phoneAndPasswordRules() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Nine digits fail the phone check on both buttons, so neither a code request nor the next
        // step proceeds.
        type(register, R.id.edit_name, "138000000");
        assertEquals("请输入正确的手机号码", toastAfterClick(register, R.id.btn_checking_code));
        assertEquals("请输入正确的手机号码", toastAfterClick(register, R.id.btn_register_next));
        type(register, R.id.edit_name, "13900000009");
        type(register, R.id.user_pwd, "abc123");
        // The first password field is filled but the confirm field is empty, and the
        // empty-password message still comes first, so the empty check covers both fields.
        assertEquals("密码不能为空", toastAfterClick(register, R.id.btn_register_next));
        type(register, R.id.edit_pdw_again, "abc12");
        type(register, R.id.user_pwd, "abc12");
        assertEquals("密码须为6-20位字母、数字或下划线", toastAfterClick(register, R.id.btn_register_next));
        // Here user_pwd is "abc123" and the confirm field is "abc12". The mismatch message appears
        // rather than the length rule, so format is checked only on the first field. Earlier, both
        // fields held "abc12", and the length rule fired because user_pwd had five characters.
        type(register, R.id.user_pwd, "abc123");
        assertEquals("两次输入的密码不一致", toastAfterClick(register, R.id.btn_register_next));
        // No attempt passed every rule, so the info screen was never started.
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void nameIdPlaceAndVillageChecks() {
        // Builds the info screen directly, with the phone, code and password extras that
        // RegisterActivity would pass.
        Intent fromRegister = new Intent().putExtra("phone", "13900000009").putExtra("code", "000000").putExtra("pwd", "abc123");
        RegisterUserInfoActivity info = Robolectric.buildActivity(RegisterUserInfoActivity.class, fromRegister).setup().get();
        assertEquals("请输入正确的姓名", toastAfterClick(info, R.id.btn_register_ok));
        // A single Latin letter is refused as a name, while the single Chinese character below
        // passes.
        type(info, R.id.et_user_info_name, "a");
        assertEquals("请输入正确的姓名", toastAfterClick(info, R.id.btn_register_ok));
        type(info, R.id.et_user_info_name, "周");
        // Seventeen characters fail the ID check; the eighteen-character value with a trailing X
        // passes.
        type(info, R.id.et_user_info_id, "43122519950520001");
        assertEquals("请输入18位身份证号码", toastAfterClick(info, R.id.btn_register_ok));
        type(info, R.id.et_user_info_id, "43122519950520001X");
        assertEquals("请输入身份证地址", toastAfterClick(info, R.id.btn_register_ok));
        type(info, R.id.idCard_place, "湖南省会同县");
        assertEquals("请选择所在村", toastAfterClick(info, R.id.btn_register_ok));
        TestSupport.click(info.findViewById(R.id.tv_user_info_village));
        TestSupport.chooseVillage(info, "高椅乡", "红岩村");
        // Once the village is chosen, gender is reported missing next. The checks therefore run
        // name, ID number, ID address, village, then gender.
        assertEquals("请选择性别", toastAfterClick(info, R.id.btn_register_ok));
        assertFalse(info.isFinishing());
    }
}
