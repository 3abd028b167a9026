/*
 * Finds a charging pile from a photo of its QR code or from a typed pile number, then ends with
 * the text the user supplied. A photo comes back from the camera app as a thumbnail bitmap and is
 * decoded with ZXing. The decoded text goes to the presenter's pile search, while typed text goes
 * to its commit call. The presenter answers through the ScanQCView callbacks, and a successful
 * answer finishes the activity with RESULT_OK.
 */
package com.zenvafen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenvafen.presenter.ScanQCPresenter;
import com.zenvafen.util.JsonAnalysis;
import com.zenvafen.view.ExceptionUtil;
import com.zenvafen.viewinterface.ScanQCView;

/**
 * 扫码充电：拍摄电桩二维码或输入电桩编号，查到电桩后把结果（extra "result"）交回
 */
public class ScanQRCodeActivity extends MyBaseActivity implements View.OnClickListener, ScanQCView {
	/**
	 * Request code that ties the camera intent to its answer in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	private ScanQCPresenter scanQCPresenter = new ScanQCPresenter();
	private EditText deviceNumText;
	/** 扫出或输入的内容，查到电桩后交回 */
	private String scanText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_scan_layout);
		deviceNumText = (EditText) findViewById(R.id.device_num_text);
		findViewById(R.id.close_scan).setOnClickListener(this);
		findViewById(R.id.relative_preview_view).setOnClickListener(this);
		findViewById(R.id.linear_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_scan:
			finish();
			break;
		case R.id.relative_preview_view:
			// With no output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail in the
			// "data" extra, and that thumbnail is what decode reads.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
			break;
		case R.id.linear_sure:
			// scanText is stored before the request so that returnResult hands back this same
			// trimmed text.
			scanText = deviceNumText.getText().toString().trim();
			scanQCPresenter.commitScanCode(scanText, this, this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			String text = decode((Bitmap) data.getExtras().get("data"));
			if (text == null) {
				ExceptionUtil.showResultMessage("未识别到二维码，请重新拍摄", this);
			} else {
				scanText = text;
				// The last argument is false only for exactly six digits. For example, "123456"
				// gives false, while "12345" or a URL gives true.
				scanQCPresenter.searchEleStake(text, this, this, !text.matches("\\d{6}"));
			}
		}
	}

	/** 识别图片中的二维码，没有时返回null */
	private static String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		// One ARGB int per pixel, the layout RGBLuminanceSource takes. For example, a 160x120
		// thumbnail gives 19200 entries.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			// HybridBinarizer turns luminance into black and white before QRCodeReader looks for
			// one code. Any ReaderException, including no code found, becomes null.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	private void returnResult() {
		setResult(RESULT_OK, new Intent().putExtra("result", scanText));
		finish();
	}

	@Override
	public void inputError(String message) {
		ExceptionUtil.showResultMessage(message, this);
	}

	@Override
	public void scanResult(String result) {
		// The server's answer is ignored, and the caller gets scanText.
		returnResult();
	}

	@Override
	public void searchSucceed(String result) {
		// Code 0 means a pile was found. Any other code, or unparsable text (read as -1), shows
		// the answer and keeps the screen open for another try.
		if (JsonAnalysis.getResultCode(result) == 0) {
			returnResult();
		} else {
			ExceptionUtil.showResultMessage(result, this, null);
		}
	}
}
