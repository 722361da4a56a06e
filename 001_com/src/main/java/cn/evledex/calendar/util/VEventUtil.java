package cn.evledex.calendar.util;

import android.content.Context;

import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.dao.VEventDao;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.net.model.response.CalendarDetailResponse;
import cn.evledex.calendar.ui.entity.IntervalDescriptor;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds static helpers only; nothing is kept between calls, and each query method fetches its DAO
 * from DaoManagerFactory on every call.
 */
public class VEventUtil {
	private static final String TAG = "VEventUtil";
	/**
	 * Length of a week view, and the modulus used to wrap weekday indexes in getDisplayWeekFlags.
	 */
	private static final int DAYS_OF_WEEK = 7;
	/**
	 * Serves both as day-of-month 1 when snapping to a month's start and as a one-day span for day
	 * views.
	 */
	private static final int DAY = 1;
	
	/***
	 * 获取指定月份所有VEvent
	 * @param firstDayOfMonth 被定月份的第一天
	 * @param account 帐号
	 * @return
	 */
	public static Map<Integer, List<VEvent>> getMonthEvents(Calendar firstDayOfMonth, String account) {
		VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
		
		// 因下面比较是先比较毫秒，故去掉所有时间直接比较
		Calendar firstDayCal = (Calendar) firstDayOfMonth.clone();
		// Moves the clone to midnight on day 1 of the same month. Working on a clone keeps the
		// caller's calendar unchanged, which matters because the grouping helper advances the
		// calendar it is given.
		firstDayCal.set(firstDayOfMonth.get(Calendar.YEAR), firstDayOfMonth.get(Calendar.MONTH), DAY, 0, 0, 0);
		firstDayCal.set(Calendar.MILLISECOND, 0);
		
		Calendar endCal = (Calendar) firstDayCal.clone();
		// Rolls to the first of the next month; a December start becomes January of the next year
		// because Calendar normalises month 12. For March this gives a range from March 1 00:00 to
		// April 1 00:00.
		endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + 1);
		
		List<VEvent> events = dao.queryVisibleEventList(
				account, 
				firstDayCal.getTimeInMillis(), 
				endCal.getTimeInMillis());
		
