/*
 * Reports device facts as text for the client: manufacturer plus model, the Android release
 * string, and a screen description with pixel size and diagonal inches.
 */
package com.alterio.sdk.activity.gpPayUtil;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class Helper
{
	public static final String getClientDevice()
	{
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static final String getClientOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static final String getClientScreen(Context context)
	{
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		final int mWidthPixels = displayMetrics.widthPixels;
		final int mHeightPixels = displayMetrics.heightPixels;
		// Diagonal inches come from Pythagoras on physical width and height, each being pixels
		// over dpi; for example 1080 by 1920 at 480 dpi gives 2.25 and 4.0 inches, squares 5.0625
		// plus 16, root about 4.59.
		final double mInchWidth = Math.pow(
				mWidthPixels / displayMetrics.xdpi, 2);
		final double mInchHeight = Math.pow(mHeightPixels
				/ displayMetrics.ydpi, 2);
		final double mDisplayInches = Math.sqrt(mInchWidth
				+ mInchHeight);

		// The %s placeholder prints the double through its default string form, so the inches
		// appear unrounded, such as 4.589389...
		return String.format("%s x %s pixels, %s inches", mWidthPixels,
				mHeightPixels, mDisplayInches);
	}

}
