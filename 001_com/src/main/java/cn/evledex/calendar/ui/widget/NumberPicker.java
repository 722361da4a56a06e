package cn.evledex.calendar.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Locale;

/**
 * A wheel of numbers for the date-time picker, holding the platform's wheel: its values are
 * shown through a Formatter, which notifyValues asks again after the labels have changed.
 */
public class NumberPicker extends FrameLayout {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;

		void onScrollStateChange(NumberPicker view, int scrollState);
	}

	public interface Formatter {
		String format(int value);
	}

	private static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		@Override
		public String format(int value) {
			return String.format(Locale.US, "%02d", value);
		}
	};

	private final android.widget.NumberPicker mPicker;
	private Formatter mFormatter;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPicker = new android.widget.NumberPicker(context);
		addView(mPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setMinValue(int minValue) {
		mPicker.setMinValue(minValue);
	}

	public void setMaxValue(int maxValue) {
		mPicker.setMaxValue(maxValue);
	}

	public int getMaxValue() {
		return mPicker.getMaxValue();
	}

	public void setValue(int value) {
		mPicker.setValue(value);
	}

	public int getValue() {
		return mPicker.getValue();
	}

	public void setWrapSelectorWheel(boolean wrap) {
		mPicker.setWrapSelectorWheel(wrap);
	}

	public static Formatter getTwoDigitFormatter() {
		return TWO_DIGIT_FORMATTER;
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		mPicker.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}

	public void setOnScrollListener(final OnScrollListener listener) {
		mPicker.setOnScrollListener(listener == null ? null : new android.widget.NumberPicker.OnScrollListener() {
			@Override
			public void onScrollStateChange(android.widget.NumberPicker view, int scrollState) {
				listener.onScrollStateChange(NumberPicker.this, scrollState);
			}
		});
	}

	public void setFormatter(final Formatter formatter) {
		mFormatter = formatter;
		notifyValues();
	}

	/** Shows the values again through the formatter, as when what it gives has changed. */
	public void notifyValues() {
		final Formatter formatter = mFormatter;
		mPicker.setFormatter(formatter == null ? null : new android.widget.NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return formatter.format(value);
			}
		});
	}
}
