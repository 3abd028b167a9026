/*
 * Robolectric tests of MainActivity's "my" tab against the local server. The first test logs in
 * from an entry on the logged-out tab. It then checks that each entry starts either its activity
 * or a CommonWebActivity loading a server URL that carries the token, and that the car rental
 * fragment opens owner attestation. The second test signs out and checks that the server, the
 * userinfo preferences, UserInfoEntity and the tab all drop the session. tab() builds MainActivity
 * once per test and reuses it, so every view looked up stays on the same activity.
 */
package com.zenvafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvafen.activity.*;
import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.fragment.FragmentCarRental;
import com.zenvafen.util.JsonAnalysis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MyTabTest extends AppTestBase {
    private static final String PHONE = "13800000010";
    /**
     * Null at the start of each test, since JUnit makes a new instance per test; the first tab
     * call sets it.
     */
    private ActivityController<MainActivity> main;

    /** Starts the app and picks a tab; returns its fragment. */
    private Fragment tab(int radio, int index) throws Exception {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup();
        }
        ((RadioGroup) main.get().findViewById(R.id.radiogroup_home_menu)).check(radio);
        // Runs the fragment switch, so the tab's view exists before the fragment is returned.
        idle();
        // The index follows the tab order of MainActivity's fragments list: 1 is car rental and 3
        // is my.
        return fragments().get(index);
    }

    /**
     * Looks up within a fragment's view rather than an Activity, unlike AppTestBase.text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent open(View entry) {
        click(entry);
        // Entries start their screens through MainActivity, so their intents are taken from it.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @Test
    public void logsInFromTheTabAndOpensEveryEntry() throws Exception {
        // Only registered, so the tab starts out logged out.
        register(PHONE, "secret1");
        View tab = tab(R.id.radio_but_my, 3).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_center_login).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.linear_sign_out).getVisibility());
        Intent next = open(tab.findViewById(R.id.linear_renzhen)); // logged out, an entry asks for a login
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((TextView) login.findViewById(R.id.edit_login_account)).setText(PHONE);
        ((TextView) login.findViewById(R.id.edit_login_pwd)).setText("secret1");
        click(login.findViewById(R.id.but_login_sub));
        // The login answer comes on a background thread.
        await(login::isFinishing);
        main.pause().resume(); // back on the tab
        assertEquals(View.GONE, tab.findViewById(R.id.tv_center_login).getVisibility());
        assertEquals(PHONE, text(tab, R.id.tv_center_phone));
        // The balance shows 0.0 for a new account.
        assertEquals("0.0", text(tab, R.id.text_money));

        // A Class means a native screen. A string is the path that the web page URL must start
        // with, after the server address.
        Object[][] entries = { { R.id.ll_my_info, MyInformationActivity.class }, { R.id.ll_info_content, AlipayChargeActivity.class },
                { R.id.linear_renzhen, OwnerAttestationActivity.class }, { R.id.linear_recharge_record, "wx/charge/chargingRecord?" },
                { R.id.linear_subscribe, "wx/charge/reserveRecord?" }, { R.id.linear_car_rental, "car/rentcar/rentRecord.html?" },
                { R.id.linear_message, "car/rentcar/getMessage.html?" } };
        for (Object[] entry : entries) {
            next = open(tab.findViewById((Integer) entry[0]));
            if (entry[1] instanceof Class) {
                assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
                continue;
            }
            String url = next.getStringExtra("URL");
            assertTrue(url, url.startsWith("http://localhost:" + server.port() + "/" + entry[1]));
            assertTrue(url, url.contains("token=" + UserInfoEntity.getInstance().getToken()));
            // The web screen must load exactly the URL it was given in the URL extra.
            CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, next).setup().get();
            assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        // Owner attestation is opened by the car rental page too (its page calls into the app).
        ((FragmentCarRental) tab(R.id.radio_but_carrental, 1)).getAppUserAuthor();
        assertEquals(OwnerAttestationActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutEndsTheSession() throws Exception {
        loggedIn(PHONE, "secret1");
        post("api/user/saveInfo", "name", "王五", "nickname", "", "email", "", "headImage", "");
        // Reloads the detail into UserInfoEntity, so the tab shows the new name.
        JsonAnalysis.userDetail(post("api/user/detail"));
        // Kept so the server can be checked after sign-out.
        String token = UserInfoEntity.getInstance().getToken();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
        prefs.edit().putString("pwd", "secret1").commit(); // as the login screen saves it
        View tab = tab(R.id.radio_but_my, 3).getView();
        assertEquals("王五", text(tab, R.id.tv_center_name));
        assertEquals(PHONE, text(tab, R.id.tv_center_phone));

        click(tab.findViewById(R.id.linear_sign_out));
        // The sign-out answer comes from a background request.
        awaitToast("退出成功");
        // The old token now gets result code 5 from the balance request, not 0.
        assertEquals(5, JsonAnalysis.getResultCode(post("api/user/balance", "token", token)));
        // Cleared to empty strings rather than removed.
        assertEquals("", prefs.getString("token", null));
        assertEquals("", prefs.getString("pwd", null));
        assertFalse(UserInfoEntity.getInstance().isWheTherLoginSucceed());
        assertNull(UserInfoEntity.getInstance().getToken());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_center_login).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.linear_sign_out).getVisibility());
    }
}
