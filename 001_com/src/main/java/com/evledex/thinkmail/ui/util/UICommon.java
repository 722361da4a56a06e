/*
 * Static helpers for the mail UI: text checks, toasts, a single-choice dialog, unit conversion,
 * attachment and provider icons, keyboard hiding and avatar selection. A toast request from any
 * thread is packed into a Message and posted to a Handler on the main looper. That handler builds
 * or reuses one shared Toast, picks a background color from the TipType, and picks a top offset
 * from the margin and device model. The icon methods map a file extension or mail address to a
 * drawable id and fall back to an unknown icon. The avatar method first applies a fixed
 * ID-to-drawable mapping, then lets a stored preference image override it.
 */
package com.evledex.thinkmail.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.StringUtils;
import com.evledex.thinkmail.ui.dialog.SingleChooseCallback;
import com.evledex.thinkmail.ui.dialog.SingleChooseListViewAdapter;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.view.RoundImageView;
import com.suning.SNEmail.R;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 管理控件类型工具类
 */
public class UICommon {  
  

	

	
	/**
	 * Strips periods, commas, the full-width stop, semicolons, slashes, spaces, colons,
	 * parentheses and double quotes, then requires that only ASCII letters remain. For example
	 * "Hello, world." becomes "Helloworld" and returns true, while "Café" returns false. Because
	 * the pattern uses *, an empty string or input made only of stripped characters also returns
	 * true. word must not be null.
	 */
	public static boolean strIsEnglish(String word){
		word = word.replace(".", "").replace(",","").replace("。","").replace(";","").replace("/","").replace(" ","").replace(":","")
				.replace("(","").replace(")","").replace("\"","");
		if(word.matches("^[a-zA-Z]*")){ 
		    return true; 
		} 
		
		return false; 
	}
	
	/**
	 * Case-insensitive substring test, so "IOException: timeout" returns true; null returns false
	 * instead of throwing.
	 */
	public static boolean strIsException(String str){
		if(str!=null){
			return str.toLowerCase().contains("exception");
		}else{
			return false;
		}
	}

	/*
	 * 短时间显示Toast
	 */
	public static void showShortToast(TipType type, String showMessage, int margintop) {
		// A margintop of zero or less makes the handler fall back to the action bar height as the
		// top offset.
		showToast(showMessage, type, Toast.LENGTH_SHORT, margintop);
	}

	/*
	 * 短时间显示Toast
	 */
	public static void showShortToast(TipType type, int showMessageID, int margintop) {
		// Resolves the string resource through the application context held by
		// ThinkMailSDKManager, so no Activity is needed.
		showToast(ThinkMailSDKManager.instance.getApplication().getString(showMessageID), type,Toast.LENGTH_SHORT, margintop);
	}

	/*
	 * 长时间显示Toast
	 */
	public static void showLongToast(TipType type, String showMessage, int margintop) {
		showToast(showMessage, type, Toast.LENGTH_LONG, margintop);
	}

	/*
	 * 长时间显示Toast
	 */
	public static void showLongToast(TipType type, int showMessageID, int margintop) {
		showToast(ThinkMailSDKManager.instance.getApplication().getString(showMessageID), type,Toast.LENGTH_LONG, margintop);
	}

	/*
	 * 显示自定义Toast提示(来自res)
	 */
	public static void showToast(int resId, TipType type, int showTime, int margintop) {
		showToast(ThinkMailSDKManager.instance.getApplication().getString(resId), type, showTime, margintop);
	}

