/*
 * Tests the pile scanning screen with both of its inputs, camera pictures and typed numbers, and
 * the hand-off of an accepted pile to the main screen's map page. Pictures are QR codes rendered
 * into a bitmap and delivered as the camera's result, so the screen's own decoding runs on them.
 * Outcomes that need the test server are awaited, while refusals made without it are checked at
 * once.
 */
package com.zenvafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvafen.activity.MainActivity;
import com.zenvafen.activity.R;
import com.zenvafen.activity.ScanQRCodeActivity;
import com.zenvafen.fragment.FragmentGpsLocation;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScanTest extends AppTestBase {

    @Test
    public void scansAPileAndTheMapLoadsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView map = (WebView) main.findViewById(R.id.webview);
        // Robolectric's WebView never loads pages or calls its client, so the map page's finish is
        // reported by hand.
        shadowOf(map).getWebViewClient().onPageFinished(map, shadowOf(map).getLastLoadedUrl());
        FragmentGpsLocation tab = (FragmentGpsLocation) main.getSupportFragmentManager().findFragmentById(R.id.frame_main_fragment);
        tab.getScanCamera();
        // The intent is kept so the result can later be matched to the request that started the
        // scan screen.
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class, scanIntent).setup().get();

        photo(scan, "100003");
        await(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("100003", result.getStringExtra("result"));

        shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, result);
        String url = shadowOf(map).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://localhost:" + server.port() + "/wx/charge/scanQrcode?"));
        assertTrue(url, url.contains("qrcodeResult=100003"));
    }

    @Test
    public void picturesWithoutAKnownPileAreRefused() throws Exception {
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        // With null the picture stays all white, so nothing is decoded and the refusal toast is
        // already shown when photo returns.
        photo(scan, null);
        assertEquals("未识别到二维码，请重新拍摄", toast());
        photo(scan, "https://zenvafen.example/pile?pileNum=100099");
        awaitToast("未找到该电桩");
        assertFalse(scan.isFinishing());
        String link = "https://zenvafen.example/pile?pileNum=100007";
        // An accepted link is returned whole, not cut down to its pileNum value.
        photo(scan, link);
        await(scan::isFinishing);
        assertEquals(link, shadowOf(scan).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void typedPileNumbers() {
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        EditText number = (EditText) scan.findViewById(R.id.device_num_text);
        scan.findViewById(R.id.linear_sure).performClick();
        assertEquals("请输入电桩设备号", toast());
        number.setText("10001");
        scan.findViewById(R.id.linear_sure).performClick();
        // A five-digit number is refused right away, before any server answer, unlike the
        // six-digit unknown pile below.
        assertEquals("获取电桩信息失败", toast());
        number.setText("100099");
        scan.findViewById(R.id.linear_sure).performClick();
        await(() -> toast().contains("未找到该电桩"));
        assertFalse(scan.isFinishing());
        number.setText("100005");
        scan.findViewById(R.id.linear_sure).performClick();
        await(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("100005", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }

    /** Takes a picture of a QR code holding the text (of nothing for null) through the system camera. */
    private static void photo(ScanQRCodeActivity scan, String text) throws Exception {
        scan.findViewById(R.id.relative_preview_view).performClick();
        Intent camera = shadowOf(scan).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A new bitmap is transparent, so it is filled white first to give the dark modules
        // contrast.
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xffffffff);
        if (text != null) {
            // For these short texts the matrix comes out exactly 240 square, margin included, so
            // the loops cover every module.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) {
                    if (code.get(x, y)) {
                        picture.setPixel(x, y, 0xff000000);
                    }
                }
            }
        }
        // The picture goes back under the "data" extra, where a capture intent without an output
        // file puts its thumbnail.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }
}
