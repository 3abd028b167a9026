/*
 * Turns a server JSON reply into user feedback. It reads a result code and reason through
 * JsonAnalysis and, by code, shows a toast, a forced re-login dialog, or nothing. A message passed
 * by the caller outranks the server reason, and a null reply gets a fixed toast. Every entry point
 * stores its context in one shared static field, which the re-login click handler reads later to
 * start the login screen.
 */
package com.zenvafen.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenvafen.activity.LoginActivity;
import com.zenvafen.util.JsonAnalysis;
import com.zenvafen.util.SystemUtil;

public class ExceptionUtil {
	/**
	 * Result code for the no-network case; replies carrying it produce no feedback here.
	 */
	private final static int NO_NETWORK = 10;
	/**
	 * Every showResultMessage call overwrites this, so the login click handler starts
	 * LoginActivity from whichever context was passed most recently.
	 */
	private static Context context;
	
	/**
	 * 根据返回结果显示提示信息
	 * 
	 * @param result
	 *            直接直接拿到JSON
	 * @param myContext
	 *            要显示的activity
	 * @param message
	 *            要显示的信息
	 * @param listener
	 *            重新登录时的回调
	 * @return void
	 */
	public static void showResultMessage(String result,
										 Context myContext, String message,
			RepeatLoginDialogClickListener listener) {
		context = myContext;
		if (result != null) {
			int code = JsonAnalysis.getResultCode(result);
			String reason = JsonAnalysis.getResultMessage(result);
			// 判断返回的状态码，显示不同的提示信息
			switch (code) {
			// For code 0 the caller's message wins. The server reason shows only when message is
			// null and SystemUtil.isNull reports the reason as non-empty; otherwise nothing
			// appears.
			case 0:
				if (message != null) {
					MyAlertDialog.showHintToast(message);
				} else if (!SystemUtil.isNull(reason)) {
					MyAlertDialog.showHintToast(reason);
				}
				break;
			// 你的账号在其他设备登录
			case 1:
				// Code 1 means the account is logged in on another device. Confirming starts
				// LoginActivity with SINGLE_TOP, so an instance already on top is reused, then
				// closes the dialog and only then calls the optional listener.
				View.OnClickListener confirmOnclick = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent startLogin = new Intent(context,
								LoginActivity.class);
						startLogin.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(startLogin);
						MyAlertDialog.getInstance().dismissDialog();
						if (listener != null) {
							listener.confirmOnclick();
						}
					}
				};
				MyAlertDialog.getInstance().showDialog(confirmOnclick, myContext,
						"你的账号在另一台设备登录，请重新登录！");
				break;
			// 没有网络的时候什么也不显示
			case NO_NETWORK:
				break;
			// Code 12, like NO_NETWORK, shows nothing.
			case 12:
				
				break;
			// Any other code, including unknown ones, follows the same message-then-reason rule as
			// code 0.
			default:
				if (message != null) {
					MyAlertDialog.showHintToast(message);
				} else {
					if (!SystemUtil.isNull(reason)) {
						MyAlertDialog.showHintToast(reason);
					}
				}
				break;
			}
		} else {
			// A null result is treated as a server failure and always gets this fixed toast.
			MyAlertDialog.showHintToast("服务器开了会儿小差，请稍后……");
		}
	}
	
	/**
	 * 根据返回结果显示提示信息
	 * 
	 * @param result
	 *            直接直接拿到JSON
	 * @param myContext
	 *            要显示的activity
	 * @param message
	 *            要显示的信息
	 * @return void
	 */
	public static void showResultMessage(String result,
			Context myContext, String message) {
		// Same handling as the four-argument form but with no listener, and the login intent here
		// carries no SINGLE_TOP flag.
		context = myContext;
		if (result != null) {
			int code = JsonAnalysis.getResultCode(result);
			String reason = JsonAnalysis.getResultMessage(result);
			// 判断返回的状态码，显示不同的提示信息
			switch (code) {
			case 0:
				if (message != null) {
					MyAlertDialog.showHintToast(message);
				} else {
					if (!SystemUtil.isNull(reason)) {
						MyAlertDialog.showHintToast(reason);
					}
				}
				break;
			// 你的账号在其他设备登录
			case 1:
				final View.OnClickListener confirmOnclick = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent startMain = new Intent(context,
								LoginActivity.class);
						context.startActivity(startMain);
						MyAlertDialog.getInstance().dismissDialog();
					}
				};
				MyAlertDialog.getInstance().showDialog(confirmOnclick,
						myContext, "你的账号在另一台设备登录，请重新登录！");
				break;
			// 没有网络的时候什么也不显示
			case NO_NETWORK:
				break;
			case 12:
				break;
			default:
				if (message != null) {
					MyAlertDialog.showHintToast(message);
				} else {
					if (!SystemUtil.isNull(reason)) {
						MyAlertDialog.showHintToast(reason);
					}
				}
				break;
			}
		} else {
			MyAlertDialog.showHintToast("服务器开了会儿小差，请稍后……");
		}
	}

	/**
	 * 直接显示提示信息
	 * 
	 * @param message
	 * @param context
	 */
	public static void showResultMessage(String message, Context context) {
		// Shows the message directly without parsing JSON, yet still replaces the shared context.
		ExceptionUtil.context = context;
		MyAlertDialog.showHintToast(message);
	}

	/**
	 * Called after the user confirms the re-login dialog, once LoginActivity has been started and
	 * the dialog dismissed.
	 */
	public interface RepeatLoginDialogClickListener {
		void confirmOnclick();
	}
}
