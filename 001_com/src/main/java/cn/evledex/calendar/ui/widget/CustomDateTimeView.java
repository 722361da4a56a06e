package cn.evledex.calendar.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.PackageUtil;

import java.util.Calendar;

/**
 * The content of the date-time dialog: a title, the time chosen so far, the picker
 * (cx_dateTimePicker) and the buttons cx_btn_ok, cx_btn_cancel_task and cx_cancel_mark_complete,
 * whose actions the dialog's owner sets.
 */
public class CustomDateTimeView extends LinearLayout {

	private final TextView mTitleView;
	private final TextView mTimeView;

	public CustomDateTimeView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(PackageUtil.getIdentifierLayout(context, "cx_date_time_dialog"), this);
		mTitleView = (TextView) findViewById(PackageUtil.getIdentifierId(context, "cx_date_time_title"));
		mTimeView = (TextView) findViewById(PackageUtil.getIdentifierId(context, "cx_date_time_text"));
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	public void setCalendar(Calendar c) {
		onDateChanged(c);
	}

	/** Shows the time now chosen. */
	public void onDateChanged(Calendar c) {
		mTimeView.setText(DateUtil.fmtTimeMillsToString(c.getTimeInMillis(),
				DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm")));
	}
}
