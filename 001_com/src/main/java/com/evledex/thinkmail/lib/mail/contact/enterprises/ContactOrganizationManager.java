/*
 * Syncs an account's contact organization data from the server into local databases.
 * updateContactInfo logs in through ContactLoginManager and then branches on
 * LibCommon.isContactsPersonalOrganization. The personal branch fetches the user's contact groups
 * and parses them on a background task into PersonalContactDBManager. The enterprise branch first
 * asks whether the corporation structure changed, comparing the server's modify sequence with the
 * one stored in CorpContactDBManager. Only then does it page through the departments 100 at a
 * time, saving each page through AddressManager. mHostMail, mCorp and mOrganizations carry state
 * between these asynchronous steps, so they must be set in that order.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.PinYin4JUtil;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactCorp;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactOrganization;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.manager.CorpContactDBManager;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;
import com.evledex.thinkmail.lib.provider.AddressManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("DefaultLocale")
public class ContactOrganizationManager {
	public interface ContactOrganizationManagerListener {
		public void requestSucceed();

		public void requestFailed();
	}

	/**
	 * Static and therefore shared across instances; each request method replaces it with a new
	 * client before posting.
	 */
	private static AsyncHttpClient client = HttpClientManager.getHttpClient();

	/**
	 * Holds only the page currently being parsed; it is cleared before each page is parsed and
	 * then saved.
	 */
	private ArrayList<ContactOrganization> mOrganizations = new ArrayList<ContactOrganization>();
	private ArrayList<ContactUserInfo> mUsers = new ArrayList<ContactUserInfo>();
	private ContactOrganizationManagerListener mContactInfoUpdateListener;

	/**
	 * Replaced or set to null by parseIsChangedJson. Its id is then used for the department
	 * requests and stamped on every enterprise department.
	 */
	private ContactCorp mCorp = new ContactCorp();
	private Account mAccount;
	private Context mContext;
	private String mHostMail;

	public ContactOrganizationManager(Context context, Account account, ContactOrganizationManagerListener contactInfoUpdateListener) {
		this.mContext = context;
		this.mAccount = account;
		this.mContactInfoUpdateListener = contactInfoUpdateListener;
	}

	/**
	 * The login's email becomes mHostMail before any parsing, which matters because every saved
	 * corporation, group and department is keyed by it.
	 */
	public void updateContactInfo() {
		ContactLoginManager loginManager = new ContactLoginManager(mAccount.getEmail(), mAccount.getPassword(), mAccount,
				new ContactLoginManager.ContactLoginListrener() {

					@Override
					public void loginSuccess(String sid, String email) {
						mHostMail = email;
						// The flag is read again during parsing, so it must not change while a
						// sync is running.
						if (LibCommon.isContactsPersonalOrganization) {
							requestPersonalOrganization(sid);
						} else {
							requestIsChanged(sid);
						}
					}

					@Override
					public void loginFailed() {
						mContactInfoUpdateListener.requestSucceed();
					}
				});
		loginManager.startLogin();

	}

	/**
	 * Starts the enterprise path. A true result from parseIsChangedJson means the corporation was
	 * newer on the server and has been stored, so departments are fetched from offset 0. Otherwise
	 * the sync ends without touching departments.
	 */
	private void requestIsChanged(final String sid) {
		try {
			client = new AsyncHttpClient();
			client.post(null, ContactServer.getOrganizationIsChangeUrl(mAccount) + "&sid=" + sid, new StringEntity(ContactRequestXMLBuilder.buildIsChangedXml()),
					null, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) {
							if (parseIsChangedJson(new String(response), true)) {
								requestOrganization(sid, mCorp.getId(), 0);
							} else {
								mContactInfoUpdateListener.requestSucceed();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
							mContactInfoUpdateListener.requestSucceed();
						}
					});
		} catch (UnsupportedEncodingException e) {
			mContactInfoUpdateListener.requestSucceed();
			e.printStackTrace();
		}
	}

	/**
	 * Like requestIsChanged but for another corporation id: it marks the corporation as not
	 * current and fetches departments regardless of the parse result.
	 */
	private void requestExternalIsChanged(final String sid, final String corpid) {
		try {
			client = new AsyncHttpClient();
			client.post(null,
					ContactServer.getExternalOrganizationIsChangeUrl(mAccount) + "&sid=" + sid,
					new StringEntity(ContactRequestXMLBuilder.buildIsChangedXml(corpid)), null, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) {
							parseIsChangedJson(new String(response), false);
							requestOrganization(sid, mCorp.getId(), 0);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
							mContactInfoUpdateListener.requestSucceed();
						}
					});
		} catch (UnsupportedEncodingException e) {
			mContactInfoUpdateListener.requestSucceed();
			e.printStackTrace();
		}
	}

	/**
	 * Pages through departments recursively. Each page that parses non-empty requests the next
	 * offset. For example, 250 departments are fetched at start 0, 100 and 200; the request at 300
	 * yields an empty deptList, parsing returns false and the listener is told requestSucceed.
	 */
	private void requestOrganization(final String sid, final String corpid, final int start) {
		try {
			client = new AsyncHttpClient();
			client.post(null,
					ContactServer.getExternalOrganizationUrl(mAccount) + "&sid=" + sid,
					new StringEntity(ContactRequestXMLBuilder.buildExternalOrganizationXml(corpid, start)), null, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) {
							if (parseContactOrganizationJson(new String(response))) {
								// fetch the next page of departments
								requestOrganization(sid, corpid, start + 100);
							} else {
								mContactInfoUpdateListener.requestSucceed();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
							mContactInfoUpdateListener.requestSucceed();
						}
					});
		} catch (UnsupportedEncodingException e) {
			mContactInfoUpdateListener.requestSucceed();
			e.printStackTrace();
		}
	}

	/**
	 * A network or encoding failure on this path reports requestFailed.
	 */
	private void requestPersonalOrganization(final String sid) {
		try {
			client = new AsyncHttpClient();
			// Personal groups come in a single request with no paging.
			client.post(null,
					ContactServer.getPersonalOrganizationUrl(mAccount) + "&sid=" + sid,
					new StringEntity(ContactRequestXMLBuilder.buildPersonalOrganizationXml()), null, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) {
							// Parsing and database writes run on an AsyncTask, off the thread that
							// delivers the HTTP callback.
							SaveDbTask saveDbTask = new SaveDbTask(new String(response));
							saveDbTask.execute();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
							mContactInfoUpdateListener.requestFailed();
						}
					});
		} catch (UnsupportedEncodingException e) {
			mContactInfoUpdateListener.requestFailed();
			e.printStackTrace();
		}
	}

	/**
	 * 将bytes写入文件
	 *
	 * @param bytes
	 * @param filepath
	 *            全路径，包括文件名
	 */
	public static File getFileFromBytes(String bytes, String filepath) {
		BufferedOutputStream stream = null;
		File file = null;
		try {
			// getBytes uses the platform default charset. Unlike the login manager's copy, this
			// one creates the file first when it does not exist.
			byte[] bs = bytes.getBytes();
			file = new File(filepath);
			if (!file.exists()){
				file.createNewFile();
			}
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(bs);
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
	 * Returns true only when the server's struct_modify_seq is greater than the local one for this
	 * corporation and host mail, and in that case it inserts the corporation row. For example,
	 * server 12 against local 10 inserts and returns true; 10 against 10 returns false. isWork
	 * sets currentCorp to "1" or "0".
	 */
	private boolean parseIsChangedJson(String json, boolean isWork) {
		boolean respondSuccess = false;
		JSONTokener jsonTokener = null;
		JSONObject jsonObject = null;
		JSONObject jsonObjectReturn = null;
		// Cleared first, so a reply without struct_modify_seq, or one that fails to parse, leaves
		// mCorp null.
		mCorp = null;
		if (TextUtils.isEmpty(json)) {
			return false;
		}
		try {
			jsonTokener = new JSONTokener(json);
			Object object = jsonTokener.nextValue();
			if (object instanceof JSONObject) {
				jsonObject = (JSONObject) object;
				String respondCode = jsonObject.getString("code");
				// Unlike the login reply, the code here must equal "s_ok" exactly after trimming
				// and lower-casing.
				if (!TextUtils.isEmpty(respondCode) && respondCode.toLowerCase().trim().equals("s_ok")) {
					jsonObjectReturn = jsonObject.getJSONObject("var");
					if (jsonObjectReturn.has("struct_modify_seq")) {
						String corpid = jsonObjectReturn.getString("corp_id");
						String corpname = jsonObjectReturn.getString("corp_name");
						long struct_modify_seq = jsonObjectReturn.getLong("struct_modify_seq");
						CorpContactDBManager corpManager = new CorpContactDBManager(mContext, mAccount);
						long struct_modify_seq_local = corpManager.getCorpModifySeqById(corpid, mHostMail);
						mCorp = new ContactCorp();
						mCorp.setId(corpid);
						mCorp.setName(corpname);
						mCorp.setStruct_modify_seq(struct_modify_seq);
						mCorp.setHostMail(mHostMail);
						if (isWork) {
							mCorp.setCurrentCorp("1");
						} else {
							mCorp.setCurrentCorp("0");
						}

						if (struct_modify_seq > struct_modify_seq_local) {
							ArrayList<ContactCorp> corps = new ArrayList<ContactCorp>();
							corps.add(mCorp);
							corpManager.insertCorp(corps);
							respondSuccess = true;
						} else {
							respondSuccess = false;
						}
					}
				} else {
					respondSuccess = false;
				}
			}
		} catch (JSONException e) {
			mCorp = null;
			e.printStackTrace();
			respondSuccess = false;
		}
		return respondSuccess;
	}

	/**
	 * In personal mode the whole reply is passed down, because the list sits under "var", and any
	 * "s_ok" reply counts as success. In enterprise mode the "var" object is passed, and success
	 * follows whether deptList had entries, which is what stops the paging in requestOrganization.
	 */
	private boolean parseContactOrganizationJson(String json) {
		boolean respondSuccess = false;
		JSONTokener jsonTokener = null;
		JSONObject jsonObject = null;
		JSONObject jsonObjectReturn = null;
		if (TextUtils.isEmpty(json))
			return false;
		try {
			jsonTokener = new JSONTokener(json);
			Object object = jsonTokener.nextValue();
			if (object instanceof JSONObject) {
				jsonObject = (JSONObject) object;
				String respondCode = jsonObject.getString("code");
				if (!TextUtils.isEmpty(respondCode) && respondCode.toLowerCase().trim().equals("s_ok")) {
					if (LibCommon.isContactsPersonalOrganization) {
						jsonObjectReturn = jsonObject;
						mOrganizations.clear();
						parseContactOrganizationJsonList(jsonObjectReturn);
						savePersonalDataToDb();
						respondSuccess = true;
					} else {
						jsonObjectReturn = jsonObject.getJSONObject("var");
						mOrganizations.clear();
						boolean result = parseContactOrganizationJsonList(jsonObjectReturn);
						// Saved even when the page is empty, in which case an empty list is handed
						// to AddressManager.
						saveDataToDb();
						respondSuccess = result;
					}
				} else {
					respondSuccess = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			respondSuccess = false;
		}
		return respondSuccess;
	}

	private class SaveDbTask extends AsyncTask<Void, Void, Void> {
		String mData;

		public SaveDbTask(String data) {
			mData = data;
		}

		/**
		 * The listener methods are called from this background thread, not the main thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			if (parseContactOrganizationJson(mData)) {
				mContactInfoUpdateListener.requestSucceed();
			} else {
				mContactInfoUpdateListener.requestFailed();
			}
			return null;
		}
	}

	/**
	 * Maps each parsed organization to a group row: id to gd, name to gn, and user count to cn.
	 */
	private void savePersonalDataToDb() {
		PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(mContext, mAccount);
		ArrayList<ContactGroupInfoBean> contactGroupInfoArray = new ArrayList<ContactGroupInfoBean>();
		for (int i = 0; i < mOrganizations.size(); i++) {
			ContactGroupInfoBean groupInfo = new ContactGroupInfoBean();
			ContactOrganization organization = mOrganizations.get(i);
			groupInfo.setGd(organization.getId());
			groupInfo.setGn(organization.getName());
			groupInfo.setCn(organization.getUser_count());
			contactGroupInfoArray.add(groupInfo);
		}

		// A group with id "-1" is added only when the database has none for this host mail, so
		// repeated syncs do not insert it twice.
		if (!personalContactDBManager.isGroupExist("-1", mHostMail)) {
			ContactGroupInfoBean groupInfo = new ContactGroupInfoBean();
			groupInfo.setGd("-1");
			groupInfo.setGn("未分组");
			groupInfo.setCn(0);
			contactGroupInfoArray.add(groupInfo);
		}

		if (contactGroupInfoArray.size() > 0)
			personalContactDBManager.insertGroup(contactGroupInfoArray);
		contactGroupInfoArray.clear();
	}

	private void saveDataToDb() {
		AddressManager addressManager = AddressManager.getInstance(ThinkMailSDKManager.instance.getApplication());
		addressManager.insertOrganizations(mOrganizations);
	}

	/**
	 * A missing list key makes getJSONArray throw, and the method returns false. An element that
	 * fails inside parseContactOrganizationfromJsonObject is skipped, and the result stays true.
	 */
	public boolean parseContactOrganizationJsonList(JSONObject jsonObject) {
		boolean result = false;
		try {
			Log.d("parseContactOrganizationJsonList", jsonObject.toString());
			JSONArray jsonArray;
			if (LibCommon.isContactsPersonalOrganization) {
				jsonArray = jsonObject.getJSONArray("var");
			} else {
				jsonArray = jsonObject.getJSONArray("deptList");
			}
			if (jsonArray == null || jsonArray.length() == 0) {
				result = false;
			} else {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObjcet = jsonArray.getJSONObject(i);
					parseContactOrganizationfromJsonObject(jsonObjcet);
				}
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Collects the users under a department's "userList" into mUsers, tagging each with that
	 * department's id. A missing or empty list returns without change. A missing key in any user
	 * stops the loop, but users added before it remain.
	 */
	public void parseContactUserfromJsonObject(JSONObject parentJsonObjcet) {
		try {
			if (!parentJsonObjcet.has("userList")) {
				return;
			}
			JSONArray jsonArray = parentJsonObjcet.getJSONArray("userList");
			if (jsonArray == null || jsonArray.length() == 0) {
				return;
			}

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjcet = jsonArray.getJSONObject(i);
				ContactUserInfo user = new ContactUserInfo(jsonObjcet.getString("firstName"));
				user.setId(jsonObjcet.getString("id"));
				user.setUin(jsonObjcet.getString("uin"));
				user.setRm_userid(jsonObjcet.getString("rm_userid"));

				user.setSort_seq(jsonObjcet.getLong("sort_seq"));
				user.setFirstName(jsonObjcet.getString("firstName"));
				user.setSecondName(jsonObjcet.getString("secondName"));
				user.setNameFirstChar(jsonObjcet.getString("nameFirstChar"));
				user.setNameFullChar(jsonObjcet.getString("nameFullChar"));
				user.setEmail(jsonObjcet.getString("email"));
				user.setTelephone(jsonObjcet.getString("telephone"));
				user.setPosition(jsonObjcet.getString("position"));

				JSONObject statusJson = jsonObjcet.getJSONObject("status");
				user.setStatus_mail(statusJson.getString("mail"));
				user.setStatus_disk(statusJson.getString("disk"));

				user.setImagePath(jsonObjcet.getString("imagePath"));
				user.setDept_id(parentJsonObjcet.getString("id"));
				// Takes the first letter of the pinyin of the trimmed first name in lower case,
				// and turns "-" into "#".
				user.setFirstChar(String.valueOf(PinYin4JUtil.getFirstLetter(user.getFirstName().trim()).toLowerCase().charAt(0)).replace("-", "#"));
				mUsers.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one organization and appends it to mOrganizations. Any missing key throws before the
	 * add, so that entry is dropped.
	 */
	public void parseContactOrganizationfromJsonObject(JSONObject jsonObjcet) {
		ContactOrganization organization;
		try {
			organization = new ContactOrganization();
			organization.setId(jsonObjcet.getString("id"));
			organization.setName(jsonObjcet.getString("name"));
			if (LibCommon.isContactsPersonalOrganization) {
				// Personal groups have no parent, so each gets "-1" as its parent id.
				organization.setUser_count(jsonObjcet.getInt("linkman_count"));
				organization.setParent_id("-1");
			} else {
				// Relies on mCorp having been set by a successful parseIsChangedJson in the same
				// sync.
				organization.setCorp_id(mCorp.getId());
				organization.setParent_id(jsonObjcet.getString("parent_id"));
				organization.setDept_count(jsonObjcet.getInt("dept_count"));
				organization.setUser_count(jsonObjcet.getInt("user_count"));
				organization.setSort_seq(jsonObjcet.getInt("sort_seq"));
			}
			organization.setHostMail(mHostMail);

			// Unlike the user letter, this one is upper case, again with "-" turned into "#".
			organization.setFirstChar(String.valueOf(PinYin4JUtil.getFirstLetter(organization.getName()).toUpperCase().charAt(0)).replace("-", "#"));
			mOrganizations.add(organization);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
