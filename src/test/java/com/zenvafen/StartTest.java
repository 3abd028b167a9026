/*
 * Checks how the main screen starts: a saved login is picked up again, the map tab's page is
 * loaded, and each of the four tabs shows only its own fragment. It also checks that a screen
 * rebuilt from saved state after the process ends keeps a single map fragment and the login.
 */
package com.zenvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.zenvafen.activity.MainActivity;
import com.zenvafen.activity.R;
import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.fragment.FragmentCarRental;
import com.zenvafen.fragment.FragmentDiscover;
import com.zenvafen.fragment.FragmentGpsLocation;
import com.zenvafen.fragment.FragmentMySetting;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void startsWithFourTabsAndTheSavedLogin() throws Exception {
        loggedIn("13800000001", "secret1");
        String token = UserInfoEntity.getInstance().getToken();
        // Clearing the in-memory user leaves only the saved login, so the login seen below must be
        // restored from it.
        UserInfoEntity.setInstance(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // checkTime reaches the server, then the saved token is sent and the server knows it.
        await(() -> UserInfoEntity.getInstance().isWheTherLoginSucceed());
        assertEquals(token, UserInfoEntity.getInstance().getToken());

        WebView map = (WebView) activity.findViewById(R.id.webview);
        assertTrue(shadowOf(map).getLastLoadedUrl().startsWith("http://localhost:" + server.port() + "/wx/app/index?"));

        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.radiogroup_home_menu);
        assertEquals(4, tabs.getChildCount());
        Class<?>[] kinds = { FragmentGpsLocation.class, FragmentCarRental.class, FragmentDiscover.class, FragmentMySetting.class };
        // Counting down from the last tab ends by returning to the first, so every switch,
        // including the one back, is checked.
        for (int i = 3; i >= 0; i--) {
            tabs.check(tabs.getChildAt(i).getId());
            idle();
            for (int j = 0; j < 4; j++) {
                // fragments() is read in tab order, so index j matches kinds[j]; exactly the
                // checked tab's fragment must be added and not hidden.
                Fragment fragment = fragments().get(j);
                assertTrue(kinds[j].isInstance(fragment));
                assertEquals(i == j, fragment.isAdded() && !fragment.isHidden());
            }
        }
    }

    @Test
    public void screenRestoredAfterTheProcessEndedHoldsOneMapTab() throws Exception {
        loggedIn("13800000002", "secret1");
        Bundle saved = new Bundle();
        Robolectric.buildActivity(MainActivity.class).setup().saveInstanceState(saved);
        fragments().clear(); // a new process starts with its own static state
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        // A single child in the fragment frame shows the rebuilt screen did not stack a second map
        // tab.
        assertEquals(1, ((ViewGroup) restored.findViewById(R.id.frame_main_fragment)).getChildCount());
        assertTrue(UserInfoEntity.getInstance().isWheTherLoginSucceed());
    }
}
