package com.zenvafen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.httpconnection.HttpClient;
import com.zenvafen.util.JsonAnalysis;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** Each test gets its own server stand-in, and the app is pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0);
        HttpClient.serverUrl = "http://localhost:" + server.port() + "/";
        UserInfoEntity.setInstance(null);
        // Static state that a real start begins without (the process ends with MainActivity).
        fragments().clear();
        staticField(com.zenvafen.view.MyAlertDialog.class, "alertDialog").set(null, null);
        com.zenvafen.common.GeneralObservable.getInstance().deleteObservers();
    }

    /** MainActivity's tab fragments, in tab order. */
    @SuppressWarnings("unchecked")
    protected static java.util.List<android.support.v4.app.Fragment> fragments() throws Exception {
        return (java.util.List<android.support.v4.app.Fragment>) staticField(com.zenvafen.activity.MainActivity.class, "fragments").get(null);
    }

    private static java.lang.reflect.Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers come back from a background thread). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A field's input class: a shown password stays a text field for the keyboard. */
    protected static int inputClass(View field) {
        return ((android.widget.TextView) field).getInputType() & android.text.InputType.TYPE_MASK_CLASS;
    }

    protected static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((android.widget.TextView) activity.findViewById(id)).setText(text);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(toast()));
    }

    protected static Intent awaitStarted(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits out the screens' 800 ms guard against quick repeat clicks (it reads the real clock). */
    protected static void click(View view) {
        try {
            Thread.sleep(810);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts one request, signed as the app signs it, straight to the server (set-up without the main looper). */
    protected static String post(String path, String... params) {
        HttpClient<String> client = new HttpClient<String>();
        for (int i = 0; i < params.length; i += 2) {
            client.param(params[i], params[i + 1]);
        }
        String url = client.getWebMd5(path);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.substring(0, url.indexOf('?'))).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(url.substring(url.indexOf('?') + 1).getBytes(StandardCharsets.UTF_8));
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a phone with the code the server "texted". */
    protected void register(String phone, String password) {
        post("api/sms/sendRegisterCode", "phone", phone);
        String answer = post("api/user/register", "phone", phone, "password", password, "code", server.lastSmsCode(phone));
        assertEquals(answer, 0, JsonAnalysis.getResultCode(answer));
    }

    /** Registers and logs in: the token saved as the login screen saves it, and the user's detail loaded. */
    protected void loggedIn(String phone, String password) {
        register(phone, password);
        JsonAnalysis.getUserToken(post("api/user/login", "account", phone, "password", password));
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("account", phone).putString("mobile", phone)
                .putString("token", UserInfoEntity.getInstance().getToken()).commit();
        JsonAnalysis.userDetail(post("api/user/detail"));
    }
}
