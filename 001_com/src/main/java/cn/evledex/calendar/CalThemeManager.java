/*
 * Keeps the calendar colour theme as a single shared instance. On first getInstance it reads the
 * stored theme name from the default SharedPreferences and maps it to style, colour and drawable
 * ids looked up by name. Those ids are cached in one CalThemeResource. setCalTheme switches the
 * theme, refills that same resource object in place and commits the name back to preferences, so
 * any caller already holding the object sees the new ids. ICalThemeChanged declares a callback
 * that this class itself never invokes.
 */
package cn.evledex.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.evledex.library.util.PackageUtil;

public class CalThemeManager {

	public static final String KEY_CALENDARSDK_THEME = "calendarsdk_theme";
	
	public static enum CalTheme {
		DEFAULT, 
		PURPLE;
		
	    /**
	     * valueOf throws for a name that matches no constant and for null, and both cases are
	     * caught. For example "BLUE" or a missing preference both yield DEFAULT.
	     */
	    public static CalTheme fromString(String calThemeString) {  
	    	CalTheme calTheme = CalTheme.DEFAULT;
	        try {  
	        	calTheme = CalTheme.valueOf(calThemeString);  
	        } catch (Exception e) {  
	        	// unknown or missing value falls back to DEFAULT
	        }
	        return calTheme;  
	    }
	}
	
	/**
	 * This is an inner, non-static class, so each instance needs an enclosing CalThemeManager.
	 * Each id starts at -1 until setCalThemeResourceId fills it, and each setter returns this so
	 * the calls can be chained.
	 */
	public class CalThemeResource {
		private int styleId = -1;
		private int mainColorId = -1;
		private int dialogBtnTextColorId = -1;
		private int delDrawableSelectorId = -1;
		private int cancelDrawableSelectorId = -1;
		private int cellSeletedDrawableId = -1;
		
		public CalThemeResource() {
			
		}

		public int getStyleId() {
			return styleId;
		}

		public CalThemeResource setStyleId(int styleId) {
			this.styleId = styleId;
			return this;
		}

		public int getMainColorId() {
			return mainColorId;
		}

		public CalThemeResource setMainColorId(int mainColorId) {
			this.mainColorId = mainColorId;
			return this;
		}

		public int getDialogBtnTextColorId() {
			return dialogBtnTextColorId;
		}

		public CalThemeResource setDialogBtnTextColorId(
				int dialogBtnTextColorId) {
			this.dialogBtnTextColorId = dialogBtnTextColorId;
			return this;
		}

		public int getDelDrawableSelectorId() {
			return delDrawableSelectorId;
		}

		public CalThemeResource setDelDrawableSelectorId(int delDrawableSelectorId) {
			this.delDrawableSelectorId = delDrawableSelectorId;
			return this;
		}

		public int getCancelDrawableSelectorId() {
			return cancelDrawableSelectorId;
		}

		public CalThemeResource setCancelDrawableSelectorId(int cancelDrawableSelectorId) {
			this.cancelDrawableSelectorId = cancelDrawableSelectorId;
			return this;
		}

		public int getCellSeletedDrawableId() {
			return cellSeletedDrawableId;
		}

		public CalThemeResource setCellSeletedDrawableId(int cellSeletedDrawableId) {
			this.cellSeletedDrawableId = cellSeletedDrawableId;
			return this;
		}
	}
	
	public static interface ICalThemeChanged {
		public void onCalThemeChange();
	}
	
	
	/**
	 * Only the context passed on the very first getInstance call is stored; contexts passed later
	 * are ignored.
	 */
	private static CalThemeManager mInstance;
	private CalThemeResource mCalThemeResource;
	private static SharedPreferences.Editor mEditor = null;
	private CalTheme mTheme = CalTheme.DEFAULT;
	private static SharedPreferences mPreferences = null;
	private Context mContext;

	private CalThemeManager(Context context) {
		mContext = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mEditor = mPreferences.edit();
		// The theme is stored under its enum name via toString, and fromString turns it back. An
		// unknown stored value loads as DEFAULT.
		mTheme = CalTheme.fromString(mPreferences.getString(KEY_CALENDARSDK_THEME, CalTheme.DEFAULT.toString()));
		mCalThemeResource = new CalThemeResource();
		// The resource object must exist before this call, because setCalThemeResourceId writes
		// into it rather than creating it.
		setCalThemeResourceId(mTheme);
	}
	
	public static CalThemeManager getInstance(Context context) {
    	if (mInstance == null) {
            synchronized (CalThemeManager.class) {
                // The second null check inside the lock stops a thread that waited on the lock
                // from building another instance.
                if (mInstance == null) {
                	mInstance = new CalThemeManager(context);
                }
            }
        }
        return mInstance;
    }
	
	public CalThemeResource getCalThemeResource() {
		return mCalThemeResource;
	}
	
	public CalTheme getCalTheme() {
		return mTheme;
	}
	
	public void setCalTheme(CalTheme aCalTheme) {
		mTheme = aCalTheme;
		// The ids are refreshed before the name is persisted. commit writes synchronously, and its
		// boolean result is ignored.
		setCalThemeResourceId(mTheme);
		mEditor.putString(KEY_CALENDARSDK_THEME, mTheme.toString()).commit();
	}
	
	private void setCalThemeResourceId(CalTheme aCalTheme) {
		// These are the values kept for a theme without a case: style 0 and -1 for the other ids.
		int aStyleId = 0;
		int mainColorId = -1;
		int dialogBtnTextColorId = -1;
		int delDrawableSelectorId = -1;
		int cancelDrawableSelectorId = -1;
		int cellSeletedDrawableId = -1;
		switch (aCalTheme) {
		case DEFAULT:
			aStyleId = PackageUtil.getIdentifierStyle(mContext, "cx_style_theme_default");
			mainColorId =PackageUtil.getIdentifierColor(mContext, "cx_color_title_default");
			dialogBtnTextColorId = PackageUtil.getIdentifierColor(mContext, "cx_color_dialog_btn_text_default");
			delDrawableSelectorId = PackageUtil.getIdentifierDrawable(mContext, "cx_btn_delete_selector");
			cancelDrawableSelectorId = PackageUtil.getIdentifierDrawable(mContext, "cx_btn_cancel_label_selector");
			cellSeletedDrawableId = PackageUtil.getIdentifierDrawable(mContext, "cx_cell_seleted");
			break;
			
		case PURPLE:
			aStyleId = PackageUtil.getIdentifierStyle(mContext, "cx_style_theme_purple");
			mainColorId = PackageUtil.getIdentifierColor(mContext, "cx_color_title_purple");
			dialogBtnTextColorId = PackageUtil.getIdentifierColor(mContext, "cx_color_dialog_btn_text_purple");
			delDrawableSelectorId = PackageUtil.getIdentifierDrawable(mContext, "cx_btn_delete_purple_selector");
			cancelDrawableSelectorId = PackageUtil.getIdentifierDrawable(mContext, "cx_btn_cancel_label_purple_selector");
			cellSeletedDrawableId = PackageUtil.getIdentifierDrawable(mContext, "cx_cell_seleted_purple");
			break;
			
		default:
			break;
		}
		
		// The existing object is refilled instead of being replaced, so references handed out by
		// getCalThemeResource stay current.
		mCalThemeResource.setStyleId(aStyleId).setMainColorId(mainColorId).setDialogBtnTextColorId(dialogBtnTextColorId).setDelDrawableSelectorId(delDrawableSelectorId)
			.setCancelDrawableSelectorId(cancelDrawableSelectorId).setCellSeletedDrawableId(cellSeletedDrawableId);
	}
}
