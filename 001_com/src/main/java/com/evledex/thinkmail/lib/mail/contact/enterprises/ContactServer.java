/*
 * Turns fixed request-URL templates into per-account URLs for the contact server. All templates
 * share one placeholder host and differ only in the func query parameter naming the server
 * operation. Each public getter loads Preferences through the SDK's application, asks the Account
 * for its contact-server host, and substitutes that host for the placeholder. The getters keep no
 * state and can be called in any order, but they all rely on ThinkMailSDKManager.instance already
 * holding an application.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;

public class ContactServer {
	

	/**
	 * The replace calls below search for this exact placeholder host text, so editing the host in
	 * any template stops substitution for that URL and leaves it pointing at the placeholder.
	 */
	private static final String GET_LOGIN_URL = "http://mail.contacts.example/s?func=user:login";
	private static final String GET_USER_GET_COMPANY_ID = "http://mail.contacts.example/s?func=corp:accessListQuery";
	private static final String GET_USER_GET_CRETE_UPDATE_ADDRESS = "http://mail.contacts.example/s?func=addr:searchUsers";
	private static final String GET_USER_GET_CRETE_UPDATE_ADDRESS_SUNING = "http://mail.contacts.example/s?func=addr:linkmanQuery";
	
	/**
	 * The history-query operations back the deletion getters: this one for internal contacts, the
	 * next for external ones.
	 */
	private static final String GET_USER_REMOVE_ADDRESS = "http://mail.contacts.example/s?func=addr:userHistoryQuery";
	
	private static final String GET_USER_REMOVE_ADDRESS_EXTERNAL = "http://mail.contacts.example/s?func=addr:externalUserHistoryQuery";
	private static final String GET_ORGANIZATION_IS_CHANGED_ADDRESS = "http://mail.contacts.example/s?func=addr:corpQuery";
	private static final String GET_EXTERNAL_ORGANIZATION_IS_CHANGED_ADDRESS="http://mail.contacts.example/s?func=addr:externalCorpQuery";
	private static final String GET_ORGANIZATION_ADDRESS = "http://mail.contacts.example/s?func=addr:listDeptUserInfo";
	private static final String GET_EXTERNAL_ORGANIZATION_ADDRESS = "http://mail.contacts.example/s?func=addr:listDepts";
	private static final String GET_PERSONAL_ORGANIZATION_ADDRESS="http://mail.contacts.example/s?func=addr:groupQuery";

	// 登录
	public static String getLoginUrl(Account account) {
		// String.replace swaps every occurrence of the placeholder for the account's host; a null
		// host from getContactServer would make replace throw a NullPointerException.
		Preferences preferences = Preferences
				.getPreferences(ThinkMailSDKManager.instance.getApplication());
		String url = GET_LOGIN_URL.replace("mail.contacts.example",
				account.getContactServer(preferences));
		return url;
	}

	// 获取用户所在的公司
	public static String getUserCompanyIdUrl(Account account) {
		Preferences preferences = Preferences
				.getPreferences(ThinkMailSDKManager.instance.getApplication());
		String url = GET_USER_GET_COMPANY_ID.replace("mail.contacts.example",
				account.getContactServer(preferences));
		return url;
	}

	// 通讯录创建和更新
	public static String getUserCreateOrCUpdateUrl(Account account) {
		Preferences preferences = Preferences
				.getPreferences(ThinkMailSDKManager.instance.getApplication());
		String url = GET_USER_GET_CRETE_UPDATE_ADDRESS.replace("mail.contacts.example",
				account.getContactServer(preferences));
		return url;
	}
	/**
	 * Same substitution as getUserCreateOrCUpdateUrl but targets the linkmanQuery operation
	 * instead of searchUsers.
	 */
	public static String getUserCreateOrCUpdateUrlSuNing(Account account) {
		Preferences preferences = Preferences
				.getPreferences(ThinkMailSDKManager.instance.getApplication());
		String url = GET_USER_GET_CRETE_UPDATE_ADDRESS_SUNING.replace("mail.contacts.example",
				account.getContactServer(preferences));
		return url;
	}
	// 通讯录删除
	public static String getUserRemoveUrl(Account account) {
		Preferences preferences = Preferences
				.getPreferences(ThinkMailSDKManager.instance.getApplication());
		String url = GET_USER_REMOVE_ADDRESS.replace("mail.contacts.example",
				account.getContactServer(preferences));
		return url;
	}
	
	// 外部联系人通讯录删除
	public static String getUserRemoveExternalUrl(Account account) {
		Preferences preferences = Preferences
				.getPreferences(ThinkMailSDKManager.instance.getApplication());
		String url = GET_USER_REMOVE_ADDRESS_EXTERNAL.replace("mail.contacts.example",
				account.getContactServer(preferences));
		return url;
	}
	
	// 获取组织结构改变状态
	public static String getOrganizationIsChangeUrl(Account account) {
		Preferences preferences = Preferences
				.getPreferences(ThinkMailSDKManager.instance.getApplication());
		// Change checks and organization fetches each have separate operations for internal and
		// external directories, so the matching getter must be used for each.
		String url = GET_ORGANIZATION_IS_CHANGED_ADDRESS.replace(
				"mail.contacts.example", account.getContactServer(preferences));
		return url;
	}
	
	// 获取外部组织结构改变状态
	public static String getExternalOrganizationIsChangeUrl(Account account) {
		Preferences preferences = Preferences
				.getPreferences(ThinkMailSDKManager.instance.getApplication());
		String url = GET_EXTERNAL_ORGANIZATION_IS_CHANGED_ADDRESS.replace(
				"mail.contacts.example", account.getContactServer(preferences));
		return url;
	}
	
	// 获取组织结构
	public static String getOrganizationUrl(Account account) {
		Preferences preferences = Preferences
				.getPreferences(ThinkMailSDKManager.instance.getApplication());
		String url = GET_ORGANIZATION_ADDRESS.replace("mail.contacts.example",
				account.getContactServer(preferences));
		return url;
	}
	// 获取外部组织结构
		public static String getExternalOrganizationUrl(Account account) {
			Preferences preferences = Preferences
					.getPreferences(ThinkMailSDKManager.instance.getApplication());
			String url = GET_EXTERNAL_ORGANIZATION_ADDRESS.replace("mail.contacts.example",
					account.getContactServer(preferences));
			return url;
		}
		
		
		//获取个人组织结构
		public static String getPersonalOrganizationUrl(Account account){
			// Same lookup and substitution as the other getters, written on single lines.
			Preferences preferences = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
			String url = GET_PERSONAL_ORGANIZATION_ADDRESS.replace("mail.contacts.example", account.getContactServer(preferences));
			return url;
		}

}
