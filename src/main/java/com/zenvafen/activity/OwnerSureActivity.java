/*
 * Handles the second step of owner verification: vehicle model, frame number, engine number,
 * licence plate and a vehicle licence photo, which are then submitted together with the first
 * step's data. onCreate reads the three Base64 identity images from UserInfoEntity and the name
 * and licence number from intent extras, and initView fills the vehicle fields from the same
 * singleton. Tapping the photo area opens a content picker; onActivityResult decodes the result,
 * keeps it as a string in mDrivingLicense and shows it. Submit puts everything into mapParams for
 * UserCenterPresenter.submitAuthInfo, which reports back through onSuccess or onError.
 */
package com.zenvafen.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.presenter.UserCenterPresenter;
import com.zenvafen.util.SystemUtil;
import com.zenvafen.view.ContainsEmojiEditText;
import com.zenvafen.view.ExceptionUtil;
import com.zenvafen.viewinterface.RequestListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 车主认证页面
 */
public class OwnerSureActivity extends MyBaseActivity implements View.OnClickListener , TextWatcher, RequestListener{
    private String name;
    private String drivingLicenseNo;
	/**
	 * Base64 image strings that OwnerAttestationActivity placed on the singleton just before
	 * starting this activity; they are read once in onCreate.
	 */
	private String idCardZhengBitmap, idCardFanBitmap, drivingLicenseBitmap; 
	private Context context;
	private BitmapUtils bitmapUtils;

	/**
	 * 发动机号
	 */
	@ViewInject(R.id.et_engine_number)
	private ContainsEmojiEditText mEngineView;
	/**
	 * 车架号
	 */
	@ViewInject(R.id.et_frame_number)
	private ContainsEmojiEditText mFrameView;
	/**
	 * 行驶证
	 */
	@ViewInject(R.id.iv_smart_pohot)
	private ImageView mSmartView;

	
	@ViewInject(R.id.edit_car_type)
	private ContainsEmojiEditText editCarType;
	
	@ViewInject(R.id.ib_back)
	private ImageButton mClose;
	/**
	 * 车牌号
	 */
	@ViewInject(R.id.et_car_plate)
	private ContainsEmojiEditText mCarPlateView;
	
	@ViewInject(R.id.ll_choose_carbrand)
	private LinearLayout mChooseCarBrand;
	/**
	 * 车辆行驶证照片提交按钮
	 */
	@ViewInject(R.id.ll_photo)
	private LinearLayout mUploadPhoto;
	/**
	 * 提交
	 */
	@ViewInject(R.id.bt_submit)
	private Button mSubmit;
	/**
	 * 车架号说明
	 */
	@ViewInject(R.id.iv_frame_question)
	private ImageView mFrameQuestion;
	/**
	 * 发动机号说明
	 */
	@ViewInject(R.id.iv_engine_question)
	private ImageView mEngineQuestion;
	
	@ViewInject(R.id.tv_title)
	private TextView mTitle;
	/**
	 * 发动机号
	 */
	private String mEngineNumber;
	/**
	 * 车架号
	 */
	private String mFrameNumber;
	/**
	 * 车牌号
	 */
	private String mCarPlate;
	/**
	 * 行驶证位图
	 */
	private String mDrivingLicense;
	
	/**
	 * Inflated by hand and then passed to setContentView, so injection below searches this view
	 * tree.
	 */
	private View mRootView;
	private BitmapUtils mBitmapUtils;
	private UserCenterPresenter userCenterPresenter = new UserCenterPresenter();
	/**
	 * Cleared and refilled with the same ten keys on every submit; values can be null, for example
	 * carDrivingLicenseImg before any photo has been picked.
	 */
	private Map<String,String> mapParams = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = View.inflate(this, R.layout.activity_owner_sure, null);
		mBitmapUtils = new BitmapUtils(this);
		setContentView(mRootView);
		ViewUtils.inject(this);
		context = this;
		bitmapUtils = new BitmapUtils(context);
		
		idCardZhengBitmap = UserInfoEntity.getInstance().getIdCardZheng();
		idCardFanBitmap = UserInfoEntity.getInstance().getIdCardFan();
		drivingLicenseBitmap = UserInfoEntity.getInstance().getDrivingLicense();
		
