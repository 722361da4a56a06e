/*
 * Runs onClickAvoidForce, after a click animation, only when ClickEffectUtil.isSmoothClick accepts
 * the configured lockTime; any other click shows a slow-down dialog and the subclass never sees
 * it.
 */
package com.evledex.thinkmail.ui.util;

import android.view.View;

public abstract class OnClickAvoidForceListener implements View.OnClickListener {

	private long lockTime = 1000l;

	public OnClickAvoidForceListener() {
	}

	public void setLockTime(long time) {
		lockTime = time;
	}

	@Override
	public void onClick(View v) {
		ClickEffectUtil util = new ClickEffectUtil();
		if (util.isSmoothClick(lockTime)) {
			util.playAnimation(v);
			onClickAvoidForce(v);
		} else
			util.slowDownDialog(v.getContext());
	}

	public abstract void onClickAvoidForce(View v);
}
