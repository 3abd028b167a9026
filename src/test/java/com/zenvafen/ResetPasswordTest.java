/*
 * Tests the two-step password reset. ResetPasswordActivity checks the phone and the texted code,
 * then ResetPasswordSubActivity receives both as extras and sets the new password. The sub
 * screen's result is passed back by hand through receiveResult. Logging in through the server
 * afterwards shows which password is in force.
 */
package com.zenvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvafen.activity.R;
import com.zenvafen.activity.ResetPasswordActivity;
import com.zenvafen.activity.ResetPasswordSubActivity;
import com.zenvafen.util.JsonAnalysis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ResetPasswordTest extends AppTestBase {

    private static int login(String password) {
        // Returns the server's login result code for the fixed test phone: the assertions below
        // expect 0 on success and 4 for a wrong password.
        return JsonAnalysis.getResultCode(post("api/user/login", "account", "13800000021", "password", password));
    }

    @Test
    public void resetsThePasswordInTwoSteps() {
        register("13800000021", "secret1");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.edit_user_phone, "13800000021");
        click(reset.findViewById(R.id.but_get_check_code));
        // The code button turning disabled is taken as the sign that the code was sent.
        await(() -> !reset.findViewById(R.id.but_get_check_code).isEnabled()); // the code was sent
        type(reset, R.id.edit_check_code, server.lastSmsCode("13800000021"));
        click(reset.findViewById(R.id.but_next));
        Intent next = awaitStarted(reset);
        assertEquals(ResetPasswordSubActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000021", next.getStringExtra("phone"));
        // The code typed in step one travels to step two unchanged.
        assertEquals(server.lastSmsCode("13800000021"), next.getStringExtra("checkingCode"));

        ResetPasswordSubActivity sub = Robolectric.buildActivity(ResetPasswordSubActivity.class, next).setup().get();
        type(sub, R.id.edit_password, "newpass1");
        sub.findViewById(R.id.cb_password_show).performClick();
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, inputClass(sub.findViewById(R.id.edit_password)));
        sub.findViewById(R.id.but_submit).performClick();
        awaitToast("重置成功，请牢记");
        assertTrue(sub.isFinishing());
        // Step one finishes only after it receives the sub screen's result.
        shadowOf(reset).receiveResult(next, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        assertTrue(reset.isFinishing());
        assertEquals(0, login("newpass1"));
        assertEquals(4, login("secret1"));
    }

    @Test
    public void unknownPhoneAndWrongCodesAreRefused() {
        register("13800000021", "secret1");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // For an unregistered number the server refuses to send a code.
        type(reset, R.id.edit_user_phone, "13800000029");
        click(reset.findViewById(R.id.but_get_check_code));
        awaitToast("该手机号未注册");
        type(reset, R.id.edit_user_phone, "13800000021");
        type(reset, R.id.edit_check_code, "123");
        // A wrong code keeps step one from starting step two.
        click(reset.findViewById(R.id.but_next));
        awaitToast("验证码错误");
        assertNull(shadowOf(reset).getNextStartedActivity());

        ShadowToast.reset();
        // Opens step two directly with a wrong code, to show that the server checks the code again
        // at submit.
        Intent next = new Intent(reset, ResetPasswordSubActivity.class).putExtra("phone", "13800000021").putExtra("checkingCode", "123");
        ResetPasswordSubActivity sub = Robolectric.buildActivity(ResetPasswordSubActivity.class, next).setup().get();
        type(sub, R.id.edit_password, "newpass1");
        sub.findViewById(R.id.but_submit).performClick();
        awaitToast("验证码错误");
        assertFalse(sub.isFinishing());
        // The refused submit leaves the old password working.
        assertEquals(0, login("secret1"));
    }
}
