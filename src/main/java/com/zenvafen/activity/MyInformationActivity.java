/*
 * Shows and edits the signed-in user's profile: name, mobile, nickname, email and head image. On
 * create it asks UserCenterPresenter for the user's details, passing itself as the
 * MyUserSettingListener, and initUserInfo copies the fields from the UserInfoEntity singleton into
 * the views. Tapping the name, nickname or email row opens UpdateUserInfoActivity with a title
 * naming the field, and the password row opens MyUserPwdUpdateActivity; onResume refreshes three
 * text fields from the singleton when they return. A new head image passes through a gallery pick
 * (request 2), a 150×150 crop (request 3), Base64 encoding and an upload; the image view takes the
 * photo in onSuccess.
 */
package com.zenvafen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.presenter.UserCenterPresenter;
import com.zenvafen.util.ImageUtil;
import com.zenvafen.util.SystemUtil;
import com.zenvafen.view.ExceptionUtil;
import com.zenvafen.viewinterface.MyUserSettingListener;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;

/**
 * 个人信息
 *
 */
@SuppressLint({"ValidFragment","HandlerLeak"})
public class MyInformationActivity extends MyBaseActivity implements View.OnClickListener,MyUserSettingListener{

	private Context myContext;
	
	private ImageButton but_user_manage_back;
	private ViewGroup but_user_pwd_upd;
	private TextView text_title;
	private TextView edit_setting_user_name;
	private TextView edit_setting_user_phnoe;
	private TextView edit_setting_user_nick;
	private TextView edit_setting_user_email;
	private ViewGroup linear_nike_name;
	private ViewGroup linear_email;
	private ViewGroup linear_user_name;
	private ImageView img_setting_user_icon;
	private ViewGroup linear_setting_user_icon;
	