		// These keys match the putExtra calls in OwnerAttestationActivity's submit branch.
		name = getIntent().getStringExtra("name");
		drivingLicenseNo = getIntent().getStringExtra("drivingLicenseNo");
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		if(!SystemUtil.isNull(UserInfoEntity.getInstance().getCarModel())){
			editCarType.setText(UserInfoEntity.getInstance().getCarModel());
		}
		mEngineQuestion.setOnClickListener(this);
		mFrameQuestion.setOnClickListener(this);
		mUploadPhoto.setOnClickListener(this);
		mEngineView.addTextChangedListener(this);
		mFrameView.addTextChangedListener(this);
		mClose.setOnClickListener(this);
		mCarPlateView.addTextChangedListener(this);
		mChooseCarBrand.setOnClickListener(this);
		mClose.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		
		editCarType.setText(UserInfoEntity.getInstance().getCarModel());
		mFrameView.setText(UserInfoEntity.getInstance().getFrameNumber());
		mEngineView.setText(UserInfoEntity.getInstance().getEngineNumber());
		mCarPlateView.setText(UserInfoEntity.getInstance().getLicensePlate());
		
		// Only displays the stored vehicle licence image; mDrivingLicense, which submit sends, is
		// set only when a new photo is picked in onActivityResult.
		bitmapUtils.display(mSmartView, UserInfoEntity.getInstance().getCarDrivingLicenseImgUri());
	}
	
	@Override
	public void onClick(View v) {
		// Runs before every click so the soft keyboard closes whatever is tapped.
		hideKeyboard();
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
			
		case R.id.ll_photo:
			
			Intent intent = new Intent();  
	        intent.setType("image/*");  
	        intent.setAction(Intent.ACTION_GET_CONTENT);  
	        // Request code 1 is never checked: onActivityResult treats any RESULT_OK as a picked
	        // image.
	        startActivityForResult(intent, 1);  
			break;
			
		case R.id.bt_submit:
			mapParams.clear();
			mapParams.put("name", name);
			mapParams.put("drivingLicenseNo", drivingLicenseNo);
			mapParams.put("idCardFrontImg", idCardZhengBitmap);
			mapParams.put("idCardBackImg", idCardFanBitmap);
			mapParams.put("drivingLicenseImg", drivingLicenseBitmap);
			mapParams.put("carModel", editCarType.getText().toString());
			mapParams.put("frameNumber", mFrameView.getText().toString());
			mapParams.put("engineNumber", mEngineView.getText().toString());
			mapParams.put("licensePlate", mCarPlateView.getText().toString());
			mapParams.put("carDrivingLicenseImg", mDrivingLicense);
			// Passes this activity as the RequestListener, so the outcome arrives in onSuccess or
			// onError.
			userCenterPresenter.submitAuthInfo(context, mapParams, OwnerSureActivity.this);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			Uri uri = data.getData();  
			Log.e("uri", uri.toString());  
			ContentResolver cr = this.getContentResolver();  
			

			// try-with-resources closes the stream on the early return and on the caught
			// exceptions too.
			try (InputStream in = cr.openInputStream(uri)) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel instead of 4, so a 3000×4000 photo needs
				// 24,000,000 bytes instead of 48,000,000.
				opts.inPreferredConfig = Bitmap.Config.RGB_565;   
				opts.inPurgeable = true;
				opts.inInputShareable=true;
				Bitmap photo = BitmapFactory.decodeStream(in, null, opts);
				if (photo == null) {
					ExceptionUtil.showResultMessage("无法获取此图片", this);
					return;
				}
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
					
				if (photo.getHeight() > photo.getWidth()) {
					Matrix m = new Matrix();
					m.setRotate(0, photo.getWidth() / 2, photo.getHeight() / 2);
					photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, true);
				}
				// The encoded string becomes the carDrivingLicenseImg value at submit time, and
				// the same bitmap is shown as the preview.
				mDrivingLicense = SystemUtil.bitmapToString(photo);
				mSmartView.setImageBitmap(photo);
			} catch (IOException e) {  
				Log.e("Exception", e.getMessage(),e);  
				ExceptionUtil.showResultMessage("无法获取此图片", this);
			}catch(OutOfMemoryError e){
				ExceptionUtil.showResultMessage("无法获取此图片", this);

			}
		}
		// The super call runs for every result, including cancelled ones.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// All three text fields share this one watcher, so each edit recomputes all three trimmed
		// values, whichever field changed.
		mEngineNumber = mEngineView.getText().toString().trim();
		mFrameNumber = mFrameView.getText().toString().trim();
		mCarPlate = mCarPlateView.getText().toString().trim();
	}
	
	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// 拿到InputMethodManager
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus() is null when no view has focus, and the window token can be null
		// before attachment; in either case there is nothing to hide.
		if (getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onSuccess(String result) {
		// Refreshes the cached user details with no listener and opens the confirmation screen;
		// this activity stays on the back stack.
		UserCenterPresenter.getUserDetail(context, null);
		Intent intent = new Intent(OwnerSureActivity.this, SubmitOKActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onError(String result) {
		// Shows the error text reported by the presenter.
		ExceptionUtil.showResultMessage(result, OwnerSureActivity.this, null);
	}

}
