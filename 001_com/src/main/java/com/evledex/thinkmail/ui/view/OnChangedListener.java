package com.evledex.thinkmail.ui.view;

/**
 * Told when a {@link SlipButton} is switched.
 */
public interface OnChangedListener {

	void OnChanged(boolean CheckState, int index);
}
