package cn.evledex.calendar.ui.fragment;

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
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.calendar.CalThemeManager;
import cn.evledex.calendar.adapter.EventListAdapter;
import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.dao.VEventDao;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.LabelsEntity;
import cn.evledex.calendar.net.entity.RecentCalendarListEntity;
import cn.evledex.calendar.net.model.request.LabelsRequest;
import cn.evledex.calendar.net.model.request.RecentCalendarListRequest;
import cn.evledex.calendar.net.model.response.CalendarListResponse;
import cn.evledex.calendar.net.model.response.CalendarListResponse.CalendarVar;
import cn.evledex.calendar.net.model.response.LabelsResponse;
import cn.evledex.calendar.net.model.response.LabelsResponse.LabelVar;
import cn.evledex.calendar.parsers.CalendarListParser;
import cn.evledex.calendar.parsers.LabelsParser;
import cn.evledex.calendar.util.CalendarUtil;
import cn.evledex.calendar.util.VEventUtil;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The calendar: a month with a mark on each day that has events, and the chosen day's events
 * below it, both read from the local store. On showing, the account's calendars and the month's
 * events are fetched from the server into the store.
 */
public class ShowCalendarFragment extends Fragment {

	private static final String TAG = "ShowCalendarFragment";
	private static final String ACTION_EVENT_CHANGED = "cn.evledex.calendar.EVENT_CHANGED";

	/** Set by CalMainActivity: opened from the mail app's OA screens. */
	public boolean mIsOA = false;

