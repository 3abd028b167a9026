// Stand-in for the DiDi ride service's DiDiWebActivity (an outside service, not rebuilt here):
// registerApp keeps the app id, and showDDPage opens this screen, which shows what it was asked for.
package com.sdu.didi.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class DiDiWebActivity extends Activity {
    private static String appId;

    public static void registerApp(Context context, String id, String secret) {
        appId = id;
    }

    public static void showDDPage(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, DiDiWebActivity.class);
        intent.putExtra("params", new HashMap<String, String>(params));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("DiDi stand-in\napp id: " + appId + "\nparams: " + getIntent().getSerializableExtra("params"));
        setContentView(text);
    }
}
