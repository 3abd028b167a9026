/*
 * Exercises MyUserPwdUpdateActivity against the test server: a successful change, the submit
 * button's enabling rules, the two show-password boxes, the length rule and a wrong old password.
 * submit fills both fields on one shared screen and returns the submit button without clicking it.
 * Callers then either check its enabled state or click it.
 */
package com.zenvafen;

import static org.junit.Assert.*;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenvafen.activity.MyUserPwdUpdateActivity;
import com.zenvafen.activity.R;
import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.util.JsonAnalysis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PasswordUpdateTest extends AppTestBase {
    private static final String PHONE = "13800000040";
    private MyUserPwdUpdateActivity screen;

    private View submit(String oldPwd, String newPwd) {
        // Built on first use and then reused, so later calls in a test see the same activity and
        // its checkbox state.
        screen = screen != null ? screen : Robolectric.buildActivity(MyUserPwdUpdateActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_user_upd_original_pwd)).setText(oldPwd);
        ((EditText) screen.findViewById(R.id.edit_user_upd_news_pwd)).setText(newPwd);
        return screen.findViewById(R.id.but_user_upd_pwd_sub);
    }

    private boolean masked(int id) {
        return ((EditText) screen.findViewById(id)).getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    @Test
    public void changesThePassword() {
        loggedIn(PHONE, "secret1");
        String oldToken = UserInfoEntity.getInstance().getToken();
        click(submit("secret1", "secret2"));
        awaitToast("密码修改成功");
        await(screen::isFinishing);
        assertNotEquals(oldToken, UserInfoEntity.getInstance().getToken());
        // A result code of 0 for balance with the stored token shows that this token is the one
        // the server issued on the change.
        assertEquals(0, JsonAnalysis.getResultCode(post("api/user/balance"))); // the stored token is the server's new one
        // Result code 4 is a refused login, so the old password no longer works.
        assertEquals(4, JsonAnalysis.getResultCode(post("api/user/login", "account", PHONE, "password", "secret1")));
        assertEquals(0, JsonAnalysis.getResultCode(post("api/user/login", "account", PHONE, "password", "secret2")));
    }

    @Test
    public void submitRulesShowBoxesAndAWrongOldPassword() {
        loggedIn(PHONE, "secret1");
        assertFalse(submit("", "secret2").isEnabled());
        assertFalse(submit("secret1", "").isEnabled());
        // A new password of only spaces disables submit, just as an empty one does.
        assertFalse(submit("secret1", "   ").isEnabled());
        assertTrue(submit("secret1", "secret2").isEnabled());

        ((CheckBox) screen.findViewById(R.id.cb_oldpassword_show)).setChecked(true);
        // Each box unmasks only its own field.
        assertFalse(masked(R.id.edit_user_upd_original_pwd));
        assertTrue(masked(R.id.edit_user_upd_news_pwd));
        ((CheckBox) screen.findViewById(R.id.cb_newpassword_show)).setChecked(true);
        for (int id : new int[] { R.id.edit_user_upd_original_pwd, R.id.edit_user_upd_news_pwd }) {
            assertEquals(android.text.InputType.TYPE_CLASS_TEXT, inputClass(screen.findViewById(id)));
        }
        ((CheckBox) screen.findViewById(R.id.cb_oldpassword_show)).setChecked(false);
        assertTrue(masked(R.id.edit_user_upd_original_pwd));
        assertFalse(masked(R.id.edit_user_upd_news_pwd));

        // Outside 6-16 characters, old or new: password_alert at once, before any answer could come.
        for (String[] pwds : new String[][] { { "12345", "secret2" }, { "secret1", "12345678901234567" } }) {
            // Cleared each round so the assertion cannot pass on the previous round's toast.
            ShadowToast.reset();
            click(submit(pwds[0], pwds[1]));
            // Worked lengths: 12345 is 5 characters and the second new password is 17, each just
            // outside 6 to 16.
            assertEquals(screen.getString(R.string.password_alert), toast());
        }
        click(submit("wrong11", "secret2"));
        awaitToast("原密码错误");
        assertFalse(screen.isFinishing());
        // The refused attempt left the password as it was.
        assertEquals(0, JsonAnalysis.getResultCode(post("api/user/login", "account", PHONE, "password", "secret1")));
    }
}