	// These three fields hold the singleton's values after initUserInfo maps the literal text
	// "null" to "".
	private String userName;
	private String userNickName;
	private String email;
	// Base64 text of the latest cropped photo; stays "" until a crop returns.
	private String userIconString = "";
	private BitmapUtils mBitmapUtils;
	// Kept from the crop result so onSuccess can put it in the image view after the upload.
	private Bitmap photo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_information);
		myContext = this;
		
		// The xUtils BitmapUtils loads the head image from its URI into the view in initUserInfo.
		mBitmapUtils = new BitmapUtils(myContext);
		init();
	}
	
	private void init() {
		but_user_pwd_upd = (ViewGroup) this.findViewById(R.id.but_user_pwd_upd);
		but_user_manage_back = (ImageButton) this.findViewById(R.id.but_back);
		text_title = (TextView) this.findViewById(R.id.text_title);
		linear_setting_user_icon = (ViewGroup) this.findViewById(R.id.linear_setting_user_icon);
		img_setting_user_icon = (ImageView)this.findViewById(R.id.img_setting_user_icon);
		edit_setting_user_name = (TextView)this.findViewById(R.id.edit_setting_user_name);
		edit_setting_user_phnoe = (TextView)this.findViewById(R.id.edit_setting_user_phnoe);
		edit_setting_user_nick = (TextView)this.findViewById(R.id.edit_setting_user_nick);
		edit_setting_user_email = (TextView)this.findViewById(R.id.edit_setting_user_email);
		linear_user_name = (ViewGroup)this.findViewById(R.id.linear_user_name);
		linear_nike_name = (ViewGroup)this.findViewById(R.id.linear_nike_name);
		linear_email = (ViewGroup)this.findViewById(R.id.linear_email);
		but_user_manage_back.setOnClickListener(this);
		img_setting_user_icon.setOnClickListener(this);
		linear_setting_user_icon.setOnClickListener(this);
		but_user_pwd_upd.setOnClickListener(this);
		linear_user_name.setOnClickListener(this);
		linear_nike_name.setOnClickListener(this);
		linear_email.setOnClickListener(this);
		text_title.setText(getResources().getString(R.string.user_info));
		// The detail request is sent once, from init, and the views are filled in the callback
		// rather than here.
		loadPost();
	}
	
	private void loadPost() {
		UserCenterPresenter.getUserDetail(myContext, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.but_back:
				finish();
				break;
			case R.id.linear_setting_user_icon:
				// Each action below runs only when SystemUtil.checkOnclick() returns false.
				if (!SystemUtil.checkOnclick()) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 2);
				}
				break;
			case R.id.linear_user_name:
				if (!SystemUtil.checkOnclick()) {
					Intent updataUserNameIntent = new Intent(this, UpdateUserInfoActivity.class);
					// All three rows open the same activity; only the "title" extra, taken from
					// string resources, tells it which field is being changed.
					updataUserNameIntent.putExtra("title", getResources().getString(R.string.update_user_name));
					startActivity(updataUserNameIntent);
				}
				break;
			case R.id.linear_nike_name:
				if (!SystemUtil.checkOnclick()) {
					Intent nikeNameIntent = new Intent(this, UpdateUserInfoActivity.class);
					nikeNameIntent.putExtra("title", getResources().getString(R.string.update_nikename));
					startActivity(nikeNameIntent);
				}
				break;
			case R.id.linear_email:
				if (!SystemUtil.checkOnclick()) {
					Intent emailIntent = new Intent(this, UpdateUserInfoActivity.class);
					emailIntent.putExtra("title", getResources().getString(R.string.update_email));
					startActivity(emailIntent);
				}
				break;
			case R.id.but_user_pwd_upd:
				if (!SystemUtil.checkOnclick()) {
					Intent userPwdUpdIntent = new Intent(this, MyUserPwdUpdateActivity.class);
					startActivity(userPwdUpdIntent);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2) {
			if (resultCode == RESULT_OK && data != null) {
				Intent intent = new Intent("com.android.camera.action.CROP");
				// ImageUtil.getPath turns the returned content Uri into a file path, which is
				// wrapped as a file Uri for the crop intent.
				String path = ImageUtil.getPath(myContext, data.getData());
				File tempFile = new File(path);
				Uri uri = Uri.fromFile(tempFile);
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				// Crop settings: a 1:1 aspect, 150×150 pixel output, and return-data true so the
				// cropped bitmap comes back in the "data" extra under request code 3.
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 150);
				intent.putExtra("outputY", 150);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 3);
			}
		} else if (requestCode == 3) {
			if(resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if(extras != null) {
					photo = extras.getParcelable("data");
					Drawable drawable = new BitmapDrawable(photo);
					// The cropped bitmap is encoded to Base64 text for the upload.
					userIconString = SystemUtil.bitmapToBase64String(photo);
					drawable.setCallback(null);
					// The current name, nickname and email from the singleton are sent together
					// with the new image.
					UserCenterPresenter.saveHeadImage(myContext, this, UserInfoEntity.getInstance().getName(), 
							UserInfoEntity.getInstance().getNickname(), UserInfoEntity.getInstance().getEmail(), userIconString);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			// RESULT_OK tells a caller that started this screen for a result that it was left with
			// the back key.
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes name, nickname and email, but not mobile or image, so values changed in the
		// singleton while another screen was on top show on return.
		edit_setting_user_name.setText(SystemUtil.isNull(UserInfoEntity.getInstance().getName()) ? "" : UserInfoEntity.getInstance().getName());
		edit_setting_user_nick.setText(SystemUtil.isNull(UserInfoEntity.getInstance().getNickname()) ? "" : UserInfoEntity.getInstance().getNickname());
		edit_setting_user_email.setText(SystemUtil.isNull(UserInfoEntity.getInstance().getEmail()) ? "" : UserInfoEntity.getInstance().getEmail());
	}
	@Override
	public void emailError() {
		
	}
	@Override
	public void onSuccess(String result) {
		ExceptionUtil.showResultMessage(result, myContext, null);
		// photo is the bitmap from the latest crop.
		img_setting_user_icon.setImageBitmap(photo);
	}
	@Override
	public void onError(String result) {
		ExceptionUtil.showResultMessage(result, myContext, null);
	}
	@Override
	public void initUserInfo() {
		// Both the literal text "null" and anything SystemUtil.isNull flags show as blank; the
		// mobile number gets only the "null" check.
		userName = "null".equals(UserInfoEntity.getInstance().getName()) ? "" : UserInfoEntity.getInstance().getName();
		userNickName = "null".equals(UserInfoEntity.getInstance().getNickname()) ? "" : UserInfoEntity.getInstance().getNickname();
		email = "null".equals(UserInfoEntity.getInstance().getEmail()) ? "" : UserInfoEntity.getInstance().getEmail();
		edit_setting_user_phnoe.setText("null".equals(UserInfoEntity.getInstance().getMobile()) ? "" : UserInfoEntity.getInstance().getMobile());
		edit_setting_user_name.setText(SystemUtil.isNull(userName) ? "" : userName);
		edit_setting_user_nick.setText(SystemUtil.isNull(userNickName) ? "" : userNickName);
		edit_setting_user_email.setText(SystemUtil.isNull(email) ? "" : email);
		// The head image is loaded only when its URI is not flagged by SystemUtil.isNull.
		if(!SystemUtil.isNull(UserInfoEntity.getInstance().getHeadImgUri()))
			mBitmapUtils.display(img_setting_user_icon, UserInfoEntity.getInstance().getHeadImgUri());
	}
}
