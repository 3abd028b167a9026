/*
 * Collects the first step of owner verification: a name, a driving licence number, and three
 * photos (ID card front, ID card back, driving licence). On create, it fills the form from the
 * UserInfoEntity singleton and loads the stored image URIs into the backgrounds of the three image
 * views. It then locks or unlocks the form according to the stored auth status. Tapping an image
 * opens ImageCameraPopWindow and records in `type` which slot the result belongs to;
 * onActivityResult decodes the camera or gallery result, and setImage places it in that slot.
 * Submit checks every field, stores the three bitmaps on the singleton as Base64 strings, and
 * passes the two text values as extras to OwnerSureActivity.
 */
package com.zenvafen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.util.SystemUtil;
import com.zenvafen.view.ClearEditText;
import com.zenvafen.view.ExceptionUtil;
import com.zenvafen.view.ImageCameraPopWindow;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 用户认证
 */
@SuppressLint("ResourceAsColor")
public class OwnerAttestationActivity extends MyBaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.text_title)
	private TextView textTitle;
	
	@ViewInject(R.id.but_back)
	private ImageButton butBack;
	
	@ViewInject(R.id.image_id_card_zheng)
	private ImageView imageIdCardZheng;
	
	@ViewInject(R.id.image_id_card_fan)
	private ImageView imageIdCardFan;
	
	@ViewInject(R.id.image_driving_license)
	private ImageView imageDrivingLicense;
	
	@ViewInject(R.id.but_suit)
	private Button butSuit;
	
	@ViewInject(R.id.edit_name)
	private ClearEditText editName;
	
	@ViewInject(R.id.edit_driving_license)
	private ClearEditText editDrivingLicense;
	
	@ViewInject(R.id.but_status)
	private Button butStatus;
	
	private Context context;
	
	/**
	 * Remembers which image was tapped so that a result arriving later in onActivityResult lands
	 * in the right view; it keeps its value until another image is tapped, and any value other
	 * than 1–3 makes setImage drop the bitmap.
	 */
	private int type;
	
	private BitmapUtils mBitmapUtils;
	/**
	 * Its TAKE_PICTURE and CHOOSE_PICTURE constants are the request codes that onActivityResult
	 * switches on.
	 */
	private ImageCameraPopWindow imageCameraPopWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_attestation);
		// Injection must follow setContentView so the @ViewInject fields resolve against this
		// layout, and initUI must come after it because it dereferences those fields.
		ViewUtils.inject(this);
		context=this;
		mBitmapUtils = new BitmapUtils(this);
		imageCameraPopWindow = new ImageCameraPopWindow(this);
		initUI();
	}

	private void initUI() {
		imageIdCardZheng.setOnClickListener(this);
		imageIdCardFan.setOnClickListener(this);
		imageDrivingLicense.setOnClickListener(this);
		
		butBack.setOnClickListener(this);
		butSuit.setOnClickListener(this);
		
		textTitle.setText("用户认证");
		
		editName.setText(UserInfoEntity.getInstance().getAuthName());
		
		//用户求证信息
		mBitmapUtils.display(
				imageIdCardZheng,
				UserInfoEntity.getInstance().getIdCardFrontImgUri(),
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap,
							BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						// The bitmap goes into the background rather than the image source because
						// the submit check and the Base64 conversion in onClick read it back
						// through getBackground(); a failed load leaves the layout's background
						// unchanged.
						imageIdCardZheng.setBackground(new BitmapDrawable(bitmap));
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
					}
				}
				);
		
		mBitmapUtils.display(
				imageIdCardFan,
				UserInfoEntity.getInstance().getIdCardBackImg(),
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap,
							BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						imageIdCardFan.setBackground(new BitmapDrawable(bitmap));
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
					}
				}
				);
		
		mBitmapUtils.display(
				imageDrivingLicense,
				UserInfoEntity.getInstance().getDrivingLicenseImgUri(),
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap,
							BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						imageDrivingLicense.setBackground(new BitmapDrawable(bitmap));
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
					}
				}
				);
		
		editDrivingLicense.setText(UserInfoEntity.getInstance().getDrivingLicenseNo());
		
		// A non-zero status means the data was already submitted: the submit button is restyled as
		// plain blue text and the status label is shown. For example, status 2 shows the approved
		// text and locks the form, status 3 shows the rejected text and unlocks it, and any other
		// non-zero value leaves the label text and edit state as they are.
		if(UserInfoEntity.getInstance().getUserAuth() != 0){
			butSuit.setText("认证车主");
			butSuit.setBackground(null);
			butSuit.setTextColor(getResources().getColor(R.color.blue_02));
			butStatus.setVisibility(View.VISIBLE);
			switch (UserInfoEntity.getInstance().getUserAuth()) {
			case 1:
				butStatus.setText("待审核");
				isEdit(false);
				break;
			case 2:
				butStatus.setText("审核通过");
				isEdit(false);
				break;
			case 3:
				butStatus.setText("审核失败");
				isEdit(true);
				break;

			default:
				break;
			}
		}else{
			// Status 0 is the first submission, so the button becomes a styled "next" step and the
			// status label is removed from the layout.
			butSuit.setText("下一步");
			butSuit.setBackgroundResource(R.drawable.center_preference_btselector);
			butSuit.setTextColor(getResources().getColor(R.color.white));
			butStatus.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Enables or disables all five inputs together; a disabled ImageView receives no clicks, so
	 * with false no new photo can be chosen.
	 */
	private void isEdit(boolean isEdit){
		
		editName.setEnabled(isEdit);
		imageIdCardZheng.setEnabled(isEdit);
		imageIdCardFan.setEnabled(isEdit);
		editDrivingLicense.setEnabled(isEdit);
		imageDrivingLicense.setEnabled(isEdit);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.but_back:
			finish();
			break;
		case R.id.image_id_card_zheng:
			// The pop window is anchored to the activity's content root. Setting type after show
			// is fine because the picture only arrives later through onActivityResult.
			imageCameraPopWindow.show(getWindow().getDecorView().findViewById(android.R.id.content));
			type=1;
			break;
		case R.id.image_id_card_fan:
			imageCameraPopWindow.show(getWindow().getDecorView().findViewById(android.R.id.content));
			type=2;
			
			break;
		case R.id.image_driving_license:
			imageCameraPopWindow.show(getWindow().getDecorView().findViewById(android.R.id.content));
			type=3;
			
			break;
		case R.id.but_suit:
			// The form counts as complete only when each of the three backgrounds holds a bitmap
			// and neither text field is rejected by SystemUtil.isNull; otherwise a message is
			// shown and nothing is sent.
			if(((BitmapDrawable)imageIdCardZheng.getBackground()).getBitmap() == null ||
				((BitmapDrawable)imageIdCardFan.getBackground()).getBitmap() == null ||
				((BitmapDrawable)imageDrivingLicense.getBackground()).getBitmap() == null ||
				SystemUtil.isNull(editName.getText().toString()) ||
				SystemUtil.isNull(editDrivingLicense.getText().toString())){
				ExceptionUtil.showResultMessage("请填写完整信息", this);
				return;
			}
			intent = new Intent(context,OwnerSureActivity.class);
			// The images travel through the singleton as Base64 strings rather than as intent
			// extras, and OwnerSureActivity reads them back in its onCreate; the "name" and
			// "drivingLicenseNo" keys must match the getStringExtra calls there.
			UserInfoEntity.getInstance().setIdCardZheng(SystemUtil.bitmapToBase64String(
					((BitmapDrawable)imageIdCardZheng.getBackground()).getBitmap()));
			
			UserInfoEntity.getInstance().setIdCardFan(SystemUtil.bitmapToBase64String(
					((BitmapDrawable)imageIdCardFan.getBackground()).getBitmap()));
			
			UserInfoEntity.getInstance().setDrivingLicense(SystemUtil.bitmapToBase64String(
					((BitmapDrawable)imageDrivingLicense.getBackground()).getBitmap()));
			
			intent.putExtra("name", editName.getText().toString());
			intent.putExtra("drivingLicenseNo", editDrivingLicense.getText().toString());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * TAKE_PICTURE expects a Bitmap in the "data" extra. CHOOSE_PICTURE expects a content Uri that
	 * is resolved to a file path through MediaStore.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		switch (requestCode) {
		case ImageCameraPopWindow.TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// The bitmap goes to whichever slot `type` names at this moment.
					Bitmap bm = (Bitmap) data.getExtras().get("data");
					setImage(bm);
				}
			} 
			break;
		case ImageCameraPopWindow.CHOOSE_PICTURE:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// The gallery branch reads a file path from MediaStore, so it stops with a
					// message when external storage is not mounted.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						ExceptionUtil.showResultMessage("SD卡不可用", this);
						return;
					}
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// 好像是android多媒体数据库的封装接口，具体的看Android文档
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					if (cursor != null) {
						// 按我个人理解 这个是获得用户选择的图片的索引值
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// 将光标移至开头 ，这个很重要，不小心很容易引起越界
						if (cursor.getCount() > 0 && cursor.moveToFirst()) {
							String mImagePath = cursor.getString(column_index);
							// 根据文件路径解码图片
							if (mImagePath != null) {
								@SuppressWarnings("deprecation")
								Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
								setImage(bitmap);
							} else {
								ExceptionUtil.showResultMessage("无法获取此图片",
										this);
							}
						} else {
							ExceptionUtil.showResultMessage("无法获取此图片",
									this);
						}
						
					}else {
						ExceptionUtil.showResultMessage("无法获取此图片",
								this);
					}
				}
			} 
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uses the background drawable, like the initial load, so that the checks in onClick find the
	 * picked image.
	 */
	private void setImage(Bitmap bitmap){
		//type 1 身份证正面 2 身份证反面 3 驾驶证
	
		switch (type) {
		case 1:
			imageIdCardZheng.setBackgroundDrawable(new BitmapDrawable(bitmap));
			break;
		case 2:
			imageIdCardFan.setBackgroundDrawable(new BitmapDrawable(bitmap));
			break;
		case 3:
			imageDrivingLicense.setBackgroundDrawable(new BitmapDrawable(bitmap));
			break;

		default:
			break;
		}
	}
}
