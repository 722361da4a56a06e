package com.evledex.thinkmail.ui.upgrade.interfaces;

/**
 * The outcome of a check with the upgrade server.
 */
public interface IUpgradeCheckListener {

	void onFindNewVersion(String newVersionName, String newVersionDesc, String newVersionUrl, int upgradeLevel);

	void onUnFindNewVersion();

	void onCheckFail(String errorMsg);
}
