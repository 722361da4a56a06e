package com.evledex.thinkmail.ui.setup;

/**
 * One choice of a list: the value stored and the label shown.
 */
public class SpinnerOption {

	public final Object value;

	public final String label;

	public SpinnerOption(Object value, String label) {
		this.value = value;
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
