/*
 * Refreshes an account's VIP contacts from the address service and keeps address-book data parsed
 * from JSON. updateContactInfo sends the VIP query. parseContactInfoFromXml reads the XML reply
 * and stores the VIP folder id and VIP addresses on the account, and the listener then hears
 * success or failure. The JSON parsers fill three list fields from Group, GroupMember and Contacts
 * and write each list to PersonalContactDBManager. parseVipInfoArray resolves VIP serial ids
 * through queryVipEmail, which searches contactinfoArray. That lookup finds nothing unless
 * parseContactInfoArray has filled the list first.
 */
package com.evledex.thinkmail.lib.manager;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.ContactGroupRelationShipBean;
import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QueryVipManager {

	private static final String GET_CONTACTINFO_URL = "http://addrapi.mail.provider.example/GetUserAddrJsonData";

	private static final String GET_CONTACTINFO_TEST_ADDRESS = "http://addrapi.mail.provider.example/GetUserAddrJsonData";
	private static AsyncHttpClient client = HttpClientManager.getHttpClient();

	private Context context;

	/**
	 * Shared state: filled by parseContactInfoArray and searched by queryVipEmail. It stays null
	 * until the first fill.
	 */
	private ArrayList<ContactInfoBean> contactinfoArray;
	private ArrayList<ContactGroupInfoBean> contactGroupInfoArray;
	private ArrayList<ContactGroupRelationShipBean> contactGroupRelationShipInfoArray;

	private Account mAccount;
	/**
	 * May be null; every callback site checks for null before calling it.
	 */
	private QueryVipManagerListener mQueryVipManagerListener;

	public interface QueryVipManagerListener {
		void onUpdateVipSucceed();

		void onUpdateVipFailed();
	}

	public QueryVipManager(Account account,
			QueryVipManagerListener queryVipManagerListener, Context paramContext) {
		context = paramContext;
		mAccount = account;
		mQueryVipManagerListener = queryVipManagerListener;
	}

	/**
	 * With a null account nothing is sent and no listener method runs.
	 */
	public void updateContactInfo() {
		String phone = "";
		if (mAccount != null) {
			String email = mAccount.getEmail();
			// The user number is the part of the address before the suffix checked here. An
			// address with any other suffix sends an empty string instead.
			if (!TextUtils.isEmpty(email) && email.endsWith("@139.com")) {
				int index = email.lastIndexOf("@139.com");
				phone = email.substring(0, index);
			}

			HttpMailController httpMailController = HttpMailController
					.getInstance(context);
			httpMailController.queryVip(context, mAccount,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							LogUtil.e("--test--", response);
							// Only whether the result is null matters. Any non-null object counts
							// as success.
							Object result = parseContactInfoFromXml(response);
							if (mQueryVipManagerListener != null) {
								if (result != null) {
									mQueryVipManagerListener.onUpdateVipSucceed();
								} else {
									mQueryVipManagerListener.onUpdateVipFailed();
								}
							}
						}
					}, new Response.CommonListener() {

						@Override
						public void onProccessResponse(int response) {

						}

						// Network errors report failure without parsing anything.
						@Override
						public void onErrorResponse(VolleyError error) {
							LogUtil.e("--test--", error.getLocalizedMessage());
							if (mQueryVipManagerListener != null) {
								mQueryVipManagerListener.onUpdateVipFailed();
							}
						}

						@Override
						public void onProccessPost(int total, int count) {

						}
					}, new Observer() {

						@Override
						public void update(Observable observable, Object data) {

						}
					}, phone);
		}
	}

	/**
	 * Returns a non-null marker for an empty response, which is treated as success without saving
	 * anything. It also returns the marker when the reply reports success. It returns null when
	 * the reply reports anything else or parsing throws.
	 */
	private Object parseContactInfoFromXml(String responseString) {

		Object getContactInfoResult = null;
		if (TextUtils.isEmpty(responseString)) {
			getContactInfoResult = new Object();
		} else {
			try {
				String resultCode = "";
				String resultMessage = "";
				String vipFolderId = "";
				// getBytes() uses the platform default charset to turn the reply back into bytes
				// for the parser.
				InputStream mStream = new ByteArrayInputStream(responseString
						.getBytes());
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// Refuse DOCTYPE declarations and entity expansion in server responses
				try {
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// the parser does not support this feature
				}
				dbf.setExpandEntityReferences(false);
				DocumentBuilder dBuilder = dbf.newDocumentBuilder();
				Document doc = dBuilder.parse(mStream);
				Element root = doc.getDocumentElement();
				// A missing element makes item(0) return null, and the resulting
				// NullPointerException is caught. The value then stays empty.
				try {
					Node node_ResultCode = root
							.getElementsByTagName("ResultCode").item(0);
					resultCode = node_ResultCode.getChildNodes().item(0)
							.getNodeValue();
				} catch (Exception e) {
				}
				try {
					Node node_ResultMsg = root
							.getElementsByTagName("ResultMsg").item(0);
					resultMessage = node_ResultMsg.getChildNodes().item(0)
							.getNodeValue();
				} catch (Exception e) {
				}
				// && binds tighter than ||, so either condition alone counts as success. For
				// example, ResultCode 0 with ResultMsg "failed" still succeeds, and so does the
				// message "operate successful" with code 5.
				if (!TextUtils.isEmpty(resultMessage)
						&& resultMessage.equalsIgnoreCase("Operate successful")
						|| (!TextUtils.isEmpty(resultCode) && resultCode
								.equalsIgnoreCase("0"))) {
					try {
						Node node_VipId = root
								.getElementsByTagName("VipId").item(0);
						vipFolderId = node_VipId.getChildNodes().item(0)
								.getNodeValue();
					} catch (Exception e) {
					}
					NodeList VipInfoNodeList = root
							.getElementsByTagName("VipInfo");
					ArrayList<String> vipList = new ArrayList<String>();
					// Each VipInfo adds up to three addresses, in family, business, other order.
					// Empty ones are skipped, and duplicates are kept.
					for (int i = 0; i < VipInfoNodeList.getLength(); i++) {
						
						Element Vipelement = (Element) VipInfoNodeList
								.item(i);
						String familyEmail = "";
						try {
							Node node_Email = Vipelement
									.getElementsByTagName("FamilyEmail").item(0);
							familyEmail = node_Email.getChildNodes()
									.item(0).getNodeValue();
						} catch (Exception e) {
						}
						String businessEmail = "";
						try {
							Node node_BusinessEmail = Vipelement
									.getElementsByTagName("BusinessEmail").item(0);
							businessEmail = node_BusinessEmail.getChildNodes()
									.item(0).getNodeValue();
						} catch (Exception e) {
						}
						String otherEmail = "";
						try {
							Node node_OtherEmail = Vipelement
									.getElementsByTagName("OtherEmail").item(0);
							otherEmail = node_OtherEmail.getChildNodes()
									.item(0).getNodeValue();
						} catch (Exception e) {
						}
						
						if (!TextUtils.isEmpty(familyEmail)) {
							vipList.add(familyEmail);
						}
						if (!TextUtils.isEmpty(businessEmail)) {
							vipList.add(businessEmail);
						}
						if (!TextUtils.isEmpty(otherEmail)) {
							vipList.add(otherEmail);
						}
					}
					
					
					// The folder id is saved only when non-empty. updateVipContact runs even when
					// the list is empty.
					saveVip139FolderServerId(vipFolderId);
					saveVip139Mail(vipList);
					getContactInfoResult = new Object();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return getContactInfoResult;
	}

	private void saveVip139FolderServerId(String vipId) {
		if (mAccount != null && !TextUtils.isEmpty(vipId)) {
			mAccount.setVipFolderIdFor139Server(vipId, Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
		}
	}
	
	private void saveVip139Mail(ArrayList<String> vipList) {
		if (mAccount != null && vipList != null) {
			mAccount.updateVipContact(vipList, Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
		}
	}

	/**
	 * Group 分组信息
	 * 
	 * @param data
	 */
	private void parseGroupInfoArray(JSONObject data) {
		// A missing "Group" key throws JSONException. It is caught here, and nothing is inserted.
		try {
			if (data != null) {
				JSONArray contactGroupInfoArray = data.getJSONArray("Group");
				int contactGroupInfoArrayCount = contactGroupInfoArray.length();
				if (this.contactGroupInfoArray == null) {
					this.contactGroupInfoArray = new ArrayList<ContactGroupInfoBean>(
							contactGroupInfoArrayCount);
				}
				// The old list is cleared only when the new array has entries. An empty Group
				// array therefore leaves earlier entries, and they are inserted again.
				if (contactGroupInfoArrayCount > 0
						&& this.contactGroupInfoArray.size() > 0) {
					this.contactGroupInfoArray.clear();
				}
				for (int i = 0; i < contactGroupInfoArrayCount; i++) {
					String jsonStr = contactGroupInfoArray.getString(i);
					Gson gson = new Gson();
					ContactGroupInfoBean contactGroupInfoBean = gson.fromJson(
							jsonStr, ContactGroupInfoBean.class);
					this.contactGroupInfoArray.add(contactGroupInfoBean);
				}
				PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(
						context, mAccount);
				personalContactDBManager.insertGroup(this.contactGroupInfoArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分组成员object关系
	 * 
	 * @param data
	 */
	private void parseRelationShipArray(JSONObject data) {
		try {
			if (data != null) {
				PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(
						context, mAccount);
				// GroupMember maps each group id to an array of contact ids. For example,
				// {"g1":["c1","c2"]} yields the pairs (g1,c1) and (g1,c2).
				JSONObject relationshipArray = data.getJSONObject("GroupMember");
				int relationshipArrayCount = relationshipArray.length();
				if (contactGroupRelationShipInfoArray == null) {
					contactGroupRelationShipInfoArray = new ArrayList<ContactGroupRelationShipBean>(
							relationshipArrayCount);
				}
				if (relationshipArrayCount > 0
						&& contactGroupRelationShipInfoArray.size() > 0) {
					contactGroupRelationShipInfoArray.clear();
				}
				
				Gson gson = new Gson();
				// Gson is used only to obtain the group-id keys. The id arrays are read back from
				// the JSONObject.
				HashMap<String, String> gdList = gson.fromJson(relationshipArray.toString(), HashMap.class);
				for (Iterator it = gdList.keySet().iterator(); it.hasNext();) {
					String gdId = it.next().toString();
					JSONArray cIdArray = relationshipArray.getJSONArray(gdId);
					for (int i = 0; i < cIdArray.length(); i++) {
						// A non-string id throws ClassCastException. Only JSONException is caught
						// here, so that exception propagates to the caller.
						String cId = (String) cIdArray.get(i);
						ContactGroupRelationShipBean contactGroupRelationShipBean = new ContactGroupRelationShipBean();
						contactGroupRelationShipBean.setGroupId(gdId);
						contactGroupRelationShipBean.setUserId(cId);
						contactGroupRelationShipInfoArray.add(contactGroupRelationShipBean);
					}
				}
				personalContactDBManager
						.insertGroupRelationShip(contactGroupRelationShipInfoArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 联系人信息
	 * 
	 * @param data
	 */
	private void parseContactInfoArray(JSONObject data) {
		try {
			if (data != null) {
				// Fills contactinfoArray, which queryVipEmail later searches by sd.
				JSONArray relationshipArray = data.getJSONArray("Contacts");
				int relationshipArrayCount = relationshipArray.length();
				if (contactinfoArray == null) {
					contactinfoArray = new ArrayList<ContactInfoBean>(
							relationshipArrayCount);
				}
				if (relationshipArrayCount > 0
						&& contactinfoArray.size() > 0) {
					contactinfoArray.clear();
				}
				for (int i = 0; i < relationshipArrayCount; i++) {
					String jsonStr = relationshipArray.getString(i);
					Gson gson = new Gson();
					ContactInfoBean vipBean = gson.fromJson(jsonStr, ContactInfoBean.class);
					contactinfoArray.add(vipBean);
				}
				PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(
						context, mAccount);
				personalContactDBManager.insert(contactinfoArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseVipInfoArray(JSONObject data) {

		ArrayList<String> vipList = new ArrayList<String>();
		if (data != null) {
			try {
				// With no "Vip" key, an empty list is stored and the method returns before the
				// listener is notified.
				if (!data.has("Vip")) {
					mAccount.updateVipContact(vipList, Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
					return;
				}
				JSONArray contactArray = data.getJSONArray("Vip");
				int allContactCount = contactArray.length();
				for (int i = 0; i < allContactCount; i++) {
					JSONObject jsonobj = (JSONObject) contactArray.get(i);
					if (jsonobj.has("vipc")) {
						// vipc holds comma-separated serial ids. For example, "12, 34,," splits
						// into "12", " 34", "" and "". The two blanks are skipped, and " 34" is
						// looked up with its leading space.
						String serialId[] = jsonobj.getString("vipc").split(",");
						if (serialId != null) {
							for (String str : serialId) {
								if (str != null && !str.trim().equals("")) {
									String vipEmail = queryVipEmail(str);
									if (!TextUtils.isEmpty(vipEmail)) {
										vipList.add(vipEmail);
									}
								}
							}
						}
					}
				}
				
				// Stored before the Contacts section is processed, so a JSONException there stores
				// the same list again in the catch block.
				mAccount.updateVipContact(vipList, Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
				if (data.has("Contacts")) {
					JSONArray contactsArray = data.getJSONArray("Contacts");

					ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < contactsArray.length(); i++) {
						JSONObject contactObject = (JSONObject) contactsArray
								.get(i);

						HashMap<String, String> contact = new HashMap<String, String>();
						// getString throws JSONException if any of these keys is missing. The loop
						// then ends and control goes to the catch block.
						contact.put("b3", contactObject.getString("b3"));
						contact.put("sd", contactObject.getString("sd"));
						contact.put("d2", contactObject.getString("d2"));
						contact.put("d3", contactObject.getString("d3"));
						contact.put("c", contactObject.getString("c"));
						contact.put("y", contactObject.getString("y"));

						// A GroupList entry is joined to this contact by equal sd. Its gd is then
						// matched against Group entries to copy gn, gd and cn. Later matches
						// overwrite earlier ones.
						if (data.has("GroupList")) {
							JSONArray glArray = data.getJSONArray("GroupList");
							for (int j = 0; j < glArray.length(); j++) {
								JSONObject groupListObject = (JSONObject) glArray
										.get(j);
								if (contactObject.getString("sd").equals(
										groupListObject.getString("sd"))) {
									contact.put("sd", groupListObject.getString("sd"));
									if (data.has("Group")) {
										JSONArray groupArray = data
												.getJSONArray("Group");
										for (int k = 0; k < groupArray.length(); k++) {
											JSONObject groupObject = (JSONObject) groupArray
													.get(k);
											if (groupListObject.getString("gd")
													.equals(groupObject
															.getString("gd"))) {
												contact.put("gn",
														groupObject
																.getString("gn"));
												contact.put("gd",
														groupObject
																.getString("gd"));
												contact.put("cn",
														groupObject
																.getString("cn"));
											}
										}
									}
								}
							}
						}
						contactList.add(contact);
						contactList.size();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mAccount.updateVipContact(vipList, Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
			}
		} else {
			mAccount.updateVipContact(vipList, Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
		}
		
		// Reached after a caught JSONException or null data, so success is reported in those cases
		// too.
		if (mQueryVipManagerListener != null) {
			mQueryVipManagerListener.onUpdateVipSucceed();
		}
	}

	/**
	 * Returns the trimmed y of the first contact whose sd equals the id. It falls back to that
	 * contact's z. A match with neither value lets the search continue. Returns null when nothing
	 * matches or contactinfoArray is still null.
	 */
	private String queryVipEmail(String SerialId) {

		if (contactinfoArray != null) {
			Iterator<ContactInfoBean> mIterator = contactinfoArray.iterator();
			while (mIterator.hasNext()) {
				ContactInfoBean ac = mIterator.next();
				if (ac.getSd() != null && ac.getSd().equals(SerialId)) {
					if (!TextUtils.isEmpty(ac.getY())) {
						return ac.getY().trim();
					}
					if (!TextUtils.isEmpty(ac.getZ())) {
						return ac.getZ().trim();
					}
				}
			}
		}
		return null;
	}
}
