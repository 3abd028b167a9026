package com.zenvafen.util;

import android.util.Log;

/**
 * 日志输出
 *
 */
public class LogUtil {

	public static boolean isShow = true;   // debug开关
	
	
	/**
	 * 输出日志
	 * @param tag 
	 * @param info 内容
	 */
	public static void showLog(String tag,String info){
		if(isShow)
			Log.d(tag, info);
	}
	
	/**
	 * 输出日志
	 * @param info 内容
	 */
	public static void showLog(String info){
		if(isShow)
			Log.d(getTag(), info);
	}
	
	
	/**
	 * 获取调用日志输出的 类，方法，行数
	 * @return String
	 */
	public static String getTag() {
		StackTraceElement[] stackTraceElements = Thread.currentThread()
				.getStackTrace();
		// Index 4 relies on the fixed chain getStackTrace, getTag, showLog(info), caller. Calling
		// getTag directly or through another wrapper tags the wrong frame.
		StackTraceElement targetElement = stackTraceElements[4];

		String className = targetElement.getClassName();
		String methodName = targetElement.getMethodName();
		int lineNumber = targetElement.getLineNumber();
		//finally generate the tag
		StringBuilder tag = new StringBuilder();
		tag.append(className);
		tag.append(".");
		tag.append(methodName);
		tag.append("[");
		tag.append(lineNumber);
		tag.append("]");
		return tag.toString();
	}
}
