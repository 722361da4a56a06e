/*
 * Login state shared through static fields. Parsers write server results into these fields, init
 * reloads saved values from AccountPreferences, and other entities read ssoid and the stored URLs
 * to build requests. Instances carry no data of their own, so every LoginResponse sees the same
 * values, and toString reports those statics with the password masked.
 */
package cn.evledex.calendar.net.model.response;

import android.content.Context;

import cn.evledex.calendar.util.AccountPreferences;
import cn.evledex.library.types.DroidType;

/**
 * 登录响应数据
 *
 */
public class LoginResponse implements DroidType {
	/***************** 新登录 新增返回字段 *****************/
	public static String account = "";
	/**
	 * LoginUtil sets this directly before a login request is sent, and it sets account in the same
	 * way.
	 */
	public static String password = "";
	public static String description = "";
	public static String ssoid = "";
	public static String userNumber = "";
	public static String svrInfoURL = "";
	public static String logoutURL = "";
	public static String rmKey = "";
	/***************** 新登录 新增返回字段 *****************/
	
	/***************** 老登录 原有返回字段 *****************/
	public static String email = "";
	/**
	 * Result code from the login reply; LoginUtil compares it with "S_OK" or with 0, depending on
	 * the login mode.
	 */
	public static String code = "";
	/***************** 老登录 原有返回字段 *****************/
	
	/***************** 从云盘获取的用户地址信息url  *****************/
	public static String userAddrUrl = "";
	
	/***************** 导入和彩云接口所需要的url  *****************/
	public static String importMcloudUrl = "";
	
	/**
	 * Reloads the saved keys. description and code are not stored there, so they keep whatever
	 * value they last had.
	 */
	public static void init(Context context){
		AccountPreferences accPreferences = AccountPreferences.getPreferences(context);
		
		account = accPreferences.getString("account", "");
		password = accPreferences.getString("password", "");
		ssoid = accPreferences.getString("ssoid", "");
		userNumber = accPreferences.getString("user_number", "");
		svrInfoURL = accPreferences.getString("svrinfo_url", "");
		logoutURL = accPreferences.getString("logout_url", "");
		rmKey = accPreferences.getString("rmkey", "");
		email = accPreferences.getString("email", "");
		userAddrUrl = accPreferences.getString("user_addr_url", "");
		importMcloudUrl = accPreferences.getString("import_mcloud_url", "");
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LoginResponse[");
		
		builder.append("account=");
		builder.append(account);
		
		builder.append(",password=");
		// 密码不输出明文
		builder.append("***");

		builder.append(", description=");
		builder.append(description);
		builder.append(", ssoid=");
		builder.append(ssoid);
		builder.append(", userNumber=");
		builder.append(userNumber);
		builder.append(", svrInfoURL=");
		builder.append(svrInfoURL);
		builder.append(", logoutURL=");
		builder.append(logoutURL);
		builder.append(", rmKey=");
		builder.append(rmKey);
		builder.append(", email=");
		builder.append(email);
		
		builder.append(", userAddrUrl=");
        builder.append(userAddrUrl);
		builder.append(", importMcloudUrl=");
		builder.append(importMcloudUrl);
		builder.append("]");	
		return builder.toString();
	}
}
