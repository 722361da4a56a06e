/*
 * Synchronizes an account's contacts from the mail server into local storage through a chain of
 * asynchronous HTTP calls, and reports start, progress, success and failure to a
 * ContactUserManagerListener. login gets a session id and host mail, then either reads the
 * personal contact pages or fetches the list of corporations. For the corporations it works
 * through them in turn: it pulls each one's user pages and then asks for its removed users. Each
 * response handler decides the next request, so the call chain carries control rather than a loop.
 * The handlers share mUsers (current page), mDataCount (nonzero asks for another page),
 * mCompanyCorps with mCompanyIdsindex (next corporation) and startAllSeq.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.commonutil.PinYin4JUtil;
import com.evledex.thinkmail.lib.data.contact.ContactGroupRelationShipBean;
import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactCorp;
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

/**
 * 企业通讯录协议
 */
@SuppressLint("DefaultLocale")
public class ContactUserManager {
	/**
	 * Context used to build request bodies and to open the local stores.
	 */
	private Context mContext;
	/**
	 * Holds only the users parsed from the latest page; it is cleared on each successful page
	 * parse and then written to storage, so it never accumulates across pages.
	 */
	private ArrayList<ContactUserInfo> mUsers = new ArrayList<ContactUserInfo>();
	/**
	 * Corporations from the last corporation-list response, rebuilt by parseCompanyIdJson; the
	 * enterprise sync visits them in list order.
	 */
	private ArrayList<ContactCorp> mCompanyCorps = new ArrayList<ContactCorp>();
	/**
	 * Index of the next corporation in mCompanyCorps to sync. It is advanced right after a
	 * corporation is taken, so once it equals the list size the removal handler reports success.
	 */
	private int mCompanyIdsindex = 0;
	private ContactUserManagerListener mContactInfoUpdateListener;
	/**
	 * Host mail from the login callback, null until login succeeds; it scopes request bodies, corp
	 * rows, stored users and seq queries.
	 */
	private String mHostMail;
	private Account mAccount;
	/**
	 * Size of the last parsed 'var' array. A nonzero value after a user page makes the handler
	 * request another page, and the personal and SuNing cases force it to 0 so they stop after one
	 * page. It is written through the synchronized setter but read directly in the handlers.
	 */
	int mDataCount = 0;
	public static String TAG = "ContactUserManager";

	private synchronized void setDataCount(int dataCount) {
			mDataCount = dataCount;
	}

	/**
	 * Callbacks for the sync: startLoad before login, requestProgress with -1 or the server's
	 * employee_count, then requestSucceed or requestFailed.
	 */
	public interface ContactUserManagerListener {
		public void startLoad();

		public void requestSucceed();

		public void requestFailed();

		public void requestProgress(int progress);
	}

	/**
	 * Only stores the arguments and sends nothing until login is called; the account given here is
	 * used for URLs and storage, while login's argument supplies the credentials.
	 */
	public ContactUserManager(Context context, Account account,
			ContactUserManagerListener contactInfoUpdateListener) {
		mContext = context;
		mAccount = account;
		mContactInfoUpdateListener = contactInfoUpdateListener;
	}

	public void login(Account account) {
		// 联系人登录
		mContactInfoUpdateListener.startLoad();
		Log.e(TAG, "startLoad");
		ContactLoginManager loginmanaer = new ContactLoginManager(
				account.getEmail(), account.getPassword(), mAccount,
				new ContactLoginManager.ContactLoginListrener() {

					@Override
					public void loginSuccess(String sid, String hostMail) {
						// 需要联系人同步
						Log.e(TAG, "loginSuccess");
						// Progress -1 is sent before any count is known; the enterprise path later
						// sends employee_count.
						mContactInfoUpdateListener.requestProgress(-1);
						mHostMail = hostMail;
						// The same flag is read again in parseContactOrganizationJson, so the path
						// chosen here and the parser used later agree only if the flag stays
						// unchanged during the sync.
						if (LibCommon.isContactsPersonal) {
							// 这是个人通讯录
							requestCompanyPersonalCreateOrUpdateData(sid);
						} else {
							// 企业联系人通讯录
							requestCompanyIdData(sid);
						}
					}

					@Override
					public void loginFailed() {
						Log.e(TAG, "loginFailed");
						mContactInfoUpdateListener.requestFailed();
					}
				});
		// Returns at once; the rest of the sync runs from the login callbacks.
		loginmanaer.startLogin();
	}

