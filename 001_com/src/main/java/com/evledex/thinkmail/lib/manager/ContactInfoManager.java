/*
 * Downloads the account's personal address book from a remote service and saves it locally, then
 * reports the result through ContactInfoUpdateListener. updateContactInfo posts the request, and
 * on success a new thread parses the JSON reply. The parsed contacts, groups and group memberships
 * are stored through PersonalContactDBManager, and VIP contact emails are derived and saved on the
 * Account. Contacts must be parsed before VIPs, because queryVipEmail searches the contact list
 * filled by parseContactInfoArray. That list and the group lists live in instance fields and
 * survive between updates.
 */
package com.evledex.thinkmail.lib.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.ContactGroupRelationShipBean;
import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.evledex.thinkmail.lib.data.contact.ContactInfoXMLBuilder;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ContactInfoManager {
	private static final String GET_CONTACTINFO_TEST_ADDRESS = "http://addrapi.mail.10086.cn/GetUserAddrJsonData";
	private static final String GET_CONTACTINFO_URL = "http://addrapi.mail.10086.cn/GetUserAddrJsonData";

	private Context context;
	/**
	 * Static, so all instances share one client obtained from HttpClientManager.
	 */
	private static AsyncHttpClient client = HttpClientManager.getHttpClient();
	/**
	 * Kept between updates. Each parse method clears its list only when the new reply has at least
	 * one entry. With an empty reply the previous items stay and are passed to the database again.
	 */
	private ArrayList<ContactInfoBean> contactinfoArray;
	private ArrayList<ContactGroupInfoBean> contactGroupInfoArray;
	private ArrayList<ContactGroupRelationShipBean> contactGroupRelationShipInfoArray;
	
	private Account mAccount;
	private ContactInfoUpdateListener mContactInfoUpdateListener;

	
	public ContactInfoManager(Account account,ContactInfoUpdateListener updateListener,
			Context context){
		this.context = context;
		this.mAccount = account;
		this.mContactInfoUpdateListener = updateListener;
	}
	
	
	// 更新通讯录
	public void updateContactInfo() {

		// With a null account nothing is sent and no listener callback fires.
		if (mAccount != null) {
			String uin = "";
			String email = mAccount.getEmail();
			// uin is the part of the address before the last occurrence of the fixed domain
			// suffix. For any other address it stays empty and is still sent.
			if (!TextUtils.isEmpty(email)) {
				if (email.endsWith("@139.com")) {
					int pos = email.lastIndexOf("@139.com");
					uin = email.substring(0, pos);
				}
			}
			try {
				// The body is the string from ContactInfoXMLBuilder.writeXml(uin). The call
				// returns at once, and the outcome arrives through the handler below.
				client.post(null, GET_CONTACTINFO_URL,
						new StringEntity(ContactInfoXMLBuilder.writeXml(uin)),
						null, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								// Parsing and the database inserts run on a fresh thread, off the
								// thread the response handler is called on. The bytes are decoded
								// with the platform default charset.
								new Thread(new Runnable() {
									@Override
									public void run() {
										String result = new String(responseBody);
										parseContactInfoJson(result);
									}
								}).start();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								if(mContactInfoUpdateListener != null){
									mContactInfoUpdateListener.onUpdateContactFailed();
								}
							}
						});
			} catch (UnsupportedEncodingException e) {
				// An encoding error while building the body is only printed. No request is sent
				// and the listener is not told.
				e.printStackTrace();
			}

		}

	}
	/**
	 * Writes the string's default-charset bytes to outFile, creating the file if needed and
	 * replacing any previous content. Errors are printed, not thrown, so a File can be returned
	 * even when nothing was written.
	 */
	public static File getFileFromBytes(String string, String outFile) {
		
		File file = null;
		byte[] b = string.getBytes();
		BufferedOutputStream stream = null;
		try {
			file = new File(outFile);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * The return value is the parsed JSONObject on success, otherwise a new empty Object. Failure
	 * is reported to the listener for an empty body, for JSON that is not an object, or when
	 * tokenizing fails.
	 */
	private Object parseContactInfoJson(String result) {
		Object vipObject = null;
		if (TextUtils.isEmpty(result)) {
			if(mContactInfoUpdateListener != null){
				mContactInfoUpdateListener.onUpdateContactFailed();
			}
			return new Object();
		}
		// Removes every occurrence of the response prefix so the remainder parses as JSON.
		result = result.replace("GetUserAddrDataResp=", "");
		try {
			vipObject = new JSONTokener(result).nextValue();
			if (vipObject instanceof JSONObject) {
				JSONObject success = (JSONObject) vipObject;
				// Each sub-parser catches its own JSONException. A missing section therefore only
				// prints a trace and the later steps still run, so the catch below only covers
				// tokenizing. The contacts must come first, because parseVipInfoArray looks up
				// emails in contactinfoArray.
				parseContactInfoArray(success);
				parseGroupInfoArray(success);
				parseRelationShipArray(success);
				parseVipInfoArray(success);
				
				return success;
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(mContactInfoUpdateListener != null){
			mContactInfoUpdateListener.onUpdateContactFailed();
		}
		return new Object();

	}

	/**
	 * Reads the Group array, converts each element's JSON text into a ContactGroupInfoBean with
	 * Gson, and hands the whole list to insertGroup. If the key is absent, the JSONException is
	 * printed and nothing is inserted.
	 */
	private void parseGroupInfoArray(JSONObject success) {
		JSONArray contactArray;
		try {

			if (success != null) {
				contactArray = success.getJSONArray("Group");

				int count = contactArray.length();
				if (contactGroupInfoArray == null) {
					contactGroupInfoArray = new ArrayList<ContactGroupInfoBean>(count);
				}

				if (count > 0 && contactGroupInfoArray.size() > 0)
					contactGroupInfoArray.clear();

				for (int i = 0; i < count; i++) {
					String result = contactArray.getString(i);
					Gson gson = new Gson();
					ContactGroupInfoBean cib = gson.fromJson(result,
							ContactGroupInfoBean.class);
					contactGroupInfoArray.add(cib);
				}
				PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(context,mAccount);
				personalContactDBManager.insertGroup(contactGroupInfoArray);
			}
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * GroupMember maps each group id to an array of user ids. For example, {"g1":["u1","u2"]}
	 * yields the pairs (g1,u1) and (g1,u2).
	 */
	private void parseRelationShipArray(JSONObject success) {
		JSONObject contactArray;
		try {

			if (success != null) {
				
				PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(context,mAccount);
				
				contactArray = success.getJSONObject("GroupMember");

				int count = contactArray.length();
				if (contactGroupRelationShipInfoArray == null) {
					contactGroupRelationShipInfoArray = new ArrayList<ContactGroupRelationShipBean>(count);
				}

				if (count > 0 && contactGroupRelationShipInfoArray.size() > 0)
					contactGroupRelationShipInfoArray.clear();

				Gson gson = new Gson();
				// Gson is used here only to enumerate the keys. Each key's array is read again
				// from the JSONObject.
				HashMap cib = gson.fromJson(contactArray.toString(),
						HashMap.class);
				Iterator iterator = cib.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					JSONArray value = contactArray.getJSONArray(key);
					for (int i = 0; i < value.length(); i++) {
						// Ids must be JSON strings. A numeric entry fails this cast with a
						// ClassCastException, which the JSONException handler does not catch.
						String uid = (String) value.get(i);
						ContactGroupRelationShipBean bean = new ContactGroupRelationShipBean();
						bean.setGroupId(key);
						bean.setUserId(uid);
						// Pairs already stored for this account's email are skipped, and
						// insertGroupRelationShip is called only when at least one new pair
						// remains.
						if(!personalContactDBManager.isRaletionExist(bean,mAccount.getEmail())){
							contactGroupRelationShipInfoArray.add(bean);
						}
					}

				}
				if(contactGroupRelationShipInfoArray.size()>0)
					personalContactDBManager.insertGroupRelationShip(contactGroupRelationShipInfoArray);
			}
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts each Contacts element into a ContactInfoBean and inserts the whole list. The list
	 * stays in contactinfoArray for later VIP lookups.
	 */
	private void parseContactInfoArray(JSONObject success) {
		JSONArray contactArray;
		try {
			if (success != null) {
				contactArray = success.getJSONArray("Contacts");

				int count = contactArray.length();
				if (contactinfoArray == null) {
					contactinfoArray = new ArrayList<ContactInfoBean>(count);
				}

				if (count > 0 && contactinfoArray.size() > 0)
					contactinfoArray.clear();

				for (int i = 0; i < count; i++) {
					String result = contactArray.getString(i);
					Gson gson = new Gson();
					ContactInfoBean cib = gson.fromJson(result,
							ContactInfoBean.class);
					contactinfoArray.add(cib);
				}
				PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(context,mAccount);
				personalContactDBManager.insert(contactinfoArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Success is reported on every path that ends normally, including after a JSON error. When
	 * success is null or has no Vip key, an empty VIP list is saved.
	 */
	private void parseVipInfoArray(JSONObject success) {
		ArrayList<String> emailArrayList = new ArrayList<String>();
		
		if(success != null ){
			JSONArray jArray;
			JSONObject jsonObj;
			try {
				if(!success.has("Vip")){
					mAccount.updateVipContact(emailArrayList, Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
					if(mContactInfoUpdateListener != null){
						mContactInfoUpdateListener.onUpdateContactSucceed();
					}
					return;
				}
				
				jArray = success.getJSONArray("Vip");
				int length = jArray.length();
				for(int i=0;i<length;i++){
					jsonObj = (JSONObject) jArray.get(i);
					if(jsonObj.has("vipc")){
						String vipString = jsonObj.getString("vipc");
						// vipc is a comma-separated list of contact serial ids. For s1,,s2 the
						// split gives s1, an empty string and s2, and the blank entry is skipped.
						String[] vipArray = vipString.split(",");
						if(vipArray != null ){
							for(String serialId:vipArray){
								if(serialId != null && !serialId.trim().equals("")){
									String email = queryVipEmail(serialId);
									if(!TextUtils.isEmpty(email))
										emailArrayList.add(email);
								}
							}
						}
					}
				}
				// Replaces the account's VIP list with the emails found. Serial ids with no
				// matching contact contribute nothing.
				mAccount.updateVipContact(emailArrayList, Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
				
				if(success.has("Contacts")){
					
					JSONArray contactArray = success.getJSONArray("Contacts");
					
					ArrayList<HashMap<String,String>> contactList = new ArrayList<HashMap<String,String>>();
					
					for(int i=0;i<contactArray.length();i++){
						JSONObject contactObj = (JSONObject) contactArray.get(i);//联系人对象，包含所有关联关系
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("b3", contactObj.getString("b3"));//头像
						map.put("sd", contactObj.getString("sd"));//联系人序列号，会出现在vip列表中
						map.put("d2", contactObj.getString("d2"));//姓
						map.put("d3", contactObj.getString("d3"));//名
						map.put("c", contactObj.getString("c"));//联系人名称
						map.put("y", contactObj.getString("y"));//联系人email
						//查询每个联系人是否存在分组
						if(success.has("GroupList")){
							JSONArray groupArray = success.getJSONArray("GroupList");
							for(int j=0;j<groupArray.length();j++){
								JSONObject groupObject = (JSONObject) groupArray.get(j);
								if(contactObj.getString("sd").equals(groupObject.getString("sd"))){//联系人在一个组
									map.put("sd", groupObject.getString("sd"));//序列号
									//查询该分组的名称
									if(success.has("Group")){
										JSONArray groupInfoArray = success.getJSONArray("Group");
										for(int k=0;k<groupInfoArray.length();k++){
											JSONObject objInfo = (JSONObject) groupInfoArray.get(k);
											if(groupObject.getString("gd").equals(objInfo.getString("gd"))){
												map.put("gn", objInfo.getString("gn"));//组名称
												map.put("gd", objInfo.getString("gd"));//组ID
												map.put("cn", objInfo.getString("cn"));//组内用户数量
												
											}
										}
									}		
								}	
							}
						}
						contactList.add(map);
						if(contactList.size()>5){
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// On a JSON error, whatever emails were gathered before it are saved.
				mAccount.updateVipContact(emailArrayList, Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
			}
			
		}else{
			mAccount.updateVipContact(emailArrayList, Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
		}
		if(mContactInfoUpdateListener != null){
			mContactInfoUpdateListener.onUpdateContactSucceed();
		}
	}
	
	/**
	 * Linear search of contactinfoArray for the first contact whose sd equals serialId and has a
	 * usable address: y if non-empty, otherwise z, trimmed. A match with both empty is passed
	 * over. Returns null when nothing is found or the list was never filled.
	 */
	private String queryVipEmail(String serialId){
		String vipEmailString = null;
		if(contactinfoArray != null ){
			for(ContactInfoBean bean:contactinfoArray){
				if(bean.getSd() != null && bean.getSd().equals(serialId)){
					if(!TextUtils.isEmpty(bean.getY())){
						vipEmailString = bean.getY().trim();
						break;
					}else if(!TextUtils.isEmpty(bean.getZ())){
						vipEmailString = bean.getZ().trim();
						break;
					}
				}
			}
		}
		return vipEmailString;
	}
	
	
	/**
	 * onUpdateContactFailed may come from the HTTP failure handler or from the parsing thread.
	 * onUpdateContactSucceed only comes from parseVipInfoArray on the parsing thread.
	 */
	public static interface ContactInfoUpdateListener{
		
		public void onUpdateContactSucceed();
		
		public void onUpdateContactFailed();
		
	}

}
