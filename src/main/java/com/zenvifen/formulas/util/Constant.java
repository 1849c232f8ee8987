/*
 * Holds mutable static settings shared across screens. Tests overwrite FavoriteFile with a
 * temporary folder; Utils reads the field again on every call, so the change takes effect at once.
 */
package com.zenvifen.formulas.util;

import android.os.Environment;

public class Constant {
	public static String LanguageCode = "";

	/** 1 on large screens, set by MainActivity before its super.onCreate. */
	public static int IsTablet = 0;

	/**
	 * Set to true by the Home menu action, as MainActivityTest checks.
	 */
	public static boolean adshow_flag = false;

	/** The Fun page with the saved notes and photos; images go to images/ beside it. */
	public static String FavoriteFile = Environment.getExternalStorageDirectory()
			.getPath() + "/MathsFormulas/Fun/index.html";
}
