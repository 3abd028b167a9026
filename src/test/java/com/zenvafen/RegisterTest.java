/*
 * Covers RegisterActivity: getting a texted code and its 60-second countdown, registering with
 * that code, the checks that refuse input, and the protocol and hotline links. The test server
 * records each code it sends, and lastSmsCode reads it back so it can be typed into the form. A
 * successful registration finishes the screen with RESULT_OK and starts LoginActivity. After that
 * the account can log in.
 */
package com.zenvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenvafen.activity.CommonWebActivity;
import com.zenvafen.activity.LoginActivity;
import com.zenvafen.activity.R;
import com.zenvafen.activity.RegisterActivity;
import com.zenvafen.util.JsonAnalysis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RegisterTest extends AppTestBase {

    /**
     * Each test builds its own screen and assigns it here for the helpers.
     */
    private RegisterActivity screen;

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private Button button(int id) {
        return (Button) screen.findViewById(id);
    }

    /** The countdown's clock, one second at a time as a device's would run. */
    private static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void registersWithTheTextedCode() {
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(R.id.edit_user_phone, "13800000011");
        button(R.id.but_get_check_code).performClick();
        await(() -> server.lastSmsCode("13800000011") != null);
        // The countdown shows 60 once the code is sent, and the button stays disabled until the
        // countdown ends.
        await(() -> "60".equals(button(R.id.but_get_check_code).getText().toString()));
        assertFalse(button(R.id.but_get_check_code).isEnabled());
        seconds(1);
        assertEquals("59", button(R.id.but_get_check_code).getText().toString());
        // After 1 + 59 seconds the button reads 0; one more second replaces the number with the
        // resend text and enables the button again.
        seconds(59);
        assertEquals("0", button(R.id.but_get_check_code).getText().toString());
        seconds(1);
        assertEquals("重新发送", button(R.id.but_get_check_code).getText().toString());
        assertTrue(button(R.id.but_get_check_code).isEnabled());

        type(R.id.edit_user_pwd, "secret1");
        // Ticking show-password makes the field plain text.
        screen.findViewById(R.id.cb_password_show).performClick();
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, inputClass(screen.findViewById(R.id.edit_user_pwd)));
        // Still disabled because no code has been typed yet.
        assertFalse(button(R.id.but_register).isEnabled());
        type(R.id.edit_check_code, server.lastSmsCode("13800000011"));
        assertTrue(button(R.id.but_register).isEnabled());
        button(R.id.but_register).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(LoginActivity.class.getName(), awaitStarted(screen).getComponent().getClassName());
        // Result code 0 means the new account logs in with the password it was registered with.
        assertEquals(0, JsonAnalysis.getResultCode(post("api/user/login", "account", "13800000011", "password", "secret1")));
    }

    @Test
    public void refusesBadPhoneShortPasswordWrongCodeAndUncheckedProtocol() {
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Ten digits, one short of a phone number, is refused before any code is requested.
        type(R.id.edit_user_phone, "1380000001");
        button(R.id.but_get_check_code).performClick();
        assertEquals("对不起，您输入的号码格式不正确", toast());

        type(R.id.edit_user_phone, "13800000012");
        button(R.id.but_get_check_code).performClick();
        await(() -> server.lastSmsCode("13800000012") != null);
        CheckBox protocol = (CheckBox) screen.findViewById(R.id.checkbox_protocol);
        // This click unticks the protocol box; the clicks that follow alternate between ticked and
        // unticked.
        protocol.performClick();
        type(R.id.edit_check_code, "12345"); // one digit short
        assertFalse(button(R.id.but_register).isEnabled());
        protocol.performClick();
        assertFalse(button(R.id.but_register).isEnabled()); // no password yet
        type(R.id.edit_user_pwd, "12345");
        protocol.performClick();
        assertFalse(button(R.id.but_register).isEnabled());
        protocol.performClick();
        // Submit is enabled with the protocol ticked and a 5-character password, so length is
        // checked only on submit.
        assertTrue(button(R.id.but_register).isEnabled());
        button(R.id.but_register).performClick();
        // Five characters is below the 6-character minimum; the 17 characters used next are above
        // the 16-character maximum.
        assertEquals(screen.getString(R.string.password_alert), toast());
        // Cleared so the next assertion sees a new toast rather than the first one.
        ShadowToast.reset();
        type(R.id.edit_user_pwd, "12345678901234567");
        button(R.id.but_register).performClick();
        assertEquals(screen.getString(R.string.password_alert), toast());

        type(R.id.edit_user_pwd, "secret1");
        button(R.id.but_register).performClick();
        // A valid password reaches the server, which refuses the 5-digit code.
        awaitToast("验证码错误");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void opensTheProtocolAndDialsTheHotline() {
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        screen.findViewById(R.id.tv_protocol).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        // The protocol page is opened in CommonWebActivity from the test server.
        assertTrue(web.getStringExtra("URL").startsWith("http://localhost:" + server.port() + "/wx/service/protocol?"));

        screen.findViewById(R.id.tv_telphoning).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        Button call = (Button) content.findViewById(R.id.confirm_button);
        assertEquals("呼叫", call.getText().toString());
        // Confirming the dialog places a call to the hotline number and closes the dialog.
        call.performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13000000000", dial.getDataString());
        assertFalse(dialog.isShowing());
    }
}
