/*
 * Keeps the process Application in a static field so code without a Context can reach it, and
 * reports whether the build flavor name ends in "Eng".
 */
package com.fenratia.gkid.utils;

import android.app.Application;

public class AppHelper {
	
	private static final String TAG = "AppHelper";
	
	/**
	 * Stays null until setmInstance is called, so getInstance returns null before initialisation.
	 */
	public static Application mInstance;

	public static Application getInstance() {
		return mInstance;
	}
	
	public static boolean isEng() {
		try {
			return BuildConfigHelper.FLAVOR.endsWith("Eng");
		} catch(Exception e) {
			LogUtil.e(TAG, e);
			return false;
		}
	}
	
	/**
	 * 初始化
	 */
	public static void setmInstance(Application app) {
		mInstance = app;
	}
}
