/*
 * Lazily created singleton that shows modal dialogs built from one layout, plus toasts and a
 * progress dialog. Each dialog method inflates a fresh view, wires the confirm and cancel buttons,
 * dismisses any dialog still held, then creates a non-cancelable AlertDialog and swaps in the
 * view. Because one dialog field is shared, showing a new dialog closes the previous one, and
 * dismissDialog closes whichever was shown last. The variants differ in which parts of the layout
 * they hide, relabel or restyle.
 */
package com.zenvafen.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvafen.activity.R;
import com.zenvafen.common.MyApplication;
import com.zenvafen.util.SystemUtil;

/**
 * 自定义的对话框
 *
 */
@SuppressLint("ResourceAsColor") public class MyAlertDialog {
	
	/**
	 * Created on the first getInstance call and reused from then on.
	 */
	private static MyAlertDialog alertDialog;
	/**
	 * Reassigned by every dialog method to the buttons of the most recently inflated view.
	 */
	private Button confirmBut,cancleBut;
	/**
	 * The most recently shown dialog; each show call replaces it, while dismissDialog leaves the
	 * reference set.
	 */
	private Dialog dialog;
	/**
	 * Created on demand and set back to null on dismiss, so the next show builds a new one with
	 * the context passed then.
	 */
	private MyProgressDialog progressDialog;
	private View view;
	
	public static MyAlertDialog getInstance() {
		if (alertDialog == null) {
			alertDialog = new MyAlertDialog();
		}
		return alertDialog;
	}
	
	/**
	 * 提示性Toast
	 * 
	 * @param msg
	 *            显示的内容
	 * @return void
	 */
	public static void showHintToast(String msg) {
		// Uses the application instance as context, so it can be called without an Activity; shown
		// for LENGTH_SHORT.
		Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}


	/**
	 * 提示性Dialog
	 * @param context
	 *            上下文
	 * @param content
	 *            显示的内容
	 * @return void
	 */
	public void showDialog(android.view.View.OnClickListener onClickListener,
			Context context, String content) {
		// Cancel only closes the dialog. Confirm runs only the caller's listener, which has to
		// call dismissDialog itself if the dialog should close.
		View view = LayoutInflater.from(context).inflate(
				R.layout.my_alert_dialog, null);
		TextView dialogContent = (TextView) view.findViewById(R.id.dialog_context);
		dialogContent.setText(content);
		confirmBut = (Button) view.findViewById(R.id.confirm_button);
		cancleBut = (Button) view.findViewById(R.id.cancel_button);

		confirmBut.setOnClickListener(onClickListener);
		cancleBut.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		// Dismissing before replacing the field keeps a single dialog on screen and avoids losing
		// the reference to one still showing.
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		// Back presses and outside touches are both disabled, so only a button listener can close
		// the dialog.
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		// The view is set after show because showing the AlertDialog installs its default layout,
		// which would replace a view set earlier.
		dialog.getWindow().setContentView(view);
	}
	
	/**
	 * 提示性Dialog
	 * @param context
	 *            上下文
	 * @param content
	 *            显示的内容
	 * @return void
	 */
	public void showDialog(android.view.View.OnClickListener confirmOnClickListener,
			android.view.View.OnClickListener cancleOnclick, Context context, String content) {
		// Both buttons take caller listeners, so neither closes the dialog unless its listener
		// calls dismissDialog.
		View view = LayoutInflater.from(context).inflate(
				R.layout.my_alert_dialog, null);
		TextView dialogContent = (TextView) view
				.findViewById(R.id.dialog_context);
		dialogContent.setText(content);
		confirmBut = (Button) view.findViewById(R.id.confirm_button);
		cancleBut = (Button) view.findViewById(R.id.cancel_button);

		confirmBut.setOnClickListener(confirmOnClickListener);
		cancleBut.setOnClickListener(cancleOnclick);
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(view);
	}
	
