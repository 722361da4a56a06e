/*
 * A compound date-and-time picker whose year, month, day, hour and minute NumberPickers all edit
 * one Calendar and report it to a listener. Every wheel change goes through onValueChange to a
 * handler that writes the field into the Calendar and recomputes the day range when the year or
 * month moves. In merge mode the year wheel is hidden and the month wheel runs over a combined
 * index, year offset times 12 plus month. The calendar, year range, week names and mode flags are
 * static, so all instances share them; setup(Calendar) loads a caller's date into the wheels.
 */
package cn.evledex.calendar.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.evledex.library.util.PackageUtil;

import java.util.Calendar;

public class DateTimePicker extends FrameLayout implements
		NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener {

	private static final String TAG = "DateTimePicker";

	/**
	 * Non-leap month lengths, indexed 0..11 like Calendar.MONTH; February is recomputed in
	 * getDaysOfMonth.
	 */
	private static final int[] MONTH_DAYS = { 31, 28, 31, 30, 31, 30, 31, 31,
			30, 31, 30, 31 };

	/**
	 * Indexed by DAY_OF_WEEK minus 1, so the array needs at least seven entries with Sunday first.
	 */
	private static String[] mWeekStrings = null;

	private static int mMaxYear = 0;

	private static int mMaxMonth = 0;

	private static int mMinYear = 0;

	private static int mMinMonth = 0;

	/**
	 * Shared by every instance and by the static formatters; setup swaps in the caller's object,
	 * which is then changed in place.
	 */
	private static Calendar mCalendar = Calendar.getInstance();

	private static boolean mShowTimePikcer = true;

	/**
	 * When true, the month wheel holds a combined index over the whole year range instead of
	 * 0..11.
	 */
	private static boolean mYearMonthMergeMode = false;

	private OnDateChangedListener mDateChangedListener;

	private final static YearFormatter sYearFormatter = new YearFormatter();

	private final static YearMonthFormatter sYearMonthFormatter = new YearMonthFormatter();

	private final static DateWeekFormatter sDateWeekFormatter = new DateWeekFormatter();

	private final static MinitueFormatter sMinitueFormatter = new MinitueFormatter();

	private LayoutInflater mInflater;

	public interface OnDateChangedListener {
		void onDateChanged(Calendar calendar);
	}

	private NumberPicker mYearPicker;

	private NumberPicker mMonthPicker;

	private NumberPicker mDatePicker;

	private NumberPicker mHourPicker;

	private NumberPicker mMinutePicker;

	private Context mContext;

	private float mDensity;

	public DateTimePicker(Context context) {
		this(context, null);
	}

	public DateTimePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDensity = context.getResources().getDisplayMetrics().density;
		init();
		initValues();
	}

	private static class DateWeekFormatter implements NumberPicker.Formatter {
		final StringBuilder builder = new StringBuilder();
		Calendar temp;

		@Override
		public String format(int value) {
			// Works on a clone, so setting the day to find its weekday leaves the picked date
			// alone; value 15 shows "15日 " plus that day's week name.
			temp = (Calendar) mCalendar.clone();
			temp.set(Calendar.DAY_OF_MONTH, value);
			int week = temp.get(Calendar.DAY_OF_WEEK);
			builder.delete(0, builder.length());
			builder.append(value);
			builder.append("日").append(" ");
			builder.append(mWeekStrings[week - 1]).append(" ");
			return builder.toString();
		}
	}

	private static class YearMonthFormatter implements NumberPicker.Formatter {
		final StringBuilder builder = new StringBuilder();

		@Override
		public String format(int value) {
			builder.delete(0, builder.length());
			// In merge mode the value is a combined index, so value % 12 gives the month: 26 shows
			// 3月.
			if (mYearMonthMergeMode) {
				builder.append(value % 12 + 1);
			} else {
				builder.append(value + 1);
			}
			builder.append("月");
			return builder.toString();
		}
	}

	private static class YearFormatter implements NumberPicker.Formatter {
		final StringBuilder builder = new StringBuilder();

		@Override
		public String format(int value) {
			builder.delete(0, builder.length());
			builder.append(" ");
			builder.append(value);
			builder.append("年");
			return builder.toString();
		}
	}

	private static class MinitueFormatter implements NumberPicker.Formatter {
		final StringBuilder builder = new StringBuilder();

		@Override
		public String format(int value) {
			builder.delete(0, builder.length());
			final int trueValue = value;
			// Pads single-digit minutes: 5 becomes "05".
			if (trueValue < 10) {
				builder.append("0");
			}
			builder.append(trueValue);
			return builder.toString();
		}
	}

	private void init() {
		// Runs per instance. It resets the shared year range to 1901..2100, so earlier
		// setMinYear/setMaxYear calls do not survive a new picker.
		mWeekStrings = mContext.getResources().getStringArray(
				PackageUtil.getIdentifierArray(mContext,"cx_interval_week"));
		mMinMonth = 0;
		mMaxMonth = 11;
		mMinYear = 1901;
		mMaxYear = 2100;

		mInflater.inflate(PackageUtil.getIdentifierLayout(mContext,"cx_date_time_picker"), this);
		mYearPicker = (NumberPicker) findViewById(PackageUtil.getIdentifierId(mContext,"cx_year_picker"));
		mMonthPicker = (NumberPicker) findViewById(PackageUtil.getIdentifierId(mContext,"cx_month_picker"));
		mDatePicker = (NumberPicker) findViewById(PackageUtil.getIdentifierId(mContext,"cx_date_picker"));
		mHourPicker = (NumberPicker) findViewById(PackageUtil.getIdentifierId(mContext,"cx_hour_picker"));
		mMinutePicker = (NumberPicker) findViewById(PackageUtil.getIdentifierId(mContext,"cx_min_picker"));

		// 时间选择区域
		ViewGroup dateTimeContainer = (ViewGroup) findViewById(PackageUtil.getIdentifierId(mContext,"cx_time_container"));
		// On screens at least 720 pixels wide, the year wheel and the day wheel get fixed dp
		// widths converted to pixels and rounded by adding 0.5. At density 2.0, 75 dp becomes 150
		// px and 110 dp becomes 220 px.
		if (PackageUtil.getScreenWidth(mContext) >= 720) {
			int yearPickerWidth = (int) (YEAR_PICKER_WIDTH_XHDPI * mDensity + 0.5f);
			int monthPickerWidth = (int) (MONTH_PICKER_WIDTH_YEAR * mDensity + 0.5f);
			mYearPicker.getLayoutParams().width = yearPickerWidth;
			mDatePicker.getLayoutParams().width = monthPickerWidth;
		}

		mYearPicker.setMaxValue(mMaxYear);
		mYearPicker.setMinValue(mMinYear);
		mYearPicker.setOnScrollListener(this);
		mYearPicker.setOnValueChangedListener(this);
		// The year wheel does not wrap, so it stops at the range ends.
		mYearPicker.setWrapSelectorWheel(false);
		mYearPicker.setFormatter(sYearFormatter);

		mMonthPicker.setMaxValue(mMaxMonth);
		mMonthPicker.setMinValue(mMinMonth);
		mMonthPicker.setOnScrollListener(this);
		mMonthPicker.setOnValueChangedListener(this);
		mMonthPicker.setFormatter(sYearMonthFormatter);

		// Starts at 31 days; initValues narrows this to the shown month.
		mDatePicker.setMinValue(1);
		mDatePicker.setMaxValue(31);
		mDatePicker.setOnScrollListener(this);
		mDatePicker.setOnValueChangedListener(this);
		mDatePicker.setFormatter(sDateWeekFormatter);

		mHourPicker.setMinValue(0);
		mHourPicker.setMaxValue(23);
		mHourPicker.setOnScrollListener(this);
		mHourPicker.setOnValueChangedListener(this);
		mHourPicker.setFormatter(NumberPicker.getTwoDigitFormatter());

		mMinutePicker.setMinValue(0);
		mMinutePicker.setMaxValue(59);
		mMinutePicker.setOnScrollListener(this);
		mMinutePicker.setOnValueChangedListener(this);
		mMinutePicker.setFormatter(sMinitueFormatter);
	}

	/**
	 * Throws IllegalArgumentException when the shared calendar's year is outside the current
	 * min..max range.
	 */
	private void initValues() {
		int year = mCalendar.get(Calendar.YEAR);
		if (year > mMaxYear || year < mMinYear) {
			throw new IllegalArgumentException("指定的日期超过范围");
		}
		int month = mCalendar.get(Calendar.MONTH);
		int date = mCalendar.get(Calendar.DATE);

		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int min = mCalendar.get(Calendar.MINUTE);

		mYearPicker.setValue(year);
		mMonthPicker.setValue(month);
		// Merge mode rewrites the month wheel to the combined index before the day range is
		// computed.
		if (mYearMonthMergeMode) {
			switchYearPickerShowing();
		}
		// The year wheel is already set here because February's length reads it, so 2024 gives 29.
		mDatePicker.setMaxValue(getDaysOfMonth(month));
		mDatePicker.setValue(date);

		mHourPicker.setValue(hour);
		mMinutePicker.setValue(min);
	}

	/**
	 * The caller's Calendar becomes the shared one, so later wheel moves change that object
	 * directly, for every picker instance.
	 */
	public void setup(Calendar c) {
		mCalendar = c;
		initValues();
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker == mMonthPicker) {
			onMonthChanged(oldVal, newVal);
		} else if (picker == mYearPicker) {
			onYearChanged(oldVal, newVal);
		} else if (picker == mDatePicker) {
			onDateChanged(oldVal, newVal);
		} else if (picker == mHourPicker) {
			onHourChanged(oldVal, newVal);
		} else if (picker == mMinutePicker) {
			onMinuteChanged(oldVal, newVal);
		}
	}

	private void onYearChanged(int oldVal, int newVal) {
		if (mYearMonthMergeMode) {
			// A year step moves the combined month index by 12 per year; going from 2020 to 2022
			// adds 24.
			int monthValue = mMonthPicker.getValue() + (newVal - oldVal) * 12;
			mMonthPicker.setValue(monthValue);
		}
		int monthVal = mMonthPicker.getValue();
		int dateVal = mDatePicker.getValue();
		// Only February's length depends on the year. Going from 2024 to 2023 with day 29 picked
		// sets the calendar to day 28.
		if (monthVal == 1) {
			int maxDate = getDaysOfMonth(monthVal);
			if (mDatePicker.getMaxValue() != maxDate) {
				mDatePicker.setMaxValue(maxDate);
			}
			if (dateVal > maxDate) {
				mCalendar.set(Calendar.DAY_OF_MONTH, maxDate);
			}
		}
		mCalendar.set(Calendar.YEAR, newVal);
		// The day labels are redrawn because their week names depend on the year.
		mDatePicker.notifyValues();
		performDateChanged();
	}

	private void onMonthChanged(int oldVal, int newVal) {
		int tempMonth = newVal;
		if (mYearMonthMergeMode) {
			// In merge mode the month is index % 12 and the year is mMinYear + index / 12. With
			// 1901 as the minimum, index 1475 gives month 11 (December) of 2023.
			tempMonth = newVal % 12;
		}
		int maxDate = getDaysOfMonth(tempMonth);
		if (mYearMonthMergeMode) {
			int yearValue = mMinYear + newVal / 12;
			mYearPicker.setValue(yearValue);
			mCalendar.set(Calendar.YEAR, yearValue);
		}
		mCalendar.set(Calendar.MONTH, tempMonth);
		mDatePicker.setMaxValue(maxDate);
		// The calendar day is read back from the wheel after its maximum is updated, so the two
		// stay in step.
		int dateValue = mDatePicker.getValue();
		mCalendar.set(Calendar.DATE, dateValue);
		performDateChanged();
	}

	private void onDateChanged(int oldVal, int newVal) {
		mCalendar.set(Calendar.DAY_OF_MONTH, newVal);
		performDateChanged();
	}

	private void onHourChanged(int oldVal, int newVal) {
		mCalendar.set(Calendar.HOUR_OF_DAY, newVal);
		performDateChanged();
	}

	private void onMinuteChanged(int oldVal, int newVal) {
		mCalendar.set(Calendar.MINUTE, newVal);
		performDateChanged();
	}

	/**
	 * Uses the Gregorian leap rule, so 2000 gives 29 and 1900 gives 28. Expects 0..11; a larger
	 * index throws ArrayIndexOutOfBoundsException.
	 */
	private int getDaysOfMonth(int monthValue) {
		int maxDay = -1;
		if (monthValue == 1) { // 2月
			int year = mYearPicker.getValue();
			if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
				maxDay = 29;
			} else {
				maxDay = 28;
			}
		} else {
			maxDay = MONTH_DAYS[monthValue];
		}
		return maxDay;
	}

	/**
	 * The listener fires only while mScrollState is 0. A change made during a fling is reported
	 * once onScrollStateChange records the idle state.
	 */
	private void performDateChanged() {
		// 0: 未在滚动
		if (mScrollState == 0
				&& mDateChangedListener != null) {
			mDateChangedListener.onDateChanged(mCalendar);
		}
	}

	private void switchTimePickerShowing() {
		if (mShowTimePikcer) {
			findViewById(PackageUtil.getIdentifierId(mContext,"cx_time_container")).setVisibility(
					VISIBLE);
		} else {
			findViewById(PackageUtil.getIdentifierId(mContext,"cx_time_container")).setVisibility(
					GONE);
		}
	}

	private void switchYearPickerShowing() {
		if (mYearMonthMergeMode) {
			mYearPicker.setVisibility(GONE);
			mMonthPicker.getLayoutParams().width = (int) (MONTH_PICKER_WIDTH_YEAR
					* mDensity + 0.5f);
			// Last combined index. The range 1901..2100 spans 200 years, so 200*12-1 = 2399.
			mMaxMonth = (mMaxYear - mMinYear + 1) * 12 - 1;
			int year = mCalendar.get(Calendar.YEAR);
			int month = mCalendar.get(Calendar.MONTH);
			// Builds the combined index from the calendar: March 2000 with 1901 as the minimum
			// gives 99*12+2 = 1190.
			month = (year - mMinYear) * 12 + month;
			mMonthPicker.setMaxValue(mMaxMonth);
			mMonthPicker.setValue(month);
		} else {
			mYearPicker.setVisibility(VISIBLE);
			mMaxMonth = 11;
			int month = mCalendar.get(Calendar.MONTH);
			mMonthPicker.setMaxValue(mMaxMonth);
			mMonthPicker.setValue(month);
		}
		// In merge mode the wheel does not wrap, so the combined index cannot jump from the last
		// month back to the first year.
		mMonthPicker.setWrapSelectorWheel(!mYearMonthMergeMode);
	}

	public void showDatePicker(boolean datePickerVisible) {
		if (datePickerVisible) {
			findViewById(PackageUtil.getIdentifierId(mContext,"cx_date_container")).setVisibility(VISIBLE);
		} else {
			findViewById(PackageUtil.getIdentifierId(mContext,"cx_date_container"))
					.setVisibility(GONE);
		}
	}

	public void showTimePicker(boolean isShow) {
		mShowTimePikcer = isShow;
		switchTimePickerShowing();
	}

	/**
	 * Values outside 1900..2100 are ignored without notice; the accepted value is shared by all
	 * instances.
	 */
	public void setMaxYear(int maxYear) {
		if (maxYear >= 1900 && maxYear <= 2100) {
			mMaxYear = maxYear;
			mYearPicker.setMaxValue(mMaxYear);
		}
	}

	public void setMinYear(int minYear) {
		if (minYear >= 1900 && minYear <= 2100) {
			mMinYear = minYear;
			mYearPicker.setMinValue(mMinYear);
		}
	}

	/**
	 * Passing false turns on merge mode, and that flag is static.
	 */
	public void showYearAlone(boolean isAlone) {
		mYearMonthMergeMode = !isAlone;
		switchYearPickerShowing();
	}

	public void setOnDateChangedListener(OnDateChangedListener l) {
		mDateChangedListener = l;
	}

	private static final int YEAR_PICKER_WIDTH_XHDPI = 75;
	private static final int DATE_PICKER_WIDTH_XHDPI = 110;
	private static final int MONTH_PICKER_WIDTH_NORMAL = 50;
	private static final int MONTH_PICKER_WIDTH_YEAR = 110;

	/**
	 * Last scroll state reported by any of the wheels; 0 means idle.
	 */
	private int mScrollState = 0;

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		// Year and month scrolls change the week names on the day labels, so those labels are
		// refreshed.
		if (view == mYearPicker || view == mMonthPicker) {
			mDatePicker.notifyValues();
		}
		mScrollState = scrollState;
		performDateChanged();
	}
}
