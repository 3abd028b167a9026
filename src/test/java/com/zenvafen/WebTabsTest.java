/*
 * Drives the web tabs of the main screen and the standalone web page screen by calling their
 * WebViewClient callbacks directly, because Robolectric's WebView neither loads pages nor calls
 * its client. Each test checks which URL a button, link or page callback loads, or which screen it
 * starts. Before checking that a load happened, the view is pointed at about:blank, so the last
 * loaded URL can only be the new one. Started intents are taken one at a time with
 * getNextStartedActivity, so each check consumes the intent it expects and the order of calls
 * matters.
 */
package com.zenvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvafen.activity.AlipayChargeActivity;
import com.zenvafen.activity.CommonWebActivity;
import com.zenvafen.activity.LoginActivity;
import com.zenvafen.activity.MainActivity;
import com.zenvafen.activity.OwnerAttestationActivity;
import com.zenvafen.activity.R;
import com.zenvafen.activity.ScanQRCodeActivity;
import com.zenvafen.common.GeneralObservable;
import com.zenvafen.fragment.FragmentCarRental;
import com.zenvafen.fragment.FragmentDiscover;
import com.zenvafen.fragment.FragmentGpsLocation;
import com.zenvafen.httpconnection.HttpClient;
import com.zenvafen.view.webview.CustomWebView;
import com.sdu.didi.openapi.DiDiWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WebTabsTest extends AppTestBase {

    /**
     * The fix is simulated and delivered before MainActivity is built, so the start URLs carry
     * latitude 39.9 and longitude 116.4.
     */
    private MainActivity start() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void showTab(MainActivity activity, int id) {
        ((RadioGroup) activity.findViewById(R.id.radiogroup_home_menu)).check(id);
        // Idling lets the tab's fragment transaction run before the caller looks the fragment up.
        idle();
    }

    /**
     * Pops the next started intent, fails unless it targets kind, and returns its URL extra, which
     * is null when none was put.
     */
    private static String started(Activity activity, Class<?> kind) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("URL");
    }

    @Test
    public void mapTabLoadsItsStartPageAndAnswersThePage() throws Exception {
        MainActivity activity = start();
        FragmentGpsLocation map = (FragmentGpsLocation) fragments().get(0);
        CustomWebView browser = (CustomWebView) activity.findViewById(R.id.common_browser);
        WebView web = browser.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        String home = shadowOf(web).getLastLoadedUrl();
        Uri uri = Uri.parse(home);
        assertEquals("/wx/app/index", uri.getPath());
        assertEquals("39.9", uri.getQueryParameter("latitude"));
        assertEquals("116.4", uri.getQueryParameter("longitude"));
        assertEquals(HttpClient.tSignGetMd5(""), uri.getQueryParameter("tsign"));

        View back = browser.findViewById(R.id.left_but);
        back.performClick(); // before any page has started: no history to go back to
        // The start page hides the back button, while other pages show it.
        client.onPageStarted(web, home, null);
        assertEquals(View.GONE, back.getVisibility());
        client.onPageStarted(web, HttpClient.serverUrl + "wx/station/detail", null);
        assertEquals(View.VISIBLE, back.getVisibility());
        // With history faked by the shadow, back calls goBack once.
        shadowOf(web).setCanGoBack(true);
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        web.loadUrl("about:blank");
        // On the startCharging page, back does not go back in history but reloads the start page.
        client.onPageStarted(web, HttpClient.serverUrl + "wx/charge/startCharging", null);
        back.performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(HttpClient.serverUrl + "wx/app/index?"));
        web.loadUrl("about:blank");
        browser.findViewById(R.id.right_but).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(HttpClient.serverUrl + "wx/app/index?"));

        // Server URLs stay in the tab's view (false), while others are handed out as an
        // ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(web, HttpClient.serverUrl + "wx/map/index"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/news"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // Two quick requests start the scan screen only once: after the first intent is taken,
        // none is left.
        map.getScanCamera();
        map.getScanCamera();
        started(activity, ScanQRCodeActivity.class);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        map.getAppReload();
        started(activity, LoginActivity.class);
        map.openDidiActivity();
        started(activity, DiDiWebActivity.class);

        web.loadUrl("about:blank");
        // The REFRESH_CHARGE_WEB notice reloads the start page, shown by the load replacing
        // about:blank.
        GeneralObservable.getInstance().notifyChange(GeneralObservable.REFRESH_CHARGE_WEB);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(HttpClient.serverUrl + "wx/app/index?"));
    }

    @Test
    public void rentalTabSwitchesItsBannerAndAnswersThePage() throws Exception {
        MainActivity activity = start();
        showTab(activity, R.id.radio_but_carrental);
        FragmentCarRental rental = (FragmentCarRental) fragments().get(1);
        CustomWebView browser = (CustomWebView) activity.findViewById(R.id.costum_webview);
        WebView web = browser.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        String home = shadowOf(web).getLastLoadedUrl();
        assertEquals("/car/rentcar/index.html", Uri.parse(home).getPath());
        assertEquals("39.9", Uri.parse(home).getQueryParameter("latitude"));

        // Before any page has started, the default banner answers: back, then home.
        browser.findViewById(R.id.left_but).performClick();
        web.loadUrl("about:blank");
        browser.findViewById(R.id.right_but).performClick();
        // Here home is the exact start URL, not just one with the same path.
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, home, null);
        browser.findViewById(R.id.left_but).performClick();
        // Once the start page has begun, left opens the rental rules in a separate web screen
        // instead.
        assertTrue(started(activity, CommonWebActivity.class).contains("car/rentcar/rentRule.html?"));
        browser.findViewById(R.id.right_but).performClick();
        // Right now asks for confirmation; confirming dials exactly the number the dialog shows.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String shown = ((TextView) dialog.findViewById(R.id.dialog_context)).getText().toString();
        dialog.findViewById(R.id.confirm_button).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + shown, call.getDataString());

        web.loadUrl("about:blank");
        // On a car detail page, right goes back to the start page again.
        client.onPageStarted(web, HttpClient.serverUrl + "car/rentcar/carDetail.html", null);
        browser.findViewById(R.id.right_but).performClick();
        assertEquals(home, shadowOf(web).getLastLoadedUrl());

        rental.getAppUserAuthor();
        started(activity, OwnerAttestationActivity.class);
        rental.getAppOrder();
        // The payment screen is started for a result; an OK result reloads the rental start page.
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlipayChargeActivity.class.getName(), order.getComponent().getClassName());
        web.loadUrl("about:blank");
        shadowOf(activity).receiveResult(order, Activity.RESULT_OK, null);
        assertEquals("/car/rentcar/index.html", Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath());
        // Login comes first here, and the attestation screen only starts after login returns OK.
        rental.getAppReloadAndAuthor();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        started(activity, OwnerAttestationActivity.class);

        web.loadUrl("about:blank");
        // REFRESH_RENTCAR_WEB reloads the rental start page the same way.
        GeneralObservable.getInstance().notifyChange(GeneralObservable.REFRESH_RENTCAR_WEB);
        assertEquals("/car/rentcar/index.html", Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath());
    }

    @Test
    public void discoverTabShowsProgressAndOpensLinks() throws Exception {
        MainActivity activity = start();
        showTab(activity, R.id.radio_but_discover);
        WebView web = ((FragmentDiscover) fragments().get(2)).getDiscoverWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        String home = shadowOf(web).getLastLoadedUrl();
        assertEquals("/api/webapp/discover/index", Uri.parse(home).getPath());
        // The progress dialog shows while a page loads and is dismissed when it finishes.
        client.onPageStarted(web, home, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(web, home);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Unlike the map tab, outside links here open in the app's own web screen, with the URL
        // passed unchanged.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/news"));
        assertEquals("http://example.com/news", started(activity, CommonWebActivity.class));
        // A tel link becomes an intent carrying the same tel URI.
        client.shouldOverrideUrlLoading(web, "tel:4000000000");
        assertEquals("tel:4000000000", shadowOf(activity).getNextStartedActivity().getDataString());
        ((FragmentDiscover) fragments().get(2)).openDidiActivity();
        started(activity, DiDiWebActivity.class);
    }

    @Test
    public void webPageScreenShowsItsPageAndCloses() {
        String record = new HttpClient<String>().getWebMd5("wx/charge/chargingRecord");
        Activity screen = Robolectric.buildActivity(CommonWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class).putExtra("URL", record)).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webview);
        // The screen loads its URL extra exactly as given.
        assertEquals(record, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, record, null);
        // On the charging record page, the home button is hidden and left closes the screen.
        assertEquals(View.GONE, screen.findViewById(R.id.right_but).getVisibility());
        screen.findViewById(R.id.left_but).performClick();
        assertTrue(screen.isFinishing());

        String rules = new HttpClient<String>().getWebMd5("car/rentcar/rentRule.html");
        screen = Robolectric.buildActivity(CommonWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class).putExtra("URL", rules)).setup().get();
        web = (WebView) screen.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageStarted(web, rules, null);
        View home = screen.findViewById(R.id.right_but);
        // On the rental rules page, home is shown, and it closes the screen as well.
        assertEquals(View.VISIBLE, home.getVisibility());
        home.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backTwiceWithinTheWindowEndsTheApp() throws Exception {
        MainActivity activity = start();
        KeyEvent backKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, backKey);
        assertEquals("再按一次返回键退出", toast());
        // 1.6 s is past the exit window, so this press only shows the toast again (two in all) and
        // restarts the window; the next press, made at once, falls inside it and ends the app.
        Thread.sleep(1600);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, backKey);
        assertEquals(2, org.robolectric.shadows.ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, backKey);
        assertTrue(activity.isFinishing());
    }
}