		// Groups the rows by day of month, so keys run from 1 to the month's length.
		return getMonthEvents(events, firstDayCal);
	}	
	
	/***
	 * 获取指定月份所有非生日日程
	 * @param firstDayOfMonth 被定月份的第一天
	 * @param account 帐号
	 * @return
	 */
	public static Map<Integer, List<VEvent>> getMonthNoBirthDayEvents(Calendar firstDayOfMonth, String account, String labelId) {
		VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
		
		// 因下面比较是先比较毫秒，故去掉所有时间直接比较
		Calendar firstDayCal = (Calendar) firstDayOfMonth.clone();
		firstDayCal.set(firstDayOfMonth.get(Calendar.YEAR), firstDayOfMonth.get(Calendar.MONTH), DAY, 0, 0, 0);
		firstDayCal.set(Calendar.MILLISECOND, 0);
		
		Calendar endCal = (Calendar) firstDayCal.clone();
		endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + 1);
		
		// Same month range as getMonthEvents, but this query leaves out birthday events and also
		// takes a label id.
		List<VEvent> events = dao.queryVisibleNoBirthDayEventList(
				account, 
				firstDayCal.getTimeInMillis(), 
				endCal.getTimeInMillis(), labelId);
		
		return getMonthEvents(events, firstDayCal);
	}	
	/***
	 * 获取指定月份生日有序日程
	 * @param firstDayOfMonth 被定月份的第一天
	 * @param account 帐号
	 * @return
	 */
	public static Map<Integer, List<VEvent>> getMonthBirthDayEvents(Calendar firstDayOfMonth, String account) {
		VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
		
		// 因下面比较是先比较毫秒，故去掉所有时间直接比较
		Calendar firstDayCal = (Calendar) firstDayOfMonth.clone();
		firstDayCal.set(firstDayOfMonth.get(Calendar.YEAR), firstDayOfMonth.get(Calendar.MONTH), DAY, 0, 0, 0);
		firstDayCal.set(Calendar.MILLISECOND, 0);
		
		Calendar endCal = (Calendar) firstDayCal.clone();
		endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + 1);
		
		// Same month range, but only birthday events are queried.
		List<VEvent> events = dao.queryVisibleBirthDayEventList(
				account, 
				firstDayCal.getTimeInMillis(), 
				endCal.getTimeInMillis());
		
		return getMonthEvents(events, firstDayCal);
	}	
	/**
	 * 获取周视图，一周所有VEvent
	 * @param firstDayOfWeek 被定周的第一天
	 * @param account
	 * @return
	 */
	public static Map<Integer, List<VEvent>> getWeekEvents(Calendar firstDayOfWeek, String account) {
		VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
		
		// 因下面比较是先比较毫秒，故去掉所有时间直接比较
		Calendar firstDayCal = (Calendar) firstDayOfWeek.clone();
		
		// The week start comes from CalendarUtil.getFirstDayOfWeek; unlike the month methods, no
		// time fields are reset here.
		firstDayCal = CalendarUtil.getFirstDayOfWeek(firstDayCal);
	
		Calendar endCal = (Calendar) firstDayCal.clone();
		// Adding seven days through DAY_OF_MONTH lets Calendar carry the end across month and year
		// boundaries.
		endCal.add(Calendar.DAY_OF_MONTH, DAYS_OF_WEEK);
		
		List<VEvent> events = dao.queryVisibleEventList(
				account, 
				firstDayCal.getTimeInMillis(), 
				endCal.getTimeInMillis());
	
		// Keys in the result are 0 to 6, the offset from the week's first day.
		return getWeekEvents(events, firstDayCal);
	}
	/**
	 * 获取周视图，一周所有非生日VEvent
	 * @param firstDayOfWeek 被定周的第一天
	 * @param account
	 * @return
	 */
	public static Map<Integer, List<VEvent>> getWeekNoBirthDayEvents(Calendar firstDayOfWeek, String account, String labelId) {
		VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
		
		// 因下面比较是先比较毫秒，故去掉所有时间直接比较
		Calendar firstDayCal = (Calendar) firstDayOfWeek.clone();
		
		firstDayCal = CalendarUtil.getFirstDayOfWeek(firstDayCal);
	
		Calendar endCal = (Calendar) firstDayCal.clone();
		endCal.add(Calendar.DAY_OF_MONTH, DAYS_OF_WEEK);
		
		// Same seven-day range as getWeekEvents, with birthdays left out and rows filtered by
		// label id.
		List<VEvent> events = dao.queryVisibleNoBirthDayEventList(
				account, 
				firstDayCal.getTimeInMillis(), 
				endCal.getTimeInMillis(), labelId);
	
		return getWeekEvents(events, firstDayCal);
	}
	//只查询生日
	public static Map<Integer, List<VEvent>> getWeekBirthDayEvents(Calendar firstDayOfWeek, String account) {
		VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
		
		// 因下面比较是先比较毫秒，故去掉所有时间直接比较
		Calendar firstDayCal = (Calendar) firstDayOfWeek.clone();
		
		firstDayCal = CalendarUtil.getFirstDayOfWeek(firstDayCal);
	
		Calendar endCal = (Calendar) firstDayCal.clone();
		endCal.add(Calendar.DAY_OF_MONTH, DAYS_OF_WEEK);
		
		// Birthday-only query over the same seven-day range.
		List<VEvent> events = dao.queryVisibleBirthDayEventList(
				account, 
				firstDayCal.getTimeInMillis(), 
				endCal.getTimeInMillis());
	
		return getWeekEvents(events, firstDayCal);
	}
	
	/**
	 * 获取一天内所有VEvent
	 * @param firstDay 被定天
	 * @param account
	 * @return
	 */
	public static Map<Integer, List<VEvent>> getDayEvents(Calendar firstDay, String account) {
		VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
		
		// 因下面比较是先比较毫秒，故去掉所有时间直接比较
		Calendar firstDayCal = (Calendar) firstDay.clone();
		
		// Clears the time of day so the range runs from this midnight to the next.
		firstDayCal.set(Calendar.HOUR_OF_DAY, 0);
		firstDayCal.set(Calendar.MINUTE, 0);
		firstDayCal.set(Calendar.SECOND, 0);
		firstDayCal.set(Calendar.MILLISECOND, 0);
	
		Calendar endCal = (Calendar) firstDayCal.clone();
		endCal.add(Calendar.DAY_OF_MONTH, DAY);
		
		List<VEvent> events = dao.queryVisibleEventList(
				account, 
				firstDayCal.getTimeInMillis(), 
				endCal.getTimeInMillis());
	
		// The result has a single key, 0.
		return getDayEvents(events, firstDayCal);
	}
	
	public static Map<Integer, List<VEvent>> getTodoEvents(Calendar firstDay, String account) {
		VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
		
		// 因下面比较是先比较毫秒，故去掉所有时间直接比较
		Calendar firstDayCal = (Calendar) firstDay.clone();
		
		firstDayCal.set(Calendar.HOUR_OF_DAY, 0);
		firstDayCal.set(Calendar.MINUTE, 0);
		firstDayCal.set(Calendar.SECOND, 0);
		firstDayCal.set(Calendar.MILLISECOND, 0);
	
		Calendar endCal = (Calendar) firstDayCal.clone();
		endCal.add(Calendar.DAY_OF_MONTH, DAY);
		
		List<VEvent> events = dao.queryTodoEventList(
				account, 
				firstDayCal.getTimeInMillis(), 
				endCal.getTimeInMillis());
	
		return getDayEvents(events, firstDayCal);
	}
	
	/**
	 * 判断天star是否为间隔天，根据dateflag判断
	 * @param intervalStr
	 * @param dayOfWeek Calendar.DAY_OF_WEEK
	 * @return
	 */
	public static boolean isIntervalDay(String intervalStr, int dayOfWeek) {
		// matches requires the whole string to be exactly seven 0 or 1 characters. Null, empty or
		// malformed masks, and day numbers outside 1..7, all return false.
		if (StringUtil.isNullOrEmpty(intervalStr) 
				|| !intervalStr.matches("[01]{7}$") 
				|| (dayOfWeek-1) < 0 || (dayOfWeek-1) >= intervalStr.length()) {
			return false;
		}
		
		// Calendar.SUNDAY is 1, so Sunday reads index 0. For mask "0100000" and Calendar.MONDAY
		// (2), charAt(1) is '1' and the result is true.
		return '1' == intervalStr.charAt(dayOfWeek-1);
	}
	
	/**
	 * 获取提醒描述，由IntervalDescriptor生成
	 * @param context
	 * @param beforeType
	 * @param beforeTime
	 * @return
	 */
	public static String getRemindDescription(Context context, int beforeType, String beforeTime) {
		return new IntervalDescriptor(context, beforeType, beforeTime).toString();
	}
	
	/**
	 * 获取重复描述
	 * @param context
	 * @param sendInterval
	 * @param dateFlag
	 * @return
	 */
	public static String getRepeatDescription(Context context, int sendInterval, String dateFlag) {
		// An unknown sendInterval matches no branch and yields an empty string.
		StringBuilder sb = new StringBuilder();
		
		if (sendInterval == Constants.INTERVAL_DISPOSABLE) {					//一次性
			// Resource ids are looked up by name through PackageUtil rather than through generated
			// R constants.
			sb.append(context.getResources().getString(PackageUtil.getIdentifierString(context, "cx_interval_disposable")));
			
		} else if (sendInterval == Constants.INTERVAL_DAY) {					//每天
			sb.append(context.getResources().getString(PackageUtil.getIdentifierString(context, "cx_interval_day")));
			
		} else if (sendInterval == Constants.INTERVAL_WEEK) {					//按星期  周一、周二
			StringBuilder weekDescBuilder = new StringBuilder();
			// The array is read at dayOfWeek-1, so it must hold at least seven names ordered from
			// Sunday.
			String[] array = context.getResources().getStringArray(PackageUtil.getIdentifierArray(context, "cx_interval_week"));
			for (int dayOfWeek=Calendar.SUNDAY; dayOfWeek<=Calendar.SATURDAY; dayOfWeek++) {
				// Example: dateFlag "0100010" appends the Monday and Friday names, each followed
				// by the separator.
				if (isIntervalDay(dateFlag, dayOfWeek)) {
					weekDescBuilder.append(array[dayOfWeek-1]).append("、");
				}
			}
			// Cuts the trailing "、" separator, if any weekday was marked.
			sb.append(String.format(
					context.getResources()
							.getString(PackageUtil.getIdentifierString(context, "cx_interval_week_xliff")), 
							weekDescBuilder.toString().subSequence(0, Math.max(0, weekDescBuilder.length()-1)))); //去除末尾的顿号
			
		} else if (sendInterval == Constants.INTERVAL_MONTH) {					//按月重复
			sb.append(context.getResources().getString(PackageUtil.getIdentifierString(context, "cx_interval_month")));
			
		} else if (sendInterval == Constants.INTERVAL_YEAR) {					//按年重复
			sb.append(context.getResources().getString(PackageUtil.getIdentifierString(context, "cx_interval_year")));
			
		}
		
		return sb.toString();
	}
	
	public static VEvent createVEventFromCalendarDetail(String account, CalendarDetailResponse response) {
		// Stays null when the response or its detail is missing, so callers must check the result.
		VEvent event = null;
		if (response != null && response.calendarDetailVar != null) {
			CalendarDetailResponse.CalendarDetailVar detail = response.calendarDetailVar;
			event = new VEvent();
			event.setUser_id(account);
			event.setSeq_no(detail.seqNo);
			event.setIsInvitedCalendar(detail.isInvitedCalendar);
			event.setIsSharedCalendar(detail.isSharedCalendar);
			event.setLabelId(detail.labelId);
			event.setLabelName(detail.labelName);
			event.setColor(detail.color);
			event.setTitle(detail.title);
			event.setContent(detail.content);
			event.setSite(detail.site);
			// A new formatter is built per call, so no SimpleDateFormat instance is shared between
			// threads. Start and end strings are parsed as local wall-clock times into epoch
			// milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			event.setDtstart(DateUtil.fmtStringToTimeMills(detail.dtStart,sdf));
			event.setDtend(DateUtil.fmtStringToTimeMills(detail.dtEnd,sdf));
			event.setAllDay(detail.allDay);
			event.setDateDescript(detail.dateDescript);
			event.setRecMySms(detail.recMySms);
			event.setRecMyEmail(detail.recMyEmail);
			event.setRecMobile(detail.recMobile);
			event.setRecEmail(detail.recEmail);
			event.setSendInterval(detail.sendInterval);
			event.setDateFlag(detail.dateFlag);
			event.setCalendarType(detail.calendarType);
			event.setBeforeType(detail.beforeType);
			event.setBeforeTime(detail.beforeTime);
			event.setEnable(detail.enable);
			// A freshly built event starts with its dirty and deleted flags cleared.
			event.setDirty(0);
			event.setDeleted(0);
			event.setGid(detail.gid);
			event.setIsSubCalendar(detail.isSubCalendar);
			event.setSpecialType(detail.specialType);
		}
		return event;
	}
	
	/**
	 * The dateflag holds a two-digit month followed by the day, so "0315" matches March 15;
	 * Calendar months are 0-based, hence the +1.
	 */
	public static boolean isSameMonthDayByDateflag(Calendar currentCalendar, String dateflag, String calendarType) {
		boolean result = false;
		
		if (currentCalendar != null && !StringUtil.isNullOrEmpty(dateflag)) {
			try {
				if (currentCalendar.get(Calendar.MONTH)+1 == Integer.valueOf(dateflag.substring(0, 2)) &&
						currentCalendar.get(Calendar.DAY_OF_MONTH) == Integer.valueOf(dateflag.substring(2))) {
					result = true;
				}
			} catch (Exception e) {
				// A short or non-numeric dateflag throws inside the try; the error is logged and
				// the method returns false.
				EvtLog.e(TAG, e);
			}
		}
		
		return result;
	}
	
	/**
	 * The whole dateflag is read as a day of month, so "15" matches the 15th of any month; parse
	 * failures are logged and give false.
	 */
	public static boolean isSameDayOfMonthByDateflag(Calendar currentCalendar, String dateflag, String calendarType) {
		boolean result = false;
		if (currentCalendar != null && !StringUtil.isNullOrEmpty(dateflag)) {
			try {
				if (currentCalendar.get(Calendar.DAY_OF_MONTH) == Integer.valueOf(dateflag)) {
					result = true;
				}
			} catch (Exception e) {
				EvtLog.e(TAG, e);
			}
			
		}
		return result;
	}
	
	/**
	 * 根据指定一月第一天，获取整月每一天VEvent
	 * @param events
	 * @param firstDayOfMonth
	 * @return
	 */
	public static Map<Integer, List<VEvent>> getMonthEvents(List<VEvent> events, Calendar firstDayOfMonth) {
		// This is the public entry for callers that already hold a row list. It advances
		// firstDayOfMonth by one day per step, so the calendar passed in ends up past the month
		// and should be a copy. Null events or a null calendar give an empty map.
		Map<Integer, List<VEvent>> map = new HashMap<Integer, List<VEvent>>();
		
		if (events != null && firstDayOfMonth != null) {
			// The day count comes from CalendarUtil.getMDay, called with a 1-based month.
			int days = CalendarUtil.getMDay(
					firstDayOfMonth.get(Calendar.YEAR),
					firstDayOfMonth.get(Calendar.MONTH)+1);
			
			generateEventMapByDays(events, map, firstDayOfMonth, days, true);
		}

		return map;
	}
	
	/**
	 * 获取周视图，一周所有VEvent
	 * @param events
	 * @param firstDayOfWeek 每周的第一天
	 * @return
	 */
	private static Map<Integer, List<VEvent>> getWeekEvents(List<VEvent> events, Calendar firstDayOfWeek) {
		Map<Integer, List<VEvent>> map = new HashMap<Integer, List<VEvent>>();
		
		if (events != null && firstDayOfWeek != null) {
			// Always seven entries, whatever month boundaries the week crosses.
			int days = DAYS_OF_WEEK;
			
			generateEventMapByDays(events, map, firstDayOfWeek, days, false);
		}
	
		return map;
	}	
	
	/**
	 * 获取一天内所以VEvent
	 * @param events
	 * @param firstDay
	 * @return
	 */
	private static Map<Integer, List<VEvent>> getDayEvents(List<VEvent> events, Calendar firstDay) {
		Map<Integer, List<VEvent>> map = new HashMap<Integer, List<VEvent>>();
		
		if (events != null && firstDay != null) {
			int days = DAY;
			
			generateEventMapByDays(events, map, firstDay, days, false);
		}
		
		return map;
	}
	
	/**
	 * 根据日程，以及生成好的map来生成日程daymap
	 * @param events  日程
	 * @param map  根据不同视图生不同的dayMap
	 * @param currentCalendar 被定的第一天
	 * @param days  天数
	 * @param isMonth  为月视图时以日期为key，否则以天序号为key
	 * @return
	 */
	private static Map<Integer, List<VEvent>> generateEventMapByDays(List<VEvent> events,
			Map<Integer, List<VEvent>> map, Calendar currentCalendar, int days, boolean isMonth) {
		
		// Sorts the caller's list in place, so each day's list keeps the VEventComparator order.
		Collections.sort(events, new VEvent.VEventComparator());
		
		// These two calendars are reused, reset from each event's start and end millis instead of
		// being allocated per event.
		Calendar startCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();
		// Every event is tested again for each day in the range, so the work grows as days times
		// events.
		for (int day = 1; day <= days; day++) {
			List<VEvent> dayEvents = new ArrayList<VEvent>();
			
			for (VEvent event : events) {
				startCalendar.setTimeInMillis(event.getDtstart());
				endCalendar.setTimeInMillis(event.getDtend());
				// Skips events whose start lies on a later day. An event starting later on the
				// current day still passes, because the same-day check overrides the millisecond
				// comparison against midnight.
				if (currentCalendar.getTimeInMillis() < startCalendar.getTimeInMillis() 
						&& !CalendarUtil.isSameDay(currentCalendar, startCalendar)) {
					// 小于开始时间
					continue;
				}
				
				if (event.getSendInterval() == Constants.INTERVAL_DISPOSABLE) { // 一次性
					// A one-time event shows on its start day, its end day and every day strictly
					// between, so a Monday-to-Wednesday event fills three days.
					if (CalendarUtil.isSameDay(currentCalendar, startCalendar)
							|| CalendarUtil.isSameDay(currentCalendar, endCalendar)
							|| (currentCalendar.after(startCalendar) && currentCalendar.before(endCalendar))) {
						dayEvents.add(event);
					}
				} else if (event.getSendInterval() == Constants.INTERVAL_DAY) { // 天
					// Daily events appear on every day from their start day onward; no end check
					// applies.
					dayEvents.add(event);
				} else if (event.getSendInterval() == Constants.INTERVAL_WEEK) { // 周
					// A weekly event that spans several days widens its mask, so each weekday it
					// covers shows the event.
					int daysBetween = CalendarUtil.daysBetween(startCalendar, endCalendar);
					String weekFlags = getDisplayWeekFlags(event.getDateFlag(), daysBetween);

					if (isIntervalDay(weekFlags, currentCalendar.get(Calendar.DAY_OF_WEEK))) { // 若为间隔天
						dayEvents.add(event);
					}
				} else if (event.getSendInterval() == Constants.INTERVAL_MONTH) { // 月
					// Monthly events are matched by CalendarUtil day-of-month checks against the
					// start, the end and the span between them.
					if (CalendarUtil.isSameDayOfMonth(currentCalendar, startCalendar)
							|| CalendarUtil.isSameDayOfMonth(currentCalendar, endCalendar)
							|| CalendarUtil.isBetweenDayOfMonth(currentCalendar, startCalendar, endCalendar)) {
						dayEvents.add(event);
					}
				} else if (event.getSendInterval() == Constants.INTERVAL_YEAR) { // 年
					// Yearly events use the same pattern with month-and-day comparisons.
					if (CalendarUtil.isSameMonthDay(currentCalendar, startCalendar) 
							|| CalendarUtil.isSameMonthDay(currentCalendar, endCalendar)
							|| CalendarUtil.isBetweenDayOfYear(currentCalendar, startCalendar, endCalendar)) {
						dayEvents.add(event);
					}
				}
			}
			
			int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
			// Month keys are the calendar day of month (1 to the month's length). Week and day
			// keys are the zero-based offset, so the second day of a week is key 1.
			map.put(isMonth ? currentDay : day-1, dayEvents);
			// Setting the day past the month's end relies on Calendar's lenient roll; for example,
			// day 32 of January becomes February 1.
			currentCalendar.set(Calendar.DAY_OF_MONTH, currentDay+1);
		}
		
		return map;
	}
	
	// 将每个标记为'1'的星期向后扩展period天（最多6天），用于显示跨天的按周重复日程
	private static String getDisplayWeekFlags(String weekFlags, int period) {
		// Null or malformed masks come back unchanged, and isIntervalDay then rejects them.
		if (StringUtil.isNullOrEmpty(weekFlags) || !weekFlags.matches("[01]{7}$")) {
			return weekFlags;
		}
		
		// Spans longer than six days are capped at six, which marks every day once any flag is
		// set; spans below 1 leave the mask as it is.
		if (period > 6) {
			period = 6;
		}
		
		if (period < 1 || period > 6) {
			return weekFlags;
		}
		
		char[] ws = weekFlags.toCharArray();
		if (ws.length != DAYS_OF_WEEK) {
			return weekFlags;
		}
		
		// Newly covered days are marked '2' first, so they do not spread further in the same pass;
		// only the original '1' days widen.
		int i = 0;
		for (; i < ws.length; i++) {
			char w = ws[i];
			if (w == '1') {
				for (int j =1; j <= period; j++) {
					// Wraps Saturday into Sunday. For "0000001" with period 1, index 6 marks index
					// 0 and the result is "1000001". For "0100000" with period 2, the result is
					// "0111000".
					int k = (i+j) % DAYS_OF_WEEK;
					if (ws[k] != '1') {
						ws[k] = '2';
					}
				}
			}
		}
		
		// Turns the temporary markers into ordinary set days.
		for (i = 0; i < ws.length; i++) {
			char w = ws[i];
			if (w == '2') {
				ws[i] = '1';
			}
		}
		
		weekFlags = new String(ws);
		
		return weekFlags;
	}
}
