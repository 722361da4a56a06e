/*
 * Builds a six-button test screen in code, with each button exercising one calendar-library
 * feature: a date/time picker dialog, adding, deleting, updating and fetching mail events, and a
 * theme switch that opens the calendar's main screen. Every click goes through the one onClick
 * dispatcher, which matches the clicked view against the button fields by identity. Delete and
 * fetch wrap an SDK call in a CalendarRunnable and hand it to a single-thread executor that is
 * created lazily, so the calls run off the UI thread, one at a time, in submission order. SDK
 * callbacks report back through toasts posted with runOnUiThread, and onDestroy shuts the executor
 * down.
 */
package com.evledex.thinkmail.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.evledex.calendar.CalMainActivity;
import cn.evledex.calendar.CalThemeManager;
import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.net.model.type.MailEvent;
import cn.evledex.calendar.tasks.CalendarRunnable;
import cn.evledex.calendar.tasks.CalendarThreadFactory;
import cn.evledex.calendar.ui.widget.CustomDateTimeView;
import cn.evledex.calendar.ui.widget.DateTimePicker;
import cn.evledex.library.util.PackageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TestCalendarSDKActivity extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * 待办提醒活动信息ID
	 */
	private static final String mid = "368300000de01d3800000015";
	
	private static final float WIDTH_RATE = 0.85f;
	/**
	 * Set to this activity in init; used as the context for every view, dialog and toast built
	 * here.
	 */
	private Activity mContext = null;
	
	private Button mShowDateAndTimeView;
	private Button mAddMailEventView;
	private Button mDelMailEventView;
	private Button mUpdateMailEventView;
	private Button mFetchMailEventView;
	private Button mChangeCalThemeView;
	
	/**
	 * Null until the first submitRunnable call creates it; reset to null in onDestroy after
	 * shutdown.
	 */
	private ExecutorService mHttpThreadExecutor = null;
	private LinearLayout mContentView;
	/**
	 * Minute-precision pattern used for both the dialog titles and the toast text.
	 */
	private SimpleDateFormat mSimpleDateFormat = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must run before ensureUi, which builds every view with mContext, and mContext stays null
		// until init sets it.
		init();
		
		ensureUi();
		
		setContentView(mContentView);
	}
	
	@Override
	protected void onDestroy()
	{
		// The executor is null if no task was ever submitted, so there may be nothing to shut
		// down.
		if (mHttpThreadExecutor!=null)
		{
			// shutdown lets tasks already queued finish but rejects new ones, and nulling the
			// field makes any later submitRunnable build a fresh executor.
			mHttpThreadExecutor.shutdown();
			mHttpThreadExecutor = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		// Views are compared by reference, so a click from any view other than these six buttons
		// is ignored.
		if (v == mShowDateAndTimeView)
		{
			onShowDateAndTime();
		}
		else if (v == mAddMailEventView)
		{
			onAddMailEvent();
		}
		else if (v == mDelMailEventView)
		{
			onDelMailEvent();
		}
		else if (v == mUpdateMailEventView)
		{
			onUpdateMailEvent();
		}
		else if (v == mFetchMailEventView)
		{
			onFetchMailEvent();
		}
		else if (v == mChangeCalThemeView)
		{
			changeCalTheme();
		}
	}
	
	private void init()
	{
		mContext = this;
		
		mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}
	
	private void ensureUi()
	{
		mContentView = new LinearLayout(mContext);
		
		mContentView.setOrientation(LinearLayout.VERTICAL);
		
		// One LayoutParams object is shared by all six buttons: full width, height wrapping the
		// text, stacked vertically.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		
		mShowDateAndTimeView = new Button(mContext);
		ensurtButtonGroup(mContentView, mShowDateAndTimeView, "弹出时间选择器");
		mContentView.addView(mShowDateAndTimeView, lp);
		
		mAddMailEventView = new Button(mContext);
		ensurtButtonGroup(mContentView, mAddMailEventView, "添加待办活动提醒");
		mContentView.addView(mAddMailEventView, lp);
		
		mDelMailEventView = new Button(mContext);
		ensurtButtonGroup(mContentView, mDelMailEventView, "删除待办活动提醒");
		mContentView.addView(mDelMailEventView, lp);
		
		mUpdateMailEventView = new Button(mContext);
		ensurtButtonGroup(mContentView, mUpdateMailEventView, "更新待办活动提醒");
		mContentView.addView(mUpdateMailEventView, lp);
		
		mFetchMailEventView = new Button(mContext);
		ensurtButtonGroup(mContentView, mFetchMailEventView, "查询待办活动提醒");
		mContentView.addView(mFetchMailEventView, lp);
		
		mChangeCalThemeView = new Button(mContext);
		ensurtButtonGroup(mContentView, mChangeCalThemeView, "切换主题跳转日历");
		mContentView.addView(mChangeCalThemeView, lp);
	}
	
	/**
	 * The parent argument is not used; the method only sets the label and makes this activity the
	 * click listener, so callers add the button themselves.
	 */
	private void ensurtButtonGroup(ViewGroup parent, Button child, String text)
	{
		child.setText(text);
		child.setOnClickListener(this);
	}
	
	private void onShowDateAndTime()
	{
        // Starts at the current time; the OK listener formats this same Calendar instance that is
        // handed to the dialog.
        final Calendar selectedCalendar = Calendar.getInstance();
        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				showToast(mContext, mSimpleDateFormat.format(selectedCalendar.getTime()));
			}
        	
        };
        
        showDateDialog(mContext, "选择提醒时间", selectedCalendar, l, true, true);
	}
	
	/**
	 * Shows a borderless dialog anchored to the bottom and sized to the screen width. Its content
	 * is a CustomDateTimeView whose OK button and picker are found by resource names resolved at
	 * runtime, so the layout must define cx_btn_ok and cx_dateTimePicker. The title shows the
	 * given text with the formatted time in brackets and is refreshed on every picker change. OK
	 * calls l with which = -1 (DialogInterface.BUTTON_POSITIVE) and then cancels the dialog.
	 */
	private void showDateDialog(Context context,
	                            final String title,
	                            Calendar c,
	                            final DialogInterface.OnClickListener l,
	                            boolean isDatePickerVisible,
	                            boolean isTimePickerVisible)
	{
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		
		final CustomDateTimeView contentView = new CustomDateTimeView(context);
        contentView.setCalendar(c);
        contentView.setTitle(String.format(title+"  [%s]", mSimpleDateFormat.format(c.getTime())));
        
        Button btn = (Button)contentView.findViewById(PackageUtil.getIdentifierId(context, "cx_btn_ok"));
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// The listener runs before cancel, so it still receives a live dialog.
				l.onClick(dialog, -1);
				dialog.cancel();
			}
        });
        
        DateTimePicker dateTimePicker = (DateTimePicker)contentView.findViewById(PackageUtil.getIdentifierId(context, "cx_dateTimePicker"));
        dateTimePicker.setup(c);
        dateTimePicker.showDatePicker(isDatePickerVisible);
        dateTimePicker.showTimePicker(isTimePickerVisible);
        dateTimePicker.showYearAlone(true);
        // Keeps the bracketed time in the title in step with the picker and forwards each change
        // to the content view.
        dateTimePicker.setOnDateChangedListener(new DateTimePicker.OnDateChangedListener()
        {
			@Override
			public void onDateChanged(Calendar c)
			{
				contentView.setTitle(String.format(title+"  [%s]", mSimpleDateFormat.format(c.getTime())));
				
				contentView.onDateChanged(c);
			}
        });
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	        LinearLayout.LayoutParams.MATCH_PARENT,
	        LinearLayout.LayoutParams.WRAP_CONTENT);
        
        dialog.addContentView(contentView, params);
        
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // A ColorDrawable built with no colour is transparent, so only the content view's own
        // background shows.
        window.setBackgroundDrawable(new ColorDrawable());
        
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = PackageUtil.getScreenWidth(context);
        // Overrides the default dialog width with the full screen width in pixels.
        lp.width = width;
        window.setAttributes(lp);
        
        dialog.show();
	}
	
	private void onAddMailEvent()
	{
		CalendarSDK sdk = CalendarSDK.getInstance(mContext);
		
		// On success the toast shows the returned event's toString; on failure the code and
		// description are not shown.
		final CalendarController.IAddMailEventCallback l = new CalendarController.IAddMailEventCallback()
		{
			@Override
			public void onSuccess(MailEvent mailEvent)
			{
				showToast(mContext, "addMailEvent successed. "+mailEvent.toString());
			}

			@Override
			public void onFail(String code, String description)
			{
				showToast(mContext, "addMailEvent failed. ");
			}
			
		};
		
		final Calendar selectedCalendar = Calendar.getInstance();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				CalendarRunnable r = new CalendarRunnable()
				{
					@Override
					public void runImpl()
					{
					}
					
				};
			}
		};
		
		showDateDialog(mContext, "选择提醒时间", selectedCalendar, listener, true, true);
	}
	
	private void onDelMailEvent()
	{
		CalendarSDK sdk = CalendarSDK.getInstance(mContext);
		
		final CalendarController.IDelMailEventCallback l = new CalendarController.IDelMailEventCallback()
		{
			@Override
			public void onSuccess()
			{
				showToast(mContext, "delMailEvent successed. ");
			}

			@Override
			public void onFail(String code, String description)
			{
				showToast(mContext, "delMailEvent failed. ");
			}
			
		};
		
		
		// runImpl runs on the executor thread, so the SDK call stays off the UI thread, and
		// showToast moves the callback's result back onto it.
		CalendarRunnable r = new CalendarRunnable()
		{
			@Override
			public void runImpl()
			{
				sdk.delMailEvent(mid, l);
			}
			
		};
		
		submitRunnable(r);
	}
	
	private void onUpdateMailEvent()
	{
		CalendarSDK sdk = CalendarSDK.getInstance(mContext);
		
		final CalendarController.IUpdateMailEventCallback l = new CalendarController.IUpdateMailEventCallback()
		{
			@Override
			public void onSuccess(MailEvent updatedMailEvent)
			{
				showToast(mContext, "updateMailEvent successed. "+updatedMailEvent.toString());
			}

			@Override
			public void onFail(String code, String description)
			{
				showToast(mContext, "updateMailEvent failed. ");
			}
			
		};
		
		final Calendar selectedCalendar = Calendar.getInstance();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				CalendarRunnable r = new CalendarRunnable()
				{

					@Override
					public void runImpl()
					{
					}
					
				};
				
				submitRunnable(r);
			}
		};
		
		showDateDialog(mContext, "选择提醒时间", selectedCalendar, listener, true, true);
	}
	
	private void onFetchMailEvent()
	{
		CalendarSDK sdk = CalendarSDK.getInstance(mContext);
		
		final CalendarController.IFetchMailEventCallback l = new CalendarController.IFetchMailEventCallback()
		{
			@Override
			public void onSuccess(MailEvent mailEvent)
			{
				showToast(mContext, "fetchMailEvent successed. "+mailEvent.toString());
			}

			@Override
			public void onFail(String code, String description)
			{
				showToast(mContext, "fetchMailEvent failed. ");
			}
			
		};
		
		// Fetches the event with the fixed id; the result comes back through the callback l.
		CalendarRunnable r = new CalendarRunnable()
		{
			@Override
			public void runImpl()
			{
				sdk.fetchMailEvent(mid, l);
			}
			
		};
		
		submitRunnable(r);
	}
	
	private void changeCalTheme()
	{
		CalThemeManager mgr = CalThemeManager.getInstance(mContext);
		CalThemeManager.CalTheme theme = mgr.getCalTheme();
		// Toggles between DEFAULT and PURPLE; any other theme value is left unchanged, but the
		// calendar screen still opens.
		if (theme==CalThemeManager.CalTheme.DEFAULT)
		{
			theme = CalThemeManager.CalTheme.PURPLE;
			mgr.setCalTheme(theme);
		}
		else if (theme==CalThemeManager.CalTheme.PURPLE)
		{
			theme = CalThemeManager.CalTheme.DEFAULT;
			mgr.setCalTheme(theme);
		}
		
		// Runs after setCalTheme, so the new theme is stored before the calendar screen is
		// launched.
		redirectToCalMainActivity();
	}
	
	private void redirectToCalMainActivity()
	{
		 Intent intent = new Intent();
		 intent.setClass(mContext, CalMainActivity.class);
		 startActivity(intent);
	}
	
	private void showToast(final Context context, final String text)
	{
		// Callbacks may arrive on the executor thread, and runOnUiThread posts the toast to the
		// main thread, or runs it at once when already there.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(
					context,
					text,
				    Toast.LENGTH_SHORT)
					.show();
			}
		});
	}
	
	private void submitRunnable(Runnable task)
	{
		// The executor is created on first use; its single thread runs tasks one at a time in the
		// order they were submitted, using threads from CalendarThreadFactory.
		if (mHttpThreadExecutor==null)
		{
		    mHttpThreadExecutor = Executors.newSingleThreadExecutor(new CalendarThreadFactory());
		}
		
		// The returned Future is discarded, so an exception thrown inside a task is kept in that
		// Future and never reported.
		mHttpThreadExecutor.submit(task);
	}
}
