package com.evledex.thinkmail.ui.upgrade.interfaces;

import android.content.Context;

import com.evledex.thinkmail.lib.apptype.AppTypeManager;

public interface IUpgradeManager {

	void upgradeCheck(Context context, IUpgradeCheckListener upgradeCheckListener);

	void upgradePlusInCheck(Context context, IUpgradeCheckListener upgradeCheckListener,
			AppTypeManager.PLUSIN_TYPE_ENUM type);

	void initUpgradeData(Context content);
}
