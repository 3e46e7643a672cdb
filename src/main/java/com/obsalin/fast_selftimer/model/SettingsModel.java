/*
 * Stores three boolean camera settings (forced focus, shutter sound and grid display) in one
 * private SharedPreferences file reached through the stored Context. Each setter opens that file,
 * writes one key and commits it, and each getter reads one key with a fixed default. No value is
 * cached in the object, so separate instances see the same stored settings.
 */
package com.obsalin.fast_selftimer.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsModel {
	private Context mContext;
	
	/**
	 * Name of the preferences file shared by every getter and setter; the other three constants
	 * are keys inside it.
	 */
	private static final String KEY_SETTINGS = "KEY_SETTINGS";
	private static final String KEY_FORCE_FOCUS = "KEY_FORCE_FOCUS";
	private static final String KEY_SHUTTER_SOUND = "KEY_SHUTTER_SOUND";
	private static final String KEY_GIRD_SHOW = "KEY_GIRD_SHOW";
	
	public SettingsModel(Context context) {
		mContext = context;
	}

	public void setIsForceFocusOpen(boolean isForceFocusOpen) {
		SharedPreferences preference = mContext.getSharedPreferences(KEY_SETTINGS, 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(KEY_FORCE_FOCUS, isForceFocusOpen);
		// commit() stores the change synchronously on the calling thread; its success flag is not
		// checked.
		editor.commit();
	}

	public void setIsShutterSoundOpen(boolean isShutterSoundOpen) {
		SharedPreferences preference = mContext.getSharedPreferences(KEY_SETTINGS, 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		
		editor.putBoolean(KEY_SHUTTER_SOUND, isShutterSoundOpen);
		editor.commit();
	}
	
	public void setIsGirdShow(boolean isGirdShow) {
		SharedPreferences preference = mContext.getSharedPreferences(KEY_SETTINGS, 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		
		editor.putBoolean(KEY_GIRD_SHOW, isGirdShow);
		editor.commit();
	}
	
	public boolean getIsForceFocusOpen() {
		SharedPreferences preference = mContext.getSharedPreferences(KEY_SETTINGS, 
				Context.MODE_PRIVATE);
		
		return preference.getBoolean(KEY_FORCE_FOCUS, false);
	}
	
	public boolean getIsShutterSoundOpen() {
		SharedPreferences preference = mContext.getSharedPreferences(KEY_SETTINGS, 
				Context.MODE_PRIVATE);
		
		// Shutter sound reads as on until first set, while forced focus and grid read as off.
		return preference.getBoolean(KEY_SHUTTER_SOUND, true);
	}
	
	public boolean getIsGirdShow() {
		SharedPreferences preference = mContext.getSharedPreferences(KEY_SETTINGS, 
				Context.MODE_PRIVATE);
		
		return preference.getBoolean(KEY_GIRD_SHOW, false);
	}
}
