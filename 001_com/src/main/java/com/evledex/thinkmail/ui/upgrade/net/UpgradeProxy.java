package com.evledex.thinkmail.ui.upgrade.net;

import com.evledex.thinkmail.ui.upgrade.BaseConfig;

/**
 * Hands requests to the upgrade server's HTTP API.
 */
public class UpgradeProxy {

	private final UpgradeHttpApiV1 api;

	public UpgradeProxy(Object api) {
		this.api = (UpgradeHttpApiV1) api;
	}

	public static UpgradeHttpApiV1 createHttpApi(String clientVersion, boolean isNeedSid) {
		return new UpgradeHttpApiV1(BaseConfig.getUpgradeBaseUrl(), clientVersion);
	}

	public void sendRequest(BaseEntity entity) {
		api.sendRequest(entity);
	}
}
