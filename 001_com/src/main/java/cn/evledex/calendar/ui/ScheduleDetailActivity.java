package cn.evledex.calendar.ui;

import android.os.Bundle;
import android.widget.TextView;

import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.PackageUtil;

/**
 * One event: its title, time, place and notes (extra "schedule", a VEvent).
 */
public class ScheduleDetailActivity extends BaseActivtiy {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PackageUtil.getIdentifierLayout(this, "cx_schedule_detail_layout"));
		VEvent event = (VEvent) getIntent().getSerializableExtra("schedule");
		if (event == null) {
			finish();
			return;
		}
		String pattern = "yyyy-MM-dd HH:mm";
		setText("cx_detail_title", event.getTitle());
		setText("cx_detail_time", DateUtil.fmtTimeMillsToString(event.getDtstart(), DateUtil.getSimpleDateFormat(pattern))
				+ " - " + DateUtil.fmtTimeMillsToString(event.getDtend(), DateUtil.getSimpleDateFormat(pattern)));
		setText("cx_detail_site", event.getSite());
		setText("cx_detail_content", event.getContent());
	}

	private void setText(String id, String text) {
		((TextView) findViewById(PackageUtil.getIdentifierId(this, id))).setText(text);
	}
}