	private Calendar mMonth;
	private int mSelectedDay;
	private Map<Integer, List<VEvent>> mMonthEvents = new HashMap<Integer, List<VEvent>>();
	private MonthAdapter mMonthAdapter;
	private EventListAdapter mEventListAdapter;
	private TextView mTitleView;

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
		fetchFromServer();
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
		fetchFromServer();
	}

	/** Reads the shown month's events from the local store and shows them. */
	private void reload() {
		if (getActivity() == null || mMonthAdapter == null) {
			return;
		}
		mTitleView.setText(DateUtil.fmtTimeMillsToString(mMonth.getTimeInMillis(), DateUtil.getSimpleDateFormat("yyyy-MM")));
		mMonthEvents = VEventUtil.getMonthEvents((Calendar) mMonth.clone(), getAccount());
		mMonthAdapter.notifyDataSetChanged();
		showSelectedDay();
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

	/**
	 * Fetches the calendars, then the shown month's events, into the local store. The store's
	 * EVENT_CHANGED broadcast then shows them.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void fetchFromServer() {
		final Context context = getActivity().getApplicationContext();
		final String account = getAccount();
		final Calendar month = (Calendar) mMonth.clone();
		final CalendarProxy proxy = CalendarSDK.getInstance(context).getCalendarProxy();
		Parser parser = new LabelsParser();
		BaseEntity labelsEntity = new LabelsEntity(context, parser, new IReceiverListener() {
			@Override
			public void onReceive(AEntity entity) {
				BaseEntity labels = (BaseEntity) entity;
				if (!labels.success || !BaseEntity.RETURN_CODE_SUCCESS.equals(labels.code) || labels.mType == null) {
					EvtLog.d(TAG, "labels not fetched: " + labels.code + " " + labels.errorMsg);
					return;
				}
				saveLabels(account, ((LabelsResponse) labels.mType).labels);
				Calendar end = (Calendar) month.clone();
				end.add(Calendar.MONTH, 1);
				end.add(Calendar.DAY_OF_MONTH, -1);
				Parser listParser = new CalendarListParser();
				BaseEntity events = new RecentCalendarListEntity(context, listParser, null);
				events.setRequestObj(new RecentCalendarListRequest(CalendarUtil.getYearMonthDay(month),
						CalendarUtil.getYearMonthDay(end)));
				proxy.sendSyncRequest(events);
				if (events.success && BaseEntity.RETURN_CODE_SUCCESS.equals(events.code) && events.mType != null) {
					end.add(Calendar.DAY_OF_MONTH, 1);
					saveEvents(context, account, ((CalendarListResponse) events.mType).calendars,
							month.getTimeInMillis(), end.getTimeInMillis());
				}
			}
		});
		labelsEntity.setRequestObj(new LabelsRequest());
		proxy.sendRequest(labelsEntity);
	}

	/** Replaces the account's calendars; system calendars (below 1000, other than 10) are left out. */
	private static void saveLabels(String account, List<LabelVar> vars) {
		List<Label> labels = new ArrayList<Label>();
		for (LabelVar var : vars == null ? new ArrayList<LabelVar>() : vars) {
			if (StringUtil.getIntValue(var.seqNo) >= 1000 || StringUtil.getIntValue(var.seqNo) == 10) {
				Label label = new Label();
				label.setUser_id(account);
				label.setSeq_no(var.seqNo);
				label.setLabel_name(var.labelName);
				label.setDescription(var.description);
				label.setColor(var.color);
				label.setAuthor(var.author);
				label.setIs_share(var.isShare);
				label.setShare_type(var.shareType);
				label.setCal_type(var.calendarType);
				label.setIs_public(var.isPublic);
				label.setCalendarCount(var.calendarCount);
				label.setLabel_type(var.labelType);
				labels.add(label);
			}
		}
		LabelDao dao = DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class);
		dao.deleteLabelRecord(account);
		try {
			dao.batchInsert(labels);
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		}
	}

	/**
	 * Stores the span's events from the server, and removes the span's unchanged local events the
	 * server no longer has.
	 */
	private static void saveEvents(Context context, String account, List<CalendarVar> vars, long start, long end) {
		CalendarController controller = CalendarController.getFromContext(context);
		Set<String> gids = new HashSet<String>();
		VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
		for (CalendarVar var : vars == null ? new ArrayList<CalendarVar>() : vars) {
			gids.add(var.gid);
			VEvent event = new VEvent();
			event.setUser_id(account);
			event.setSeq_no(var.seqNo);
			event.setIsInvitedCalendar(var.isInvitedCalendar);
			event.setIsSharedCalendar(var.isSharedCalendar);
			event.setLabelId(var.labelId);
			event.setLabelName(var.labelName);
			event.setColor(var.color);
			event.setTitle(var.title);
			event.setContent(var.content);
			event.setSite(var.site);
			event.setDtstart(DateUtil.fmtServerDateStringToTimemills(var.startDate, var.startTime));
			event.setDtend(DateUtil.fmtServerDateStringToTimemills(var.trueEndDate, var.endTime));
			event.setDateDescript(var.dateDescript);
			event.setRecMySms(var.recMySms);
			event.setRecMyEmail(var.recMyEmail);
			event.setRecMobile(var.recMobile);
			event.setRecEmail(var.recEmail);
			event.setSendInterval(var.sendInterval);
			event.setCalendarType(var.calendarType);
			event.setDateFlag(var.dateFlag);
			event.setBeforeType(var.beforeType);
			event.setBeforeTime(var.beforeTime);
			event.setEnable(var.enable);
			event.setModifyTime(DateUtil.fmtStringToTimeMills(var.modifyTime, DateUtil.sdf2));
			event.setGid(var.gid);
			event.setIsSubCalendar(var.isSubCalendar);
			event.setSpecialType(var.specialType);
			controller.saveEventToDb(event);
		}
		List<String> gone = new ArrayList<String>();
		for (VEvent local : dao.queryVisibleEventList(account, start, end)) {
			if (local.getDirty() == 0 && local.getSendInterval() == 0 && !gids.contains(local.getGid())) {
				gone.add(local.getGid());
			}
		}
		if (!gone.isEmpty()) {
			controller.batchDeleteEventsByGid(gone);
		}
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