	/**
	 * Fetches one page of users for corporation cid and stores them. The handler then requests the
	 * next page for the same cid, reports success (SuNing mail type), or moves on to
	 * requestRemoveData for that cid.
	 */
	private void requestCreateOrUpdateData(final String sid, final String cid) {
		String strUrl;
		String strBody;
		try {
			LogUtil.w("AsyncHttpClient", "start");
			AsyncHttpClient aclient = HttpClientManager.getHttpClient();
			// SuNing accounts use a different URL and a body without the corporation id; other
			// accounts also pass respondLevel=1 and the cid.
			if (LibCommon.isSuningAccount(mAccount)) {
				strUrl = ContactServer.getUserCreateOrCUpdateUrlSuNing(mAccount)
						+ "&sid=" + sid;
				strBody = ContactRequestXMLBuilder.suNingbuildUserXml(mContext,
						mHostMail);
			} else {
				strUrl = ContactServer.getUserCreateOrCUpdateUrl(mAccount)
						+ "&sid=" + sid + "&respondLevel=1";
				strBody = ContactRequestXMLBuilder.buildUserXml(mContext,
						mHostMail, cid);
			}
			// The body is sent with a null content type. If building the StringEntity throws
			// UnsupportedEncodingException, the catch only logs it and no listener callback is
			// made.
			aclient.post(null, strUrl, new StringEntity(strBody), null,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
							super.onFailure(statusCode, headers, e, response);
							e.printStackTrace();
							mContactInfoUpdateListener.requestFailed();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							LogUtil.w("AsyncHttpClient", "parseResponse");
							LogUtil.w("AsyncHttpClient", "mDataCount="
									+ mDataCount);
							// employee_count falls back to 0 when the response lacks it, and
							// progress is reported before the page is parsed.
							int employee_count = 0;
							try {
								employee_count = response
										.getInt("employee_count");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							mContactInfoUpdateListener.requestProgress(employee_count);
							// Parsing also stores the page and sets mDataCount, so the branch
							// below sees this page's count.
							if (parseContactOrganizationJson(response, cid)) {
								// Example: a page with 50 users leaves mDataCount at 50, so the
								// same cid is requested again. A page with an empty 'var' array
								// sets it to 0 and ends this corporation's pages.
								if (mDataCount != 0) {
									requestCreateOrUpdateData(sid, cid);
									// The next request is dispatched before the stored struct
									// modify seq is lowered by one, so that request's body is
									// built from the value held before this decrement; each extra
									// page lowers it once more.
									Preferences p = Preferences
											.getPreferences(ThinkMailSDKManager.instance
													.getApplication());
									mAccount.setStructModifySeq(
											mAccount.getStructModifySeq(p) - 1,
											p);
								} else {
									// For the SuNing mail type no removal pass runs, and the whole
									// sync ends after this single page even when more corporations
									// are listed.
									if (LibCommon.isSuNingMailType()) {
										mContactInfoUpdateListener.requestSucceed();
									} else {
										requestRemoveData(sid, cid);
									}
								}
							} else {
								mContactInfoUpdateListener.requestFailed();
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求个人通讯录
	 * */
	private void requestCompanyPersonalCreateOrUpdateData(final String sid) {
		// Uses the same page loop as requestCreateOrUpdateData, but for the personal address book:
		// always the SuNing URL and body, an empty corporation id, and no removal pass. Because
		// the parser forces mDataCount to 0 on the personal path, one successful response ends the
		// sync.
		String strUrl;
		String strBody;
		try {
			LogUtil.w("AsyncHttpClient", "start");
			AsyncHttpClient aclient = HttpClientManager.getHttpClient();
			strUrl = ContactServer.getUserCreateOrCUpdateUrlSuNing(mAccount)
					+ "&sid=" + sid;
			strBody = ContactRequestXMLBuilder.suNingbuildUserXml(mContext,
					mHostMail);
			aclient.post(null, strUrl, new StringEntity(strBody), null,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
							super.onFailure(statusCode, headers, e, response);
							e.printStackTrace();
							mContactInfoUpdateListener.requestFailed();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							LogUtil.w("AsyncHttpClient", "parseResponse");
							LogUtil.w("AsyncHttpClient", "mDataCount="
									+ mDataCount);
							// No count is reported on this path, only -1.
							mContactInfoUpdateListener.requestProgress(-1);
							if (parseContactOrganizationJson(response, "")) {
								if (mDataCount != 0) {
									requestCompanyPersonalCreateOrUpdateData(sid);
									Preferences p = Preferences
											.getPreferences(ThinkMailSDKManager.instance
													.getApplication());
									mAccount.setStructModifySeq(
											mAccount.getStructModifySeq(p) - 1,
											p);
								} else {
									mContactInfoUpdateListener
											.requestSucceed();
								}
							} else {
								mContactInfoUpdateListener.requestFailed();
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Highest contact seq stored locally for the corporation being synced. It is read before that
	 * corporation's first user page and sent in its removal request.
	 */
	long startAllSeq = 0;

	/**
	 * Asks which users of corporation cid were removed since startAllSeq and deletes them locally.
	 * It then starts the next corporation from mCompanyCorps, or reports success when none are
	 * left.
	 */
	private void requestRemoveData(final String sid, final String cid) {
		try {
			LogUtil.w("AsyncHttpClient", "start");
			// This uses a fresh client rather than HttpClientManager's, so headers added to the
			// shared client are not sent here.
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(null, ContactServer.getUserRemoveExternalUrl(mAccount)
					+ "&sid=" + sid,
					new StringEntity(ContactRequestXMLBuilder.buildRemoveUserXml(
							startAllSeq, cid)), null,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The raw body is decoded with the platform default charset before
							// JSON parsing.
							if (parseRemoveUserJson(new String(responseBody))) {
								// Example: with three corporations, requestCompanyIdData took
								// index 0 and left the index at 1. The removal passes for the
								// first two take indexes 1 and 2 here, and after the third the
								// index equals 3, so success is reported.
								if (mCompanyIdsindex < mCompanyCorps.size()) {
									String cpid = mCompanyCorps
											.get(mCompanyIdsindex).getId();
									mCompanyIdsindex++;
									// The seq is read before that corporation's user pages are
									// stored, so it marks where its removal check starts.
									startAllSeq = AddressManager.getInstance(
											mContext).queryMaxContactSeq(
											mHostMail, cpid);
									requestCreateOrUpdateData(sid, cpid);
								} else {
									mContactInfoUpdateListener.requestSucceed();
								}
							} else {
								mContactInfoUpdateListener.requestFailed();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							mContactInfoUpdateListener.requestFailed();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the list of corporations the user belongs to, stores the new ones, and starts the
	 * per-corporation sync with the first.
	 */
	private void requestCompanyIdData(final String sid) {
		try {
			LogUtil.w("AsyncHttpClient", "start");
			AsyncHttpClient aclient = HttpClientManager.getHttpClient();
			String strBody = "";
			// The current time in milliseconds is sent as cguid, so each call carries a distinct
			// value in its URL.
			long curtime = System.currentTimeMillis();
			String strUrl = ContactServer.getUserCompanyIdUrl(mAccount)
					+ "&sid=" + sid + "&cguid=" + String.valueOf(curtime);
			// addHeader sets the header on the shared client, so it is also sent with later
			// requests made through that client.
			aclient.addHeader("Accept", "text/javascript");
			aclient.post(null, strUrl, new StringEntity(strBody),
					"application/xml; charset=utf-8",
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
							super.onFailure(statusCode, headers, e, response);
							e.printStackTrace();
							mContactInfoUpdateListener.requestFailed();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e("AsyncHttpClient", "[response]"
									+ response);
							if (parseCompanyIdJson(response)) {
								// The first corp is taken here. Each later one is taken in
								// requestRemoveData after the previous corp's removal pass. With
								// no corps, the sync is reported as finished.
								mCompanyIdsindex = 0;
								if (mCompanyCorps.size() > 0) {
									String cid = mCompanyCorps.get(
											mCompanyIdsindex).getId();
									mCompanyIdsindex++;
									startAllSeq = AddressManager.getInstance(
											mContext).queryMaxContactSeq(
											mHostMail, cid);
									requestCreateOrUpdateData(sid, cid);
								} else {
									mContactInfoUpdateListener.requestSucceed();
								}
							} else {
								mContactInfoUpdateListener.requestFailed();
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the string's bytes in the platform default charset to outputFile, creating the file
	 * if missing, and returns the File. On any failure the error is only logged and the File is
	 * still returned, or null if the failure came before it was made.
	 */
	public static File getFileFromBytes(String b, String outputFile) {
		BufferedOutputStream stream = null;
		File file = null;
		try {
			byte[] bytes = b.getBytes();
			file = new File(outputFile);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * Returns true only for a JSON object whose code is s_ok, ignoring case and surrounding
	 * spaces. Then the id of each 'var' entry is collected and those users are deleted through
	 * AddressManager; mDataCount is also overwritten with the number of removed ids.
	 */
	private boolean parseRemoveUserJson(String response) {
		boolean respondSuccess = false;
		if (TextUtils.isEmpty(response)) {
			return respondSuccess;
		}

		try {
			JSONTokener jsonParser = new JSONTokener(response);
			Object value = jsonParser.nextValue();
			if (value instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) value;
				String respondCode = jsonObject.getString("code");
				if ((!TextUtils.isEmpty(respondCode))
						&& respondCode.toLowerCase().trim().equals("s_ok")) {
					respondSuccess = true;
					ArrayList<String> mRemoveUserId = new ArrayList<String>();
					JSONArray jsonArray = jsonObject.getJSONArray("var");
					if (jsonArray != null) {
						setDataCount(jsonArray.length());
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonUser = jsonArray.getJSONObject(i);
							String id = jsonUser.getString("id");
							mRemoveUserId.add(id);
						}
					}
					LogUtil.w("AsyncHttpClient", "mRemove count ="
							+ mRemoveUserId.size());
					// clearUser is called even when the list is empty; ids are passed in response
					// order.
					removeUserfromDb(mRemoveUserId);
				}
			}
		} catch (JSONException e) {
			// A JSONException after some ids were read returns false and skips the deletion, since
			// the deletion comes last.
			e.printStackTrace();
			respondSuccess = false;
		}
		return respondSuccess;

	}

	/*
	 * 解析用户列表返回的json
	 */
	private boolean parseContactOrganizationJson(JSONObject response,
			String startCid) {
		// Returns true when code is s_ok; it then replaces mUsers with this page, sets mDataCount
		// and writes the page to storage. A malformed user entry throws and returns false, leaving
		// mUsers partly filled and unsaved.
		boolean respondSuccess = false;
		if (response == null) {
			return respondSuccess;
		}

		try {
			JSONObject jsonObject = response;

			String respondCode = jsonObject.getString("code");
			if ((!TextUtils.isEmpty(respondCode))
					&& respondCode.toLowerCase().trim().equals("s_ok")) {
				respondSuccess = true;
				mUsers.clear();
				JSONArray jsonArray = jsonObject.getJSONArray("var");
				if (jsonArray != null) {
					setDataCount(jsonArray.length());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonUser = jsonArray.getJSONObject(i);
						// 个人通讯录与企业通讯录解析
						if (LibCommon.isContactsPersonal) {
							parseCompanyPersonalContactUserfromJsonObject(jsonUser);
						} else {
							parseContactUserfromJsonObject(jsonUser, startCid);
						}
					}
					// Personal and SuNing syncs are one page long, so the count is forced to 0
					// after parsing; otherwise the array length decides whether the caller asks
					// for another page.
					if (LibCommon.isContactsPersonal || LibCommon.isSuNingMailType()) {
						// 单次同步数据
						setDataCount(0);
					}
				} else {
					setDataCount(0);
				}
				// Storage follows the same flag as parsing: personal pages go to
				// PersonalContactDBManager and the rest to AddressManager.insertUser.
				if (LibCommon.isContactsPersonal) {
					savePersonalDataToDb();
				} else {
					saveDataToDb();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			respondSuccess = false;
		}
		return respondSuccess;
	}

	/**
	 * Rebuilds mCompanyCorps from the corporation-list response. The list is cleared first, so a
	 * null response leaves it empty. Each corp is stamped with the host mail, a struct modify seq
	 * of 0 and current-corp flag "0", and the new ones are saved.
	 */
	private boolean parseCompanyIdJson(JSONObject response) {
		boolean respondSuccess = false;
		mCompanyCorps.clear();
		if (response == null) {
			return respondSuccess;
		}

		try {
			JSONObject jsonObject = response;
			String respondCode = jsonObject.getString("code");
			if ((!TextUtils.isEmpty(respondCode))
					&& respondCode.toLowerCase().trim().equals("s_ok")) {
				respondSuccess = true;
				JSONArray jsonArray = jsonObject.getJSONArray("var");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						ContactCorp crop = new ContactCorp();
						JSONObject jsonUser = jsonArray.getJSONObject(i);
						String corpId = jsonUser.getString("corpId");
						String corpName = jsonUser.getString("corpName");
						crop.setId(corpId);
						crop.setName(corpName);
						crop.setStruct_modify_seq(0L);
						crop.setHostMail(mHostMail);
						crop.setCurrentCorp("0");
						mCompanyCorps.add(crop);
					}
				}
				// Corps already stored for this host mail are skipped by saveCorpDataToDb, so
				// repeated syncs add only new ones.
				if (mCompanyCorps.size() > 0) {
					saveCorpDataToDb();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			respondSuccess = false;
		}
		return respondSuccess;

	}

	/**
	 * Inserts in one batch only the corps that isCorpExist reports missing for mHostMail; existing
	 * rows are not updated.
	 */
	private void saveCorpDataToDb() {
		ArrayList<ContactCorp> corps = new ArrayList<ContactCorp>();
		CorpContactDBManager corpmanager = new CorpContactDBManager(mContext,
				mAccount);
		for (int i = 0; i < mCompanyCorps.size(); i++) {
			if (!corpmanager.isCorpExist(mCompanyCorps.get(i), mHostMail)) {
				corps.add(mCompanyCorps.get(i));
			}
		}
		if (corps.size() > 0) {
			corpmanager.insertCorp(corps);
		}
		corps.clear();
	}
	
	/**
	 * 个人通讯录保存数据
	 * */
	private void savePersonalDataToDb() {
		// Converts each user in mUsers, inserts the contacts whose id is not yet stored for the
		// account email, and adds one group relation per group id not already present. Any
		// exception is only logged; a failure inside the loop leaves nothing from this page
		// inserted, because the inserts run after it.
		try {
			PersonalContactDBManager pdcm = new PersonalContactDBManager(
					mContext, mAccount);
			ArrayList<ContactInfoBean> addcontactInfoArray = new ArrayList<ContactInfoBean>();
			ArrayList<ContactGroupRelationShipBean> contactGroupRelationShipInfoArray = new ArrayList<ContactGroupRelationShipBean>();

			for (int i = 0; i < mUsers.size(); i++) {
				ContactUserInfo cu = mUsers.get(i);
				ContactInfoBean cib = putCUItoCIB(cu);
				// Contacts already present are left as they are; changed server fields are not
				// written for them.
				if (null == pdcm.getContact(cib.getSd(), mAccount.getEmail())) {
					addcontactInfoArray.add(cib);
				}

				ContactGroupRelationShipBean cgrsb = new ContactGroupRelationShipBean();
				// Brackets are stripped from the group list. For example "[12,34]" becomes
				// "12,34", and "[]" becomes empty, which is then stored as group "-1".
				cgrsb.setGroupId(cu.getDept_id().replace("[", "")
						.replace("]", ""));
				if (TextUtils.isEmpty(cgrsb.getGroupId())) {
					cgrsb.setGroupId("-1");
				}
				cgrsb.setUserId(cu.getId());
				if (cgrsb.getGroupId() != null
						&& !cgrsb.getGroupId().equals("[]")) {
					// Example: "12,34" splits into two relations, (12, id) and (34, id), each
					// checked separately; a single id such as "12" or "-1" keeps the one bean
					// built above.
					String[] gilist = (cgrsb.getGroupId()).split(",");
					if (gilist.length > 1) {
						for (int k = 0; k < gilist.length; k++) {
							ContactGroupRelationShipBean temp = new ContactGroupRelationShipBean();
							temp.setGroupId(gilist[k]);
							temp.setUserId(cu.getId());
							if (!pdcm.isRaletionExist(temp, mHostMail)) {
								contactGroupRelationShipInfoArray.add(temp);
							}
						}

					} else {
						if (!pdcm.isRaletionExist(cgrsb, mHostMail)) {
							contactGroupRelationShipInfoArray.add(cgrsb);
						}
					}

				}

			}

			// Both inserts are batched and skipped when empty.
			if (addcontactInfoArray.size() > 0) {
				pdcm.insert(addcontactInfoArray);
			}
			if (contactGroupRelationShipInfoArray.size() > 0) {
				pdcm.insertGroupRelationShip(contactGroupRelationShipInfoArray);
			}
			addcontactInfoArray.clear();
			contactGroupRelationShipInfoArray.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the current page through the AddressManager obtained from the application context,
	 * not mContext.
	 */
	private void saveDataToDb() {
		AddressManager addressManager = AddressManager
				.getInstance(ThinkMailSDKManager.instance.getApplication());
		addressManager.insertUser(mUsers);
	}

	private void removeUserfromDb(ArrayList<String> ids) {
		AddressManager addressManager = AddressManager
				.getInstance(ThinkMailSDKManager.instance.getApplication());
		addressManager.clearUser(ids);
	}

	/** 解析结构数据 */
	public void parseContactUserfromJsonObject(JSONObject jsonObject,
			String startCid) throws JSONException {
		// Builds one enterprise user from a response entry and appends it to mUsers with startCid
		// as its company id. SuNing entries use snake_case keys and an email array of which only
		// the first is kept, and their full pinyin is computed from the first name. Other entries
		// supply nameFullChar, position, dept_id and modify_seq directly. A missing required key
		// throws JSONException, which fails the whole page.
		ContactUserInfo user = new ContactUserInfo("");
		user.setId(jsonObject.getString("id"));
		user.setUin(jsonObject.getString("uin"));
		if (!jsonObject.isNull("sort_seq")) {
			user.setSort_seq(jsonObject.getLong("sort_seq"));
		}
		String firstName;
		String secondName;
		String nameFullChar;
		if (LibCommon.isSuNingMailType()) {
			firstName = jsonObject.getString("first_name");
			secondName = jsonObject.getString("second_name");
			nameFullChar = PinYin4JUtil.getPinYin(firstName);

			// 目前只存储1个emial
			JSONArray jarray = jsonObject.getJSONArray("email");
			if (jarray.length() > 0) {
				user.setEmail((String) jarray.get(0));
			}
			user.setImagePath(jsonObject.getString("image_path"));
			user.setModify_time(jsonObject.getString("last_contact_time"));
		} else {
			firstName = jsonObject.getString("firstName");
			secondName = jsonObject.getString("secondName");
			nameFullChar = jsonObject.getString("nameFullChar");
			user.setEmail(jsonObject.getString("email"));
			user.setImagePath(jsonObject.getString("imagePath"));
			user.setPosition(jsonObject.getString("position"));
			user.setDept_id(jsonObject.getString("dept_id"));
			user.setModify_seq(jsonObject.getLong("modify_seq"));
		}
		user.setFirstName(firstName);
		user.setNameFirstChar(PinYin4JUtil.getNameFirstLetter(firstName));
		user.setNameFullChar(nameFullChar);
		user.setSecondName(secondName);
		String homePhone = null;
		String shortPhone = null;
		String mobilePhone = null;
		user.setCompanyId(startCid);
		// Phones are optional: telephone is read only if the key exists, bak_str_01 only if it is
		// not null, and the mobile only from the first mobile_number_desc entry.
		if (jsonObject.has("telephone")) {
			homePhone = jsonObject.getString("telephone");
		}
		if (!jsonObject.isNull("bak_str_01")) {
			shortPhone = jsonObject.getString("bak_str_01");
		}
		if (jsonObject.has("mobile_number_desc")) {
			JSONArray modiles = jsonObject.getJSONArray("mobile_number_desc");
			if (modiles.length() > 0) {
				JSONObject data0 = modiles.getJSONObject(0);
				if (data0.has("mobile_number")) {
					String modile = data0.getString("mobile_number");
					if (!TextUtils.isEmpty(modile)) {
						mobilePhone = modile;
					}
				}
			}
		}

		if (TextUtils.isEmpty(homePhone)) {
			homePhone = "";
		}
		if (TextUtils.isEmpty(shortPhone)) {
			shortPhone = "";
		}
		if (TextUtils.isEmpty(mobilePhone)) {
			mobilePhone = "";
		}
		// The three numbers are packed into one string, for example
		// "homePhone:;shortPhone:801;mobilePhone:555"; putCUItoCIB relies on the mobilePhone part
		// coming last.
		user.setTelephone("homePhone:" + homePhone + ";" + "shortPhone:"
				+ shortPhone + ";" + "mobilePhone:" + mobilePhone);

		user.setHostMail(mHostMail);

		// firstChar is the first letter of nameFirstChar; an empty or null value throws inside the
		// try and falls back to "#".
		try {
			user.setFirstChar(String.valueOf(user.getNameFirstChar().charAt(0)));
		} catch (Exception e) {
			user.setFirstChar("#");
		}

		mUsers.add(user);
	}

	/**
	 * Builds one personal-address-book user and appends it to mUsers. uin goes to rm_userid
	 * instead of uin, and group_id is stored as dept_id so savePersonalDataToDb can split it into
	 * group relations. When called from parseContactOrganizationJson the flag is set, so the first
	 * branch is taken; the other branch reads enterprise-style keys, including a nested status
	 * object.
	 */
	public void parseCompanyPersonalContactUserfromJsonObject(
			JSONObject jsonObject) throws JSONException {
		ContactUserInfo user = new ContactUserInfo("");
		user.setId(jsonObject.getString("id"));
		user.setRm_userid(jsonObject.getString("uin"));
		if (!jsonObject.isNull("sort_seq")) {
			user.setSort_seq(jsonObject.getLong("sort_seq"));
		}
		String firstName, secondName, nameFullChar;
		if (LibCommon.isContactsPersonal) {
			firstName = jsonObject.getString("first_name");
			secondName = jsonObject.getString("second_name");
			nameFullChar = jsonObject.getString("name_full_char");
			// 目前只存储1个emial
			JSONArray jarray = jsonObject.getJSONArray("email");
			if (jarray.length() > 0) {
				user.setEmail((String) jarray.get(0));
			}
			user.setDept_id(jsonObject.getString("group_id"));
			user.setImagePath(jsonObject.getString("image_path"));
			user.setModify_time(jsonObject.getString("last_contact_time")); // 后台返回最后联系人时间
		} else {
			firstName = jsonObject.getString("firstName");
			secondName = jsonObject.getString("secondName");
			nameFullChar = PinYin4JUtil.getPinYin(firstName);
			user.setEmail(jsonObject.getString("email"));
			user.setImagePath(jsonObject.getString("imagePath"));
			JSONObject status = jsonObject.getJSONObject("status");
			user.setStatus_mail(status.getString("mail"));
			user.setStatus_disk(status.getString("disk"));
			user.setPosition(jsonObject.getString("position"));
			user.setDept_id(jsonObject.getString("dept_id"));
			user.setModify_seq(jsonObject.getLong("modify_seq"));
			user.setCreate_time(jsonObject.getString("create_time"));
			user.setModify_time(jsonObject.getString("modify_time"));
		}

		user.setFirstName(firstName);
		user.setNameFirstChar(PinYin4JUtil.getNameFirstLetter(firstName));
		user.setNameFullChar(nameFullChar);
		user.setSecondName(secondName);
		String homePhone = null;
		String shortPhone = null;
		String mobilePhone = null;
		if (jsonObject.has("telephone")) {
			homePhone = jsonObject.getString("telephone");
		}
		if (!jsonObject.isNull("bak_str_01")) {
			shortPhone = jsonObject.getString("bak_str_01");
		}
		if (jsonObject.has("mobile_number_desc")) {
			JSONArray modiles = jsonObject.getJSONArray("mobile_number_desc");
			if (modiles.length() > 0) {
				JSONObject data0 = modiles.getJSONObject(0);
				if (data0.has("mobile_number")) {
					String modile = data0.getString("mobile_number");
					if (!TextUtils.isEmpty(modile)) {
						mobilePhone = modile;
					}
				}
			}
		}

		if (TextUtils.isEmpty(homePhone)) {
			homePhone = "";
		}
		if (TextUtils.isEmpty(shortPhone)) {
			shortPhone = "";
		}
		if (TextUtils.isEmpty(mobilePhone)) {
			mobilePhone = "";
		}
		user.setTelephone("homePhone:" + homePhone + ";" + "shortPhone:"
				+ shortPhone + ";" + "mobilePhone:" + mobilePhone);

		user.setHostMail(mHostMail);

		try {
			user.setFirstChar(String.valueOf(user.getNameFirstChar().charAt(0)));
		} catch (Exception e) {
			user.setFirstChar("#");
		}

		mUsers.add(user);
	}

	/**
	 * Maps a parsed user to the personal-contact bean: id to Sd, plus the name fields, email,
	 * first char and times. Only the mobile number is taken from the packed telephone string.
	 */
	public ContactInfoBean putCUItoCIB(ContactUserInfo cui) {
		ContactInfoBean cib = new ContactInfoBean();
		cib.setSd(cui.getId());
		cib.setC(cui.getFirstName());
		cib.setD3(cui.getNameFirstChar());
		cib.setY(cui.getEmail());
		cib.setB3(cui.getFirstChar());
		cib.setD2(cui.getNameFullChar());
		String alltel = cui.getTelephone();
		// Takes everything after the last "mobilePhone:" marker: for
		// "homePhone:1;shortPhone:2;mobilePhone:3" that is "3", and an empty mobile gives an empty
		// string.
		cib.setP(alltel.substring(alltel.lastIndexOf("mobilePhone:") + "mobilePhone:".length()));
		cib.setCte(cui.getCreate_time());
		cib.setMte(cui.getModify_time());
		// The modify seq is stored as text. The personal parser branch does not set it, so the
		// bean gets whatever value ContactUserInfo holds by default.
		cib.setB2("" + cui.getModify_seq());
		return cib;
	}
}
