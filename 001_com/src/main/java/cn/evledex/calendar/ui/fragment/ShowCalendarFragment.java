package cn.evledex.calendar.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.calendar.CalThemeManager;
import cn.evledex.calendar.adapter.EventListAdapter;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.sync.SyncService;
import cn.evledex.calendar.ui.LabelDetailActivity;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.calendar.util.VEventUtil;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.PackageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The calendar: the account's calendars (labels, each opening its detail), a month with a mark
 * on each day that has events, and the chosen day's events below it, all read from the local store. On showing, the account's calendar is synced with the
 * server (SyncService), whose changes to the store show at once (EVENT_CHANGED).
 */
public class ShowCalendarFragment extends Fragment {

	private static final int REQUEST_LABEL_DETAIL = 1;
	private static final String ACTION_EVENT_CHANGED = "cn.evledex.calendar.EVENT_CHANGED";

	/** Set by CalMainActivity: opened from the mail app's OA screens. */
	public boolean mIsOA = false;

	private Calendar mMonth;
	private int mSelectedDay;
	private Map<Integer, List<VEvent>> mMonthEvents = new HashMap<Integer, List<VEvent>>();
	private MonthAdapter mMonthAdapter;
	private EventListAdapter mEventListAdapter;
	private TextView mTitleView;
	private LinearLayout mLabelBar;

	private final BroadcastReceiver mEventChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	public static ShowCalendarFragment newInstance() {
		return new ShowCalendarFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		View view = inflater.inflate(PackageUtil.getIdentifierLayout(context, "cx_show_calendar_layout"), container, false);
		Calendar today = Calendar.getInstance();
		mMonth = firstDayOfMonth(today);
		mSelectedDay = today.get(Calendar.DAY_OF_MONTH);

		int mainColorId = CalThemeManager.getInstance(context).getCalThemeResource().getMainColorId();
		view.findViewById(id("cx_title_bar")).setBackgroundColor(getResources().getColor(mainColorId));
		mTitleView = (TextView) view.findViewById(id("cx_title_textview"));
		view.findViewById(id("cx_title_btn_left")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		view.findViewById(id("cx_btn_prev_month")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(-1);
			}
		});
		view.findViewById(id("cx_btn_next_month")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(1);
			}
		});

		GridView grid = (GridView) view.findViewById(id("cx_month_grid"));
		mMonthAdapter = new MonthAdapter();
		grid.setAdapter(mMonthAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {
				int day = mMonthAdapter.getDay(position);
				if (day > 0) {
					mSelectedDay = day;
					mMonthAdapter.notifyDataSetChanged();
					showSelectedDay();
				}
			}
		});

		mLabelBar = (LinearLayout) view.findViewById(id("cx_label_bar"));
		ListView list = (ListView) view.findViewById(id("cx_event_list"));
		mEventListAdapter = new EventListAdapter(getActivity(), selectedDay());
		list.setAdapter(mEventListAdapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mEventChangedReceiver,
				new IntentFilter(ACTION_EVENT_CHANGED));
		reload();
		SyncService.startSync(getActivity(), getAccount());
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mEventChangedReceiver);
	}

	private int id(String name) {
		return PackageUtil.getIdentifierId(getActivity(), name);
	}

	private String getAccount() {
		return CalendarSDK.getInstance(getActivity()).getCalAccount().getAccount();
	}

	private void showMonth(int offset) {
		mMonth.add(Calendar.MONTH, offset);
		mSelectedDay = 1;
		reload();
	}

	/** Reads the shown month's events from the local store and shows them. */
	private void reload() {
		if (getActivity() == null || mMonthAdapter == null) {
			return;
		}
		mTitleView.setText(DateUtil.fmtTimeMillsToString(mMonth.getTimeInMillis(), DateUtil.getSimpleDateFormat("yyyy-MM")));
		showLabels();
		mMonthEvents = VEventUtil.getMonthEvents((Calendar) mMonth.clone(), getAccount());
		mMonthAdapter.notifyDataSetChanged();
		showSelectedDay();
	}

	/** One button per calendar of the account; a tap opens its detail. */
	private void showLabels() {
		mLabelBar.removeAllViews();
		LabelDao dao = DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class);
		for (final Label label : dao.queryLabelList(getAccount())) {
			TextView labelView = new TextView(getActivity());
			labelView.setText(label.getLabel_name());
			labelView.setPadding(16, 8, 16, 8);
			try {
				labelView.setTextColor(UiHelper.parseColor(getActivity(), label.getColor()));
			} catch (Exception e) {
				// a colour that can't be read leaves the default
			}
			labelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), LabelDetailActivity.class);
					intent.putExtra("LABEL_ID", label);
					startActivityForResult(intent, REQUEST_LABEL_DETAIL);
				}
			});
			mLabelBar.addView(labelView);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the label was deleted or its subscription ended
		if (requestCode == REQUEST_LABEL_DETAIL && resultCode == Activity.RESULT_OK) {
			reload();
		}
	}

	private void showSelectedDay() {
		List<VEvent> events = mMonthEvents.get(mSelectedDay);
		mEventListAdapter.setDisplayCalendar(selectedDay());
		mEventListAdapter.addCEventList(events == null ? new ArrayList<VEvent>() : events);
	}

	private Calendar selectedDay() {
		Calendar day = (Calendar) mMonth.clone();
		day.set(Calendar.DAY_OF_MONTH, mSelectedDay);
		return day;
	}

	private static Calendar firstDayOfMonth(Calendar c) {
		Calendar first = (Calendar) c.clone();
		first.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
		first.set(Calendar.MILLISECOND, 0);
		return first;
	}

	/** The month's days in weeks of seven, blank before the first day. */
	private class MonthAdapter extends BaseAdapter {

		private int leadingBlanks() {
			return (mMonth.get(Calendar.DAY_OF_WEEK) - mMonth.getFirstDayOfWeek() + 7) % 7;
		}

		int getDay(int position) {
			int day = position - leadingBlanks() + 1;
			return day >= 1 && day <= mMonth.getActualMaximum(Calendar.DAY_OF_MONTH) ? day : 0;
		}

		@Override
		public int getCount() {
			return leadingBlanks() + mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public Object getItem(int position) {
			return getDay(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						PackageUtil.getIdentifierLayout(getActivity(), "cx_month_day_item"), parent, false);
			}
			TextView dayView = (TextView) convertView.findViewById(id("cx_day_text"));
			TextView markView = (TextView) convertView.findViewById(id("cx_day_mark"));
			int day = getDay(position);
			List<VEvent> events = mMonthEvents.get(day);
			dayView.setText(day > 0 ? String.valueOf(day) : "");
			markView.setText(events != null && !events.isEmpty() ? String.valueOf(events.size()) : "");
			if (day > 0 && day == mSelectedDay) {
				convertView.setBackgroundResource(CalThemeManager.getInstance(getActivity()).getCalThemeResource()
						.getCellSeletedDrawableId());
			} else {
				convertView.setBackgroundResource(0);
			}
			return convertView;
		}
	}
}
