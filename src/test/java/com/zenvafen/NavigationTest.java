/*
 * Drives the two ways a charging-point route is started, and checks only the Intent each one
 * leaves behind. mainAt builds MainActivity and feeds it a GPS fix through the shadowed
 * LocationManager, so the fix's coordinates become the route's start. Without a package named
 * com.autonavi.minimap, the GPS tab opens NaviLocationActivity with NaviLatLng extras. Once that
 * package is installed, the car rental tab hands the destination to it through an androidamap VIEW
 * Intent.
 */
package com.zenvafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.amap.api.navi.model.NaviLatLng;
import com.zenvafen.activity.MainActivity;
import com.zenvafen.activity.NaviLocationActivity;
import com.zenvafen.activity.R;
import com.zenvafen.fragment.FragmentCarRental;
import com.zenvafen.fragment.FragmentGpsLocation;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Navigation stops at the intent that starts it: NaviLocationActivity is never opened here (AMap's native parts). */
public class NavigationTest extends AppTestBase {

    private MainActivity mainAt(double latitude, double longitude) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        return main;
    }

    @Test
    public void navigatesInTheAppWithoutTheMapApp() {
        MainActivity main = mainAt(39.9087, 116.3975);
        FragmentGpsLocation tab = (FragmentGpsLocation) main.getSupportFragmentManager().findFragmentById(R.id.frame_main_fragment);
        // Of the two coordinate pairs passed, only the first (39.95, 116.45) is expected in
        // naviEnd; the second pair is not asserted anywhere.
        tab.getAppGuide("电桩100001", "39.95", "116.45", "39.956", "116.456");
        assertEquals("使用高德地图，里程更方便", toast());
        Intent navi = shadowOf(main).getNextStartedActivity();
        assertEquals(NaviLocationActivity.class.getName(), navi.getComponent().getClassName());
        // naviStart carries the simulated fix (39.9087, 116.3975), not any of the strings passed
        // to getAppGuide.
        NaviLatLng start = navi.getParcelableExtra("naviStart"), end = navi.getParcelableExtra("naviEnd");
        assertEquals(39.9087, start.getLatitude(), 1e-9);
        assertEquals(116.3975, start.getLongitude(), 1e-9);
        assertEquals(39.95, end.getLatitude(), 1e-9);
        assertEquals(116.45, end.getLongitude(), 1e-9);
    }

    @Test
    public void theInstalledMapAppGetsTheDestination() throws Exception {
        MainActivity main = mainAt(31.23, 121.47);
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Registering a package under this name is what switches getAppGuide from the in-app route
        // to the external VIEW Intent.
        shadowOf(main.getPackageManager()).installPackage(amap);
        main.findViewById(R.id.radio_but_carrental).performClick();
        idle();
        ((FragmentCarRental) fragments().get(1)).getAppGuide("电桩100002", "31.2", "121.5", "31.206", "121.506");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.autonavi.minimap", view.getPackage());
        Uri uri = view.getData();
        assertEquals("androidamap", uri.getScheme());
        assertEquals("31.2", uri.getQueryParameter("lat"));
        assertEquals("121.5", uri.getQueryParameter("lon"));
        // A null second Intent shows that only one activity was started, so the in-app navigation
        // screen is not opened as well.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
