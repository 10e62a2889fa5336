/*
 * Converts dp and sp sizes to pixels, reads the screen size, resolves resources by name or id and
 * renders drawables to bitmaps. When no Context is passed, it uses the application context.
 */
package com.qualavan.sleep.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import com.qualavan.sleep.app.SleepApplication;

public class ResourceUtils {

	public static int dip2px(float dpValue) {
		final float scale = getDensity(SleepApplication.currentApplication());
		// Adding 0.5 before the int cast rounds to nearest. For example, 10dp at density 2.625
		// gives 26.25 + 0.5 = 26.75, which becomes 26.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dip2px(float dpValue, Context context) {
		final float scale = getDensity(context);
		return (int) (dpValue * scale + 0.5f);
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int sp2px(float spValue) {
		// scaledDensity includes the user's font size setting, so sp values follow text scaling,
		// unlike dip2px.
		final float fontScale = SleepApplication.currentApplication().getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static int sp2px(float spValue, Context context) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static int getScreenWidth(){
		return ((WindowManager)SleepApplication.currentApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}

	public static int getScreenHeight(){
		return ((WindowManager)SleepApplication.currentApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	}

	public static int getResourcesFromName(String str){
		// getIdentifier returns 0 when no drawable with that name exists in the app's package.
		return SleepApplication.currentApplication().getResources().getIdentifier(str, "drawable", SleepApplication.currentApplication().getPackageName());
	}
	
	public static int getStringFromName(String str){
		return SleepApplication.currentApplication().getResources().getIdentifier(str, "string", SleepApplication.currentApplication().getPackageName());
	}

	public static Drawable getDrawableFromName(String str){
		return getDrawable(getResourcesFromName(str));
	}

	public static Drawable getDrawable(int resId) {
		return SleepApplication.currentApplication().getResources().getDrawable(resId);
	}

	public static String getString(int resId, Object... formatArgs) {
		// Id 0 is what getStringFromName returns for an unknown name; it becomes an empty string
		// instead of a resource lookup.
		if(resId==0){
			return "";
		}
		return SleepApplication.currentApplication().getResources().getString(resId, formatArgs);
	}

	public static int getColor(int resId){
		return SleepApplication.currentApplication().getResources().getColor(resId);
	}

	public static Bitmap drawableToBitmap(int resId) {
	   Drawable drawable  = SleepApplication.currentApplication().getResources().getDrawable(resId);
	   return drawableToBitmap(drawable);
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// The bitmap uses the drawable's intrinsic size. RGB_565 has no alpha channel, so
		// transparent areas are not kept.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw so the drawable fills the whole bitmap.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}	

}
