package com.evledex.thinkmail.ui.upgrade.request.model;

/**
 * The upgrade server's reply: {"code":"S_OK","var":{"url":...,"latestVersionNo":...,
 * "latestVersionName":...,"desc":...,"upgradeLevel":...}}.
 */
public class UpgradeCheckRsp {

	private String code;
	private Var var;

	public Var getVar() {
		return var;
	}

	public static class Var {
		private String url;
		private int latestVersionNo;
		private String latestVersionName;
		private String desc;
		private int upgradeLevel;

		public String getUrl() {
			return url;
		}

		public int getLatestVersionNo() {
			return latestVersionNo;
		}

		public String getLatestVersionName() {
			return latestVersionName;
		}

		public String getDesc() {
			return desc;
		}

		public int getUpgradeLevel() {
			return upgradeLevel;
		}
	}
}