	/**
	 * 提示性Dialog
	 * @param context
	 *            上下文
	 * @param content
	 *            显示的内容
	 * @return void
	 */
	public void showDialog(android.view.View.OnClickListener rightOnClickListener,
			android.view.View.OnClickListener leftOnclickListener, Context context, String content,String leftButName,String rightButName) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.my_alert_dialog, null);
		TextView dialogContent = (TextView) view
				.findViewById(R.id.dialog_context);
		dialogContent.setText(content);
		confirmBut = (Button) view.findViewById(R.id.confirm_button);
		cancleBut = (Button) view.findViewById(R.id.cancel_button);
		// When SystemUtil.isNull reports a name as empty, the layout's default label stays.
		if (!SystemUtil.isNull(leftButName)) {
			cancleBut.setText(leftButName);
		}
		if (!SystemUtil.isNull(rightButName)) {
			confirmBut.setText(rightButName);
		}
		
		// A null right listener leaves confirm with no handler, so tapping it does nothing; a null
		// left listener falls back to a plain dismiss.
		if(rightOnClickListener!=null){
			confirmBut.setOnClickListener(rightOnClickListener);
		}
		if(leftOnclickListener!=null){
			cancleBut.setOnClickListener(leftOnclickListener);
		}else{
			cancleBut.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});
		}
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(view);
	}
	
	/**
	 * 提示性Dialog，不显示取消按钮
	 * @param context
	 *            上下文
	 * @param content
	 *            显示的内容
	 * @return void
	 */
	public void showDialogNotCancle(android.view.View.OnClickListener onClickListener,
			Context context, String content) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.my_alert_dialog, null);
		TextView dialogContent = (TextView) view
				.findViewById(R.id.dialog_context);
		dialogContent.setText(content);
		confirmBut = (Button) view.findViewById(R.id.confirm_button);
		cancleBut = (Button) view.findViewById(R.id.cancel_button);
		// Hides the cancel button and the R.id.view element, leaving confirm as the only button,
		// so the cancel handler wired below cannot be reached by a tap.
		this.view = view.findViewById(R.id.view);
		cancleBut.setVisibility(View.GONE);
		this.view.setVisibility(View.GONE);

		confirmBut.setOnClickListener(onClickListener);
		cancleBut.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().setContentView(view);
	}
	
	/**
	 * 取消对话框
	 * 
	 * @return void
	 */
	public void dismissDialog() {
		// Closes the last shown dialog; calling it again only repeats dismiss on the same object.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 显示进度对话框
	 * @param context
	 * @return void
	 */
	public void showProgressDialog (Context context) {
		// An existing progress dialog is reused, and the context passed in is used only when none
		// is held.
		if (progressDialog == null) {
			progressDialog = new MyProgressDialog(context);
		}
		progressDialog.show();
	}

	/**
	 * 关闭进度对话框
	 * @return void
	 */
	public void dismissProgressDialog () {
		if (progressDialog != null) {
			// Cleared after dismiss so the next showProgressDialog builds a new one.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Relabels both buttons and greys the left one's text. Confirm runs the caller's listener and
	 * cancel just closes. R.id.view is stored in the field but left visible.
	 */
	public void showEndChargingDialog(android.view.View.OnClickListener onClickListener,
			Context context, String content, String leftButName,
			String rightButName) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.my_alert_dialog, null);
		TextView dialogContent = (TextView) view
				.findViewById(R.id.dialog_context);
		dialogContent.setText(content);
		confirmBut = (Button) view.findViewById(R.id.confirm_button);
		cancleBut = (Button) view.findViewById(R.id.cancel_button);
		this.view = view.findViewById(R.id.view);
		confirmBut.setText(rightButName);
		cancleBut.setText(leftButName);
		cancleBut.setTextColor(context.getResources().getColor(R.color.gray));

		confirmBut.setOnClickListener(onClickListener);
		cancleBut.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().setContentView(view);
	}
	
	/**
	 * 隐藏标题图片、可设置确认按钮文字的Dialog
	 * @param onClickListener
	 * @param context
	 * @param content
	 * @param rightButName
	 * @return void
	 */
	public void showDialog(android.view.View.OnClickListener onClickListener,
			Context context, String content,String rightButName) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.my_alert_dialog, null);
		// Hides the caption image and enlarges the content text to 20, which setTextSize(float)
		// reads as scaled pixels.
		ImageView capionIameg = (ImageView) view.findViewById(R.id.capion_image);
		capionIameg.setVisibility(View.GONE);
		
		TextView dialogContent = (TextView) view.findViewById(R.id.dialog_context);
		dialogContent.setTextSize(20);
		dialogContent.setText(content);
		confirmBut = (Button) view.findViewById(R.id.confirm_button);
		confirmBut.setText(rightButName);
		cancleBut = (Button) view.findViewById(R.id.cancel_button);

		confirmBut.setOnClickListener(onClickListener);
		cancleBut.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(view);
	}
	
	/**
	 * 一键挪车的Dialog
	 * @param onClickListener
	 * @param context
	 * @param rightButName
	 * @return void
	 */
	public void showAkeyMoveCarDialog(android.view.View.OnClickListener onClickListener,
			Context context, String rightButName) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.my_alert_dialog, null);
		// Swaps the caption image for the move-car image and hides the text, so the dialog shows
		// only that image and the two buttons.
		ImageView capionIameg = (ImageView) view.findViewById(R.id.capion_image);
		capionIameg.setVisibility(View.GONE);
		ImageView aKeyMoveCarIameg = (ImageView) view.findViewById(R.id.a_key_move_car_image);
		aKeyMoveCarIameg.setVisibility(View.VISIBLE);
		
		TextView dialogContent = (TextView) view.findViewById(R.id.dialog_context);
		dialogContent.setVisibility(View.GONE);
		confirmBut = (Button) view.findViewById(R.id.confirm_button);
		confirmBut.setText(rightButName);
		cancleBut = (Button) view.findViewById(R.id.cancel_button);

		confirmBut.setOnClickListener(onClickListener);
		cancleBut.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(view);
	}
	
	/**
	 * 只有一个确定按钮的dialog
	 * @param onClickListener
	 * @param context
	 * @param content
	 * @return void
	 */
	public void showConfirmDialog(android.view.View.OnClickListener onClickListener,Context context, String content) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.my_alert_dialog, null);
		
		TextView dialogContent = (TextView) view.findViewById(R.id.dialog_context);
		dialogContent.setText(content);
		confirmBut = (Button) view.findViewById(R.id.confirm_button);
		cancleBut = (Button) view.findViewById(R.id.cancel_button);
		// Hides only the cancel button, leaving R.id.view visible, unlike showDialogNotCancle.
		cancleBut.setVisibility(View.GONE);

		confirmBut.setOnClickListener(onClickListener);
		cancleBut.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(view);
	}
	
	
}