	/*
	 * 显示自定义Toast提示(来自String)
	 */
	public static void showToast(String sToastShowMessage, TipType type, int showTime, int margintop) {
		// Only posts a message: arg2 carries the duration and obj carries an array of {text, type,
		// margintop}, which the handler unpacks in that order. Posting to the main-looper handler
		// lets this be called from any thread; the toast appears asynchronously.
		sHandler.sendMessage(sHandler.obtainMessage(0, 0, showTime, new Object[] { sToastShowMessage, type, margintop}));
	}
	/**
	 * Shared toast. In the non-centered branch it is created once and then reused, with its view,
	 * gravity and duration replaced on each message.
	 */
	private static Toast sToast = null;
	private static Handler sHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Object[] obj = (Object[]) msg.obj;
			String text = (String) obj[0];
			TipType type = (TipType) obj[1];
			int marginTop = 0;
			// Non-positive margins fall back to the action bar height dimension, which
			// getDimension returns in pixels, so a 48dp bar at density 2.0 gives a 96px offset.
			if ((Integer) obj[2] <= 0) {
				marginTop = (int) (ThinkMailSDKManager.instance.getApplication().getResources().getDimension(R.dimen.actionbar_height));
			} else {
				marginTop = (Integer) obj[2];
			}
			int showTime = msg.arg2;
			// The background defaults to the info color, which also covers a null or unlisted
			// TipType.
			int style = R.color.info;
			if (TipType.info == type) {
				style = R.color.info;
			} else if (TipType.error == type) {
				style = R.color.error;
			} else if (TipType.warn == type) {
				style = R.color.warn;
			}
			int dropHeight = 0;
			// For the listed Build.MODEL values, an extra offset from ThinkMailSDKManager is added
			// to the top margin; other devices add 0.
			if(phoneModels().equals("M045")||phoneModels().equals("M032")||phoneModels().equals("M351")||phoneModels().equals("M353")||phoneModels().equals("M040")){
				dropHeight = ThinkMailSDKManager.TOAST_MARGIN_TOP_OFFSET;
			}
			// When this mail-type check is true, a fresh centered toast with the default look is
			// made each time. It always uses LENGTH_LONG and ignores showTime, the margin and the
			// color.
			if (LibCommon.isSuNingMailType()) {
				sToast = Toast.makeText(ThinkMailSDKManager.instance.getApplication(), text, Toast.LENGTH_LONG);
				sToast.setGravity(Gravity.CENTER, 0, 0);
				if(!TextUtils.isEmpty(text)){
					sToast.show();
				}
			} else {
				if (sToast == null) {
					sToast = Toast.makeText(ThinkMailSDKManager.instance.getApplication(), text, showTime);
				}
				// A new view is inflated for each message, so the text and background of the
				// previous toast are not carried over.
				View view = LayoutInflater.from(ThinkMailSDKManager.instance.getApplication()).inflate(R.layout.toast, null);
				TextView textView = (TextView)view.findViewById(R.id.message);
				textView.setBackgroundResource(style);
				textView.setText(text);
				sToast.setView(view);
				// FILL_HORIZONTAL stretches the toast across the width. The y offset is the margin
				// plus the device drop, for example 96 plus the offset on a listed model.
				sToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, marginTop+dropHeight);
				sToast.setDuration(showTime);
				// Empty or null text is dropped without showing anything.
				if(!TextUtils.isEmpty(text)){
					sToast.show();
				}
			}
			
			
		}
	};
	
	/**
	 * Returns the device model string that the toast handler compares against.
	 */
	public static String phoneModels(){
		return Build.MODEL;
	}
	//单选对话框
	public static Dialog showSingleChooseDialog(final Activity activity, String title,final List<Map<String, Object>> data,final SingleChooseCallback callback){
		// Builds and shows the dialog at once. Any exception during setup is logged and null is
		// returned, so callers must check for null. Each row's data map must hold a String under
		// "content", which is passed to the callback together with the row position.
		Dialog dialog = null;
		try {
			dialog = new Dialog(activity, R.style.custom_list_dialog);
			dialog.setContentView(R.layout.singlechoosedialog);	
			View v = dialog.findViewById(R.id.dialog);
			TextView titleText =  (TextView)v.findViewById(R.id.title);
			
			// A null or empty title hides the title view entirely rather than leaving a blank
			// line.
			if(title != null && !title.equalsIgnoreCase("")){
				titleText.setText(title);
				titleText.setVisibility(View.VISIBLE);
			}else{
				titleText.setVisibility(View.GONE);
			}
			
			ListView listview = (ListView) v.findViewById(R.id.listview);
			SingleChooseListViewAdapter adapter = new SingleChooseListViewAdapter(activity , data, callback);
			listview.setAdapter(adapter);
			
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					String content = (String) data.get(position).get("content");
					// ListView only has children for visible rows, so child i is list position i +
					// firstVisiblePosition; with the first visible row at 3, child 2 is position
					// 5. Rows off screen are not touched here.
					for(int i = 0;i<parent.getChildCount();i++){
						ImageView iv = ((ImageView) parent.getChildAt(i).findViewById(R.id.checkimage));
						if(i + parent.getFirstVisiblePosition() == position){
							iv.setBackgroundResource(R.drawable.radiobtnon);
							iv.setVisibility(View.VISIBLE);
						}else{
							iv.setBackgroundResource(R.drawable.radiobtnoff);
							iv.setVisibility(View.INVISIBLE);
						}
						
					}
					
					// The callback runs after the checkmarks change; the dialog is not dismissed
					// here.
					callback.executeSingleChoose(content,position);
				}
				
			} );
			
			dialog.show();
		
		} catch (Exception e) {
			Log.e("showSingleChooseDialog异常", e.getMessage());
			dialog = null;
		}
		return dialog;
	}
	
	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds positive
	 * values to the nearest pixel. At density 2.0, 10.3dp gives 20.6 + 0.5 = 21.1, so 21.
	 */
	public static int dip2px(Context context, float dpValue) {    
		final float scale = context.getResources().getDisplayMetrics().density;    
		return (int) (dpValue * scale + 0.5f);    
	}    
	
	/**
	 * Inverse of dip2px with the same rounding: 21px at density 2.0 gives 10.5 + 0.5 = 11.
	 */
	public static int px2dip(Context context, float pxValue) {    
		final float scale = context.getResources().getDisplayMetrics().density;    
		return (int) (pxValue / scale + 0.5f);    
	}  
	
	/**
	 * Uses scaledDensity, which includes the user's font scale, and truncates without the 0.5
	 * rounding the other conversions use; 45px at scaledDensity 2.0 gives 22.
	 */
	public static int px2sp(Context context, float pxValue) {    
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;    
		return (int) (pxValue / fontScale);    
	}    
	
	/**
	 * Rounds like dip2px but uses scaledDensity, so the font-size setting changes the result.
	 */
	public static int sp2px(Context context, float spValue) {    
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;    
		return (int) (spValue * fontScale + 0.5f);    
		} 
	
	/**
	 * @return  返回比例
	 */
	public static float whScale(Context context){
    	
    	// The context must be an Activity or the cast throws. Returns height divided by width as a
    	// float, for example 1920 / 1080 ≈ 1.78 in portrait and about 0.56 in landscape.
    	DisplayMetrics dm = new DisplayMetrics();
    	((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int screenWidth = dm.widthPixels;
    	int screenHeigh = dm.heightPixels;
    	
    	return (float) screenHeigh/screenWidth;
    }
	
	
	
	
	/*
	 * 获得附件对应的图标位置
	 */
	public static  int getAttachBigIconResource(String fileName) {
		 	// Matches the extension string from StringUtils.getFileType exactly and
		 	// case-sensitively, except image types, which ignore case. The first matching branch
		 	// wins, video also matches any type containing "mpeg", and anything unmatched keeps
		 	// the unknown big icon. Unlike getAttachIconResource, mp4 maps to video here and mp3
		 	// to the music icon.
		 	String fileType = StringUtils.getFileType(fileName);
		 	int id = R.drawable.ic_file_unknow_big;
			if (fileType.equals("apk"))
				id = R.drawable.ic_file_apk_big;
			else if ((fileType.equals("xls")) || (fileType.equals("xlt")) || (fileType.equals("xlsx")))
				id = R.drawable.ic_file_excel_big;
		    else if ((fileType.equals("html")) || (fileType.equals("htm")))
				id = R.drawable.ic_file_html_big;
		    else if (fileType.equals("pdf"))
				id = R.drawable.ic_file_pdf_big;
		    else if ((fileType.equals("pptx")) || (fileType.equals("ppt"))) 
		    	id = R.drawable.ic_file_ppt_big;
		    else if ((fileType.equals("swf")) || (fileType.equals("fla")))
		    	id = R.drawable.ic_file_swf_big;
			else if (fileType.equals("psd"))
			    id = R.drawable.ic_file_ps_big;
			else if ((fileType.equals("zip")) || (fileType.equals("arj")) || (fileType.equals("rar")) || (fileType.equals("jar")))
			    id = R.drawable.ic_file_zip_big;
			else if (fileType.equals("txt"))
			    id = R.drawable.ic_file_txt_big;
			else if ((fileType.equals("doc")) || (fileType.equals("docx")))
			    id = R.drawable.ic_file_word_big;
			else if ((fileType.equals("rm")) || (fileType.equals("rmvb")) || (fileType.contains("mpeg")) || (fileType.equals("mov")) || (fileType.equals("rm")) || 
					            (fileType.equals("dat")) || (fileType.equals("wmv")) || (fileType.equals("avi")) || (fileType.equals("3gp")) || 
					            (fileType.equals("amv"))|| (fileType.equals("dmv")) || (fileType.equals("dvd")) || (fileType.equals("mp4")))
				id = R.drawable.ic_file_video_big;
			else if ((fileType.equalsIgnoreCase("jpg")) || (fileType.equalsIgnoreCase("jpeg")) || (fileType.equalsIgnoreCase("png")) || (fileType.equalsIgnoreCase("gif")) || 
					            (fileType.equalsIgnoreCase("bmp")))
				id = R.drawable.ic_file_img_big;
			else if (fileType.equals("xml"))
				id = R.drawable.ic_file_xml_big;
			else if (fileType.equals("css"))
				id = R.drawable.ic_file_css_big;
			else if (fileType.equals("mp3"))
				id = R.drawable.ic_file_music;
				
			return id;
    }
	

	
	public static  int getAttachIconResource(String fileName) {
		
		
		// Small-icon counterpart of getAttachBigIconResource with the same order and matching, but
		// with no mp4 or mp3 entries, so those fall back to the unknown icon.
		String fileType = StringUtils.getFileType(fileName);
	  	int id = R.drawable.ic_file_unknow;
	    
	    
			if (fileType.equals("apk"))
				id = R.drawable.ic_file_apk;
			else if ((fileType.equals("xls")) || (fileType.equals("xlt")) || (fileType.equals("xlsx")))
				id = R.drawable.ic_file_excel;
		    else if ((fileType.equals("html")) || (fileType.equals("htm")))
				id = R.drawable.ic_file_html;
		    else if (fileType.equals("pdf"))
				id = R.drawable.ic_file_pdf;
		    else if ((fileType.equals("pptx")) || (fileType.equals("ppt"))) 
		    	id = R.drawable.ic_file_ppt;
		    else if ((fileType.equals("swf")) || (fileType.equals("fla")))
		    	id = R.drawable.ic_file_swf;
			else if (fileType.equals("psd"))
			    id = R.drawable.ic_file_ps;
			else if ((fileType.equals("zip")) || (fileType.equals("arj")) || (fileType.equals("rar")) || (fileType.equals("jar")))
			    id = R.drawable.ic_file_zip;
			else if (fileType.equals("txt"))
			    id = R.drawable.ic_file_txt;
			else if ((fileType.equals("doc")) || (fileType.equals("docx")))
			    id = R.drawable.ic_file_word;
			else if ((fileType.equals("rm")) || (fileType.equals("rmvb")) || (fileType.contains("mpeg")) || (fileType.equals("mov")) || (fileType.equals("rm")) || 
					            (fileType.equals("dat")) || (fileType.equals("wmv")) || (fileType.equals("avi")) || (fileType.equals("3gp")) || 
					            (fileType.equals("amv"))|| (fileType.equals("dmv")) || (fileType.equals("dvd")))
				id = R.drawable.ic_file_video;
			else if ((fileType.equalsIgnoreCase("jpg")) || (fileType.equalsIgnoreCase("jpeg")) || (fileType.equalsIgnoreCase("png")) || (fileType.equalsIgnoreCase("gif")) || 
					            (fileType.equalsIgnoreCase("bmp")))
				id = R.drawable.ic_file_img;
			else if (fileType.equals("xml"))
				id = R.drawable.ic_file_xml;
			else if (fileType.equals("css"))
				id = R.drawable.ic_file_css;
		
				
			return id;
       
    }
	
	/*
	 * 根据邮件地址显示不同的邮件商标logo
	 */
	public static int getLogoByEmail(String email){
		
		int logoid = R.drawable.logo_unknow;
		if(email==null){
			return logoid;
		}
		if(email.contains("@126.")){
			logoid= R.drawable.logo_126;
		}else if(email.contains("@139.")){
			logoid= R.drawable.logo_139;
		}else if(email.contains("@163.")){
			logoid= R.drawable.logo_163;
		}else if(email.contains("@gmail.")){
			logoid= R.drawable.logo_gmail;
		}else if(email.contains("@qq.")){
			logoid= R.drawable.logo_qq;
		}else if(email.contains("@evledex.")){
			logoid= R.drawable.logo_richmail;
		}
		return logoid;
	}
	
	
	
	    	//判断字符串是否全为数字
	public static boolean isNumberExist(String str) {
	
		// The whole string must match, so "2024" and the empty string return true and "12a"
		// returns false. The pattern is recompiled on every call.
		Pattern pattern = Pattern.compile("[0-9]*");
	
		Matcher matcher = pattern. matcher(str);
	
		return matcher.matches();
   
	}

	public static void gotoLogin(final Context context) {
		
	}


	/*
	 * 关闭键盘
	 */
	public static void closeInputMethod(Activity context) {
		// If no view has focus, getCurrentFocus returns null and the resulting exception is
		// swallowed, so calling this while the keyboard is hidden does nothing.
		try {
			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);				
			inputManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);	
		}catch(Exception e){
			//键盘没显示就不关闭
		}
		
	}
    /**
     * 不同的ID 对应不同的头像
     * @param context
     * @param roundImageView
     * @param address
     */
    public static void userIDsIcon(final Context context, RoundImageView roundImageView, String address) {
        // Returns early, without touching the view, for an empty address or one without '@'.
        if (TextUtils.isEmpty(address)||!address.contains("@")) {
            return;
        }
        // The lookup key is the local part before the first '@'.
        String userID = address.substring(0, address.indexOf("@"));
        //设置邮件联系人头像
        if(userID.equals("13800000001")){
            // A fixed set of local parts maps to bundled avatar drawables, with the last two
            // sharing user_icon8; setText("") clears any text on the view. Unlisted IDs leave the
            // view unchanged.
            roundImageView.setImageResource(R.drawable.user_icon1);
            roundImageView.setText("");
        } else if(userID.equals("13800000002")) {
            roundImageView.setImageResource(R.drawable.user_icon2);
            roundImageView.setText("");
        } else if(userID.equals("13800000003")) {
            roundImageView.setImageResource(R.drawable.user_icon3);
            roundImageView.setText("");
        } else if(userID.equals("13800000004")) {
            roundImageView.setImageResource(R.drawable.user_icon4);
            roundImageView.setText("");
        } else if(userID.equals("13800000005")) {
            roundImageView.setImageResource(R.drawable.user_icon5);
            roundImageView.setText("");
        } else if(userID.equals("13800000006")) {
            roundImageView.setImageResource(R.drawable.user_icon6);
            roundImageView.setText("");
        } else if(userID.equals("1000000007")) {
            roundImageView.setImageResource(R.drawable.user_icon7);
            roundImageView.setText("");
        } else if(userID.equals("sample_user8")) {
            roundImageView.setImageResource(R.drawable.user_icon8);
            roundImageView.setText("");
        } else if(userID.equals("sample_user9")) {
            roundImageView.setImageResource(R.drawable.user_icon8);
            roundImageView.setText("");
        }

        // Runs after the fixed mapping, so a stored image for the full address overrides it. The
        // "data" preferences hold a string per address, which Common.getImageThumbnail turns into
        // a 64x64 bitmap. If that throws, the error is logged and the earlier image stays.
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String result = sp.getString(address, null);
        if(result != null) {
            try {
                Bitmap bmp = Common.getImageThumbnail(result, 64,64);
                roundImageView.setImageBitmap(bmp);
                roundImageView.setText("");
            }
            catch(Exception e) {
                Log.e("UICommon", "getImageThumbnail failed", e);
            }
        }
    }

}
