/*
 * Robolectric tests of LoginActivity against the local AppServer that AppTestBase starts. The
 * first test follows the main path: the saved account is filled in, submit enables only once there
 * is a password, the show-password box toggles masking, and a successful login finishes with
 * RESULT_OK, writes the userinfo preferences and notifies GeneralObservable twice. The others
 * check that a wrong or blank password keeps the screen open, that the two links start their
 * screens, and that a request made with a token replaced by a second login brings up a dialog
 * leading back to login.
 */
package com.zenvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvafen.activity.LoginActivity;
import com.zenvafen.activity.MyUserPwdUpdateActivity;
import com.zenvafen.activity.R;
import com.zenvafen.activity.RegisterActivity;
import com.zenvafen.activity.ResetPasswordActivity;
import com.zenvafen.common.GeneralObservable;
import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.util.JsonAnalysis;
import com.zenvafen.util.SystemUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends AppTestBase {

    /**
     * The same userinfo file (mode 0 is MODE_PRIVATE) that AppTestBase.loggedIn and the app write.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk through the
     * started screens in order.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logsInWithTheSavedAccount() {
        register("13800000001", "secret1");
        // Written before the activity is built, because the screen reads it during setup.
        prefs().edit().putString("account", "13800000001").commit();
        List<Object> changes = new ArrayList<Object>();
        // Collects each notification argument in order, for the exact comparison at the end.
        GeneralObservable.getInstance().addObserver((o, arg) -> changes.add(arg));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText account = (EditText) login.findViewById(R.id.edit_login_account);
        EditText pwd = (EditText) login.findViewById(R.id.edit_login_pwd);
        View sub = login.findViewById(R.id.but_login_sub);
        View show = login.findViewById(R.id.cb_password_show);
        assertEquals("13800000001", account.getText().toString());
        assertFalse(sub.isEnabled());
        pwd.setText("secret1");
        assertTrue(sub.isEnabled());
        // The first click unmasks the password and the second masks it again.
        show.performClick();
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, inputClass(pwd));
        show.performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // click sleeps 810 ms first, which takes it past the 800 ms window of
        // SystemUtil.checkOnclick.
        click(sub);
        // The login answer comes back on a background thread, so the test waits by running the
        // main looper.
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // A signed detail request now succeeds with result code 0.
        assertEquals(0, JsonAnalysis.getResultCode(post("api/user/detail")));
        assertEquals(UserInfoEntity.getInstance().getToken(), prefs().getString("token", null));
        assertEquals("13800000001", prefs().getString("account", null));
        assertEquals("13800000001", prefs().getString("mobile", null));
        assertEquals("", prefs().getString("pwd", null)); // the password is not kept on the device
        // Both values are stored as strings, just as the screen writes them.
        assertEquals("4", prefs().getString("loginType", null));
        assertEquals("0.0", prefs().getString("balance", null));
        assertEquals(List.of(1000, 1001), changes);
    }

    @Test
    public void wrongPasswordAndEmptyFieldsKeepTheScreen() {
        register("13800000002", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View sub = login.findViewById(R.id.but_login_sub);
        ((EditText) login.findViewById(R.id.edit_login_account)).setText("13800000002");
        ((EditText) login.findViewById(R.id.edit_login_pwd)).setText("wrong12");
        click(sub);
        awaitToast("账号或密码错误");
        // The loading dialog is closed after the error answer.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        // No token is kept from the failed attempt.
        assertTrue(SystemUtil.isNull(UserInfoEntity.getInstance().getToken()));

        ((EditText) login.findViewById(R.id.edit_login_pwd)).setText("  ");
        // Two spaces count as an empty password.
        assertFalse(sub.isEnabled());
        // performClick runs the listener even on a disabled view, so this reaches the screen's own
        // blank check.
        click(sub);
        // Read without waiting, because the blank check answers before any request is made.
        assertEquals("账号或密码不能为空", toast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void linksOpenRegisterAndResetPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.but_login_register));
        assertEquals(RegisterActivity.class.getName(), started(login));
        click(login.findViewById(R.id.but_login_pwd_find));
        assertEquals(ResetPasswordActivity.class.getName(), started(login));
    }

    @Test
    public void loggedInElsewhereDialogOpensTheLoginScreen() {
        loggedIn("13800000003", "secret1");
        // A second direct login replaces the session whose token loggedIn saved.
        post("api/user/login", "account", "13800000003", "password", "secret1"); // another device
        Activity screen = Robolectric.buildActivity(MyUserPwdUpdateActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_user_upd_original_pwd)).setText("secret1");
        ((EditText) screen.findViewById(R.id.edit_user_upd_news_pwd)).setText("secret2");
        // The password change then runs with the replaced token.
        screen.findViewById(R.id.but_user_upd_pwd_sub).performClick();
        // Waiting for an AlertDialog skips MyProgressDialog, which extends Dialog and not
        // AlertDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        assertEquals("你的账号在另一台设备登录，请重新登录！", ((TextView) content.findViewById(R.id.dialog_context)).getText().toString());
        // Confirming starts LoginActivity from the password screen and closes the dialog.
        content.findViewById(R.id.confirm_button).performClick();
        assertEquals(LoginActivity.class.getName(), started(screen));
        assertFalse(dialog.isShowing());
    }
}
