/*
 * Manages two network disks behind one interface, the one whose names carry "139" and the one
 * named Thinkdrive (TDV): it logs in to get a session id (sid), then fetches the root folder,
 * lists or searches files, saves a mail attachment, asks for a download URL or creates a share
 * link. Each init method picks or creates the per-account NetDiskCache and makes it current, so
 * init must run before any other call, because those calls read the current cache. Every operation
 * first goes through get139Sid or getThinkdriveSid, which either returns the cached sid or logs in
 * and stores a new one. The operation then sends its request with that sid appended to the URL.
 * When a reply reports a failure, check139Sid or checkThinkdriveSid may clear the cached sid, so
 * the next call logs in again. Listing and search loop over pages, calling a page loader that
 * returns each page directly, and report the whole result once.
 */
package com.evledex.thinkmail.lib.netdisk.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.evledex.common.http.asynchttp.AsyncHttpUtil;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleHttpRequestListener;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleJsonRequestListener;
import cn.evledex.library.base.threadpool.manager.ThreadTaskObject;

import com.google.gson.Gson;
import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetDownloadUrlListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetFileListListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetOutLinkListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetRootFileIdListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IInitListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.interfaces.ISaveAttachToNetDiskListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.ISidCheckListener;
import com.evledex.thinkmail.lib.netdisk.request.AddChainReq;
import com.evledex.thinkmail.lib.netdisk.request.AttachUploadReq;
import com.evledex.thinkmail.lib.netdisk.request.DownloadReq;
import com.evledex.thinkmail.lib.netdisk.request.GetUserDiskFileListReq;
import com.evledex.thinkmail.lib.netdisk.request.UserLoginReq;
import com.evledex.thinkmail.lib.netdisk.response.AddChainRsp;
import com.evledex.thinkmail.lib.netdisk.response.AttachUploadRsp;
import com.evledex.thinkmail.lib.netdisk.response.DownloadRsp;
import com.evledex.thinkmail.lib.netdisk.response.Get139OutLinkRsp;
import com.evledex.thinkmail.lib.netdisk.response.GetDownloadUrlRsp;
import com.evledex.thinkmail.lib.netdisk.response.GetUserDiskFileListRsp;
import com.evledex.thinkmail.lib.netdisk.response.NetDiskInitRsp;
import com.evledex.thinkmail.lib.netdisk.response.SaveAttachRsp;
import com.evledex.thinkmail.lib.netdisk.response.UserLoginRsp;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskCache;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.lib.util.Md5Coder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 网盘管理器
 * 
 */
public class NetDiskManager implements INetDiskManager {
	/**
	 * Sent unchanged as comeFrom in the Thinkdrive login, attachment upload and add-chain
	 * requests.
	 */
	public static final int COMEFROM = 21;
	/**
	 * Page size for every list and search loop. A page holding exactly this many items makes the
	 * loop ask for the next page, so it also decides when paging stops.
	 */
	private static final int PAGE_SIZE = 10;
	
	// 1、139邮箱虚拟网盘
	private static final String API_URL_139_INIT = "http://smsrebuild1.mail.10086.cn/file/disk?func=disk:init";
	/**
	 * Each 139 address is first passed through resolveAddressUrl together with the saved server
	 * preference. Every 139 call except login then gets "&sid=" and the session id appended.
	 */
	private static final String API_URL_139_USER_LOGIN = "http://mail.10086.cn/Login/VirtualDiskLogin.ashx";
	private static final String API_URL_139_FILE_LIST_PAGE = "http://smsrebuild1.mail.10086.cn/file/disk?func=disk:fileListPage";
	private static final String API_URL_139_SEARCH = "http://smsrebuild1.mail.10086.cn/file/disk?func=disk:search";
	private static final String API_URL_139_SAVE_MAIL_ATTACHMENT = "http://smsrebuild1.mail.10086.cn/file/disk?func=disk:attachUpload";
	private static final String API_URL_139_GET_DOWNLOAD_URL = "http://smsrebuild1.mail.10086.cn/file/disk?func=disk:download";
	private static final String API_URL_139_GET_OUT_LINK = "http://smsrebuild1.mail.10086.cn/file/disk?func=disk:getOutLink";
	
	// 2、TDV网盘
	private static final String API_URL_TDV_USERDISK_LIST = "/service/disk/search.do?func=disk:search";
	/**
	 * These TDV paths are relative. getFullUrl joins each one to the account's service address,
	 * and the search path also serves the root-id lookup.
	 */
	private static final String API_URL_TDV_ATTACH_UPLOAD = "/service/common/file.do?func=common:attachUpload";
	private static final String API_URL_TDV_FILE_DOWNLOAD = "/service/common/file.do?func=common:download";
	private static final String API_URL_TDV_GET_OUT_LINK = "/service/share/fileshare.do?func=share:addChain";
	
	/**
	 * 139网盘服务器设置: 设置后替换以上 139 地址的协议和主机部分, 如 http://127.0.0.1:8080
	 */
	public static final String NETDISK_139_SERVER_KEY = "netdisk139_server";
	/**
	 * Name of the private SharedPreferences file that holds NETDISK_139_SERVER_KEY; the key reads
	 * as null when it was never set.
	 */
	public static final String SETTINGS = "netdisk";

	/**
	 * TDV网盘登录接口路径
	 */
	public static final String URL_USERLOGIN = "/userlogin.do";
	/**
	 * TDV网盘相关url
	 */
	public static final String URL_SUB_PATH = "/drive";

	/**
	 * Built once at class load from the external storage directory and the app name, so both paths
	 * end with "/" and are ready for appending a file name.
	 */
	public static final String NETDISK_HOME = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
			.append("/").append(AppTypeManager.getAppName()).append("/netdisk/").toString();

	/**
	 * 下载保存路径
	 */
	public static final String NETDISK_DOWNLOAD = new StringBuilder(NETDISK_HOME).append("download/").toString();

	/**
	 * One cache per account name. Switching back to an account that was used before reuses its
	 * sid, rmKey and root id, as long as its password and address are unchanged.
	 */
	private Map<String, NetDiskCache> netDiskCache139Map = new HashMap<String, NetDiskCache>();
	private Map<String, NetDiskCache> netDiskCacheThinkdriveMap = new HashMap<String, NetDiskCache>();
	
	/**
	 * The caches picked by the last init call. Every other method reads these fields, so they
	 * decide which account a call acts for.
	 */
	private NetDiskCache netDiskCache139 = null;
	private NetDiskCache netDiskCacheThinkdrive = null;

	/**
	 * 初始化139网盘
	 */
	@Override
	public void init139NetDisk(final Context context, String account,
			String password, final IInitListener listener) {
		// A new cache starts with the given password, so the comparison below keeps its null sid,
		// and the login happens because the sid is null.
		netDiskCache139 = netDiskCache139Map.get(account);
		if (netDiskCache139 == null) {
			netDiskCache139 = new NetDiskCache();
			netDiskCache139.setAccount(account);
			netDiskCache139.setPassword(password);
			netDiskCache139Map.put(account, netDiskCache139);
		}
		// A changed password drops the sid so that the next step logs in again. A null password
		// always takes this branch, so with a null password every init logs in again.
		if (password == null || !password.equals(netDiskCache139.getPassword())) {
			netDiskCache139.setPassword(password);
			netDiskCache139.setSid(null);
		}

		// The callback captures this local rather than the field, so the sid lands in this
		// account's cache even if another init switches the current cache first.
		final NetDiskCache cache139 = netDiskCache139;
		// With no sid yet, the listener only hears back after the asynchronous login finishes;
		// otherwise it is called straight away.
		if(netDiskCache139.getSid() == null){
			get139Sid(context, new ISidCheckListener() {
				@Override
				public void checkCallback(String sid, String rmKey) {
					// get139Sid passes null when the login failed or the reply had no ssoid, so
					// both cases report false.
					if(sid != null){
						//将sid写入缓存
						cache139.setSid(sid);
						//sid验证成功回调
						if (listener != null) {
							listener.onCallbackResult(true, null, null);
						}
					} else {
						//sid验证失败回调
						if (listener != null) {
							listener.onCallbackResult(false, null, null);
						}
					}
				}
			});
		} else {
			//已有sid，直接sid验证成功回调
			if (listener != null) {
				// The cached sid is taken as valid without checking with the server; a stale one
				// is only found when a later request fails.
				listener.onCallbackResult(true, null, null);
			}
		}
		
	}

	/**
	 * 初始化thinkdrive网盘
	 */
	@Override
	public void initThinkdriveNetDisk(final Context context, String serviceAddress,
			String account, String password, final IInitListener listener) {
		// Mirrors init139NetDisk, but the cache also remembers the service address, because every
		// TDV URL is built from it.
		netDiskCacheThinkdrive = netDiskCacheThinkdriveMap.get(account);
		if (netDiskCacheThinkdrive == null) {
			netDiskCacheThinkdrive = new NetDiskCache();
			netDiskCacheThinkdrive.setAccount(account);
			netDiskCacheThinkdrive.setPassword(password);
			netDiskCacheThinkdrive.setServiceAddress(serviceAddress);
			netDiskCacheThinkdriveMap.put(account, netDiskCacheThinkdrive);
		}
		// A changed password clears only the sid and keeps the root id, since the server is still
		// the same.
		if (password == null || !password.equals(netDiskCacheThinkdrive.getPassword())) {
			netDiskCacheThinkdrive.setPassword(password);
			netDiskCacheThinkdrive.setSid(null);
		}
		// TextUtils.equals treats two nulls as equal. A new address clears both the sid and the
		// root id, because the root id read from the old server does not hold on the new one.
		if (!TextUtils.equals(serviceAddress, netDiskCacheThinkdrive.getServiceAddress())) {
			netDiskCacheThinkdrive.setServiceAddress(serviceAddress);
			netDiskCacheThinkdrive.setSid(null);
			netDiskCacheThinkdrive.setRootFileId(null);
		}
		
		// Captured for the same reason as cache139 in init139NetDisk: the result must land in this
		// account's cache.
		final NetDiskCache cacheThinkdrive = netDiskCacheThinkdrive;
		if(netDiskCacheThinkdrive.getSid() == null){
			getThinkdriveSid(context, new ISidCheckListener() {
				@Override
				public void checkCallback(String sid, String rmKey) {
					if(sid != null){
						//将sid写入缓存
						cacheThinkdrive.setSid(sid);
						// The rmKey comes with the TDV login and is later sent as the RMKEY header
						// on list and upload requests.
						cacheThinkdrive.setRmKey(rmKey);
						//sid验证成功回调
						if (listener != null) {
							listener.onCallbackResult(true, null, null);
						}
					} else {
						//sid验证失败回调
						if (listener != null) {
							listener.onCallbackResult(false, null, null);
						}
					}
				}
			});
		} else {
			//已有sid，直接sid验证成功回调
			if (listener != null) {
				listener.onCallbackResult(true, null, null);
			}
		}
	}
	
	/**
	 * 139网盘重新登录
	 */
	@Override
	public void check139Sid(String errCode, String errSummary){
		// errCode is ignored. The sid is cleared only when the summary matches this exact server
		// text, so other failures keep the cached sid.
		if("服务端校验不通过".equals(errSummary)) {
			netDiskCache139.setSid(null);
		}
	}
	
	/**
	 * Thinkdrive网盘重新登录
	 */
	@Override
	public boolean checkThinkdriveSid(String errCode, String errDesc){
		// Returns false, after clearing the sid, only for SESSION_TIMEOUT. Callers read true as
		// "the sid still holds, so report a plain error".
		if("SESSION_TIMEOUT".equals(errCode)) {
			netDiskCacheThinkdrive.setSid(null);
			return false;
		}
		return true;
	}
	
	/**
	 * 异步获取139的sid
	 */
	@Override
	public void get139Sid(Context context, final ISidCheckListener sidCheckListener) {
		// Any exception thrown here is only written to the log, and the listener is then never
		// called.
		try {
			// The response handlers write to this captured cache, not to the field, which a later
			// init may have switched to another account.
			final NetDiskCache cache139 = netDiskCache139;
			//如果Sid为空，则尝试重新获取登录邮箱获取sid
			if (netDiskCache139.getSid() == null && !netDiskCache139.isGettingSid()) {
				// The login address comes from the server preference, and with no preference set
				// it resolves the built-in address.
				String apiUrl = UMCAndMiddleWareLoginUtils.resolveAddressUrl(
							context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(NETDISK_139_SERVER_KEY, null), API_URL_139_USER_LOGIN);
				// Account and password go through escapeXml, so characters such as < or & in a
				// password cannot break the XML body.
				String req = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf8\"?><request>")
					.append("<cmd>login</cmd>")
					.append("<clientType>login</clientType>")
					.append("<userName>").append(escapeXml(netDiskCache139.getAccount())).append("</userName>")
					.append("<password>").append(escapeXml(netDiskCache139.getPassword())).append("</password>")
					.append("</request>").toString();
				
				// The body is sent as raw XML text, and the reply is parsed by hand below rather
				// than through Gson.
				AsyncHttpUtil.simplePostRequest(context, apiUrl, req, new ISimpleHttpRequestListener() {
						
						@Override
						public void onStart() {
						}
						
						@Override
						public void onFailed(int errorCode, String strMsg) {
							// The getting-sid flag is cleared on both outcomes, so a failed login
							// does not block later attempts.
							cache139.setGettingSid(false);
							if (sidCheckListener != null) {
								sidCheckListener.checkCallback(null, null);
							}
						}
						
						@Override
						public void onSuccess(String responseInfo) {
							cache139.setGettingSid(false);
							if (responseInfo != null) {
								// Worked example: for "<r><ssoid>abc</ssoid></r>", the open tag
								// sits at 3, so the start is 10 and the end 13, giving the sid
								// "abc". When the tag is missing, indexOf gives -1, so the start
								// becomes 6.
								int startdIndex = responseInfo.indexOf("<ssoid>");
								int endIndex =  responseInfo.indexOf("</ssoid>");
								startdIndex = startdIndex + "<ssoid>".length();
								// Keeps a missing tag from being taken as a sid. With no </ssoid>,
								// endIndex is -1, which is below any start, so the cached sid
								// stays as it was.
								if (startdIndex > 0 && startdIndex < endIndex) {
									String sid = responseInfo.substring(startdIndex, endIndex);
									cache139.setSid(sid);
								}
							}
							
							// This reports whatever the cache now holds, which is the new sid, or
							// else the earlier value, which is null after a password change or
							// check139Sid.
							if (sidCheckListener != null) {
								sidCheckListener.checkCallback(cache139.getSid(), null);
							}
						}
					});
				
			} else {
				// Reached when a sid is cached, or when a login is already marked in progress. In
				// that second case the caller gets the current sid at once, which may be null.
				if (sidCheckListener != null) {
					sidCheckListener.checkCallback(netDiskCache139.getSid(), null);
				}
			}
		} catch (Exception e) {
			// 写入错误日志
			EvtLogUtil.writeExceptionToFile(e, "NetDiskManager");
		} 
	}
	
	/**
	 * 异步获取thinkdrive的sid
	 */
	@Override
	public void getThinkdriveSid(Context context, final ISidCheckListener sidCheckListener) {
		
		//如果Sid为空，则尝试重新获取登录邮箱获取sid
		if (netDiskCacheThinkdrive.getSid() == null && !netDiskCacheThinkdrive.isGettingSid()) {
			// Worked example: for the account "x@y" the domain is "y". With no '@', or an '@' in
			// the first position, the domain stays empty.
			String tempDomain = "";
			if(netDiskCacheThinkdrive.getAccount() != null){
				int mailAtPos = netDiskCacheThinkdrive.getAccount().indexOf("@");
				if(mailAtPos > 0){
					tempDomain = netDiskCacheThinkdrive.getAccount().substring(mailAtPos+1);
				}
			}

			UserLoginReq req = new UserLoginReq();
			req.setUserId(netDiskCacheThinkdrive.getAccount());
			req.setDomain(tempDomain);
			// The password is sent only as its MD5 digest. userId, domain and comeFrom are sent
			// both in the JSON body and in the query string built below.
			req.setPassword(Md5Coder.md5(netDiskCacheThinkdrive.getPassword()));
			req.setComeFrom(String.valueOf(COMEFROM));
			req.setReturnType("json");
			
			// Built from the account's service address, so this needs initThinkdriveNetDisk to
			// have stored that address.
			String urlPath = getFullUrl(netDiskCacheThinkdrive.getServiceAddress(), URL_USERLOGIN);
			urlPath += "?returnType=json";
			urlPath += "&userId="+netDiskCacheThinkdrive.getAccount();
			urlPath += "&domain="+tempDomain;
			urlPath += "&comeFrom=" + COMEFROM;
			
			// This overload sends no extra headers, since there is no rmKey before login.
			AsyncHttpUtil.simpleJsonRequest(context, urlPath, req, UserLoginRsp.class,
				new ISimpleJsonRequestListener<UserLoginRsp>() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onFailed(int errorCode, String strMsg) {
						// These handlers use the netDiskCacheThinkdrive field as it stands when
						// the reply arrives, not a copy captured at the time of the request.
						netDiskCacheThinkdrive.setGettingSid(false);
						if (sidCheckListener != null) {
							sidCheckListener.checkCallback(null, null);
						}
					}
					
					@Override
					public void onSuccess(UserLoginRsp rsp) {
						netDiskCacheThinkdrive.setGettingSid(false);
						UserLoginRsp.Var var = rsp.getVar();
						// Success needs both a "S_OK" code and a var part; any other reply is
						// reported as a null sid, which callers treat as a login failure.
						if (var != null && "S_OK".equals(rsp.getCode())) {
							UserLoginRsp.User user =  rsp.getVar().getUser();
							netDiskCacheThinkdrive.setSid(user.getSid());
							netDiskCacheThinkdrive.setRmKey(user.getRmKey());
							if(sidCheckListener != null){
								sidCheckListener.checkCallback(user.getSid(), user.getRmKey());
							}
						} else {
							if(sidCheckListener != null){
								sidCheckListener.checkCallback(null, null);
							}
						}
					}
				});
		} else {
			// A cached TDV sid is returned together with its rmKey, while the 139 path always
			// passes a null rmKey.
			if(sidCheckListener != null){
				sidCheckListener.checkCallback(netDiskCacheThinkdrive.getSid(), netDiskCacheThinkdrive.getRmKey());
			}
		}
	}

	/**
	 * 异步获取139的rootId
	 */
	@Override
	public void get139NetDiskRootFileIdAsync(final Context context, final IGetRootFileIdListener listener) {
		// The root id is cached per account. The synthetic root item is typed 1, the same type the
		// TDV path gives its root, and named for display.
		if(netDiskCache139.getRootFileId() != null){
			//rootID在缓存中，直接返回rootFileItem
			NetDiskFileItem rootNetDiskFileItem = new NetDiskFileItem();
			rootNetDiskFileItem.setId(netDiskCache139.getRootFileId());
			rootNetDiskFileItem.setType(1);
			rootNetDiskFileItem.setName("网盘");
			if (listener != null) {
				listener.onCallbackSuc(rootNetDiskFileItem);
			}
		} else {
			get139Sid(context, new ISidCheckListener() {
				@Override
				public void checkCallback(String sid, String rmKey) {
					if(sid != null){
						// The init call needs only the sid in the URL, so the POST body is empty.
						String url = new StringBuilder(UMCAndMiddleWareLoginUtils.resolveAddressUrl(
							context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(NETDISK_139_SERVER_KEY, null), API_URL_139_INIT))
								.append("&sid=").append(sid).toString();
						AsyncHttpUtil.simplePostRequest(context, url, "", new ISimpleHttpRequestListener(){

							@Override
							public void onStart() {
							}

							@Override
							public void onFailed(int errorCode, String strMsg) {
								if (listener != null) {
									listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, strMsg);
								}
							}

							@Override
							public void onSuccess(String responseInfo) {
								Gson gson = new Gson();
								NetDiskInitRsp rsp = gson.fromJson(responseInfo, NetDiskInitRsp.class);
								// Gson fills the response type from the JSON reply; only the code
								// decides between success and failure here.
								if ("S_OK".equals(rsp.getCode())) {
									//初始化成功，获取rootId
									String rootFileId = rsp.getVar().getBaseInfo().getRootId();
									// The root id is cached, so later calls take the shortcut
									// above until the cache is replaced.
									netDiskCache139.setRootFileId(rootFileId);
									NetDiskFileItem rootNetDiskFileItem = new NetDiskFileItem();
									rootNetDiskFileItem.setId(rootFileId);
									rootNetDiskFileItem.setType(1);
									rootNetDiskFileItem.setName("网盘");
									if(listener != null){
										listener.onCallbackSuc(rootNetDiskFileItem);
									}
								} else {
									//init网络返回错误，判断登录状态
									check139Sid(null, rsp.getSummary());
									// SID_INVALID is reported for any non-S_OK reply, even when
									// check139Sid left the sid in place.
									if(listener != null){
										listener.onCallbackFail(NetDiskErrorCode.SID_INVALID, null);
									}
								}
							}
						});
					} else {
						//网络未连接等原因导致未获取到sid
						if(listener != null){
							listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
						}
					}
				}
			});
		}
	}

	/**
	 * 异步获取thinkdrive的rootId
	 */
	@Override
	public void getThinkdriveNetDiskRootFileIdAsync(final Context context, final IGetRootFileIdListener listener) {
		// Same shortcut as the 139 path. Note that the "-2" fallback below is never cached, so an
		// empty root is looked up again on every call.
		if(netDiskCacheThinkdrive.getRootFileId() != null){
			//rootID在缓存中，直接返回rootFileItem
			NetDiskFileItem rootNetDiskFileItem = new NetDiskFileItem();
			rootNetDiskFileItem.setId(netDiskCacheThinkdrive.getRootFileId());
			rootNetDiskFileItem.setType(1);
			rootNetDiskFileItem.setName("网盘");
			if (listener != null) {
				listener.onCallbackSuc(rootNetDiskFileItem);
			}
		} else {
			getThinkdriveSid(context, new ISidCheckListener() {
				@Override
				public void checkCallback(String sid, String rmKey) {
					if(sid != null){
						//从`网盘文件列表接口`获取一个文件，通过parentId获取rootId
						String urlPath = getFullUrl(netDiskCacheThinkdrive.getServiceAddress(), API_URL_TDV_USERDISK_LIST);
						// The sid goes in the query string, while the rmKey goes in the header
						// built below.
						urlPath += "&sid="+sid;
						// The root id is found indirectly: one entry is listed from parent "-2",
						// sorted by creation date, and its parentId names the real root.
						GetUserDiskFileListReq req = new GetUserDiskFileListReq();
						req.setParentId("-2");
						req.setDiskType("1");
						req.setOrderBy("desc");
						req.setOrderField("create_date");
						req.setStatus("1");
						req.setPageSize("1");
						req.setReqPage("1");
						
						Map<String, String> reqHead = new HashMap<String, String>();
						// RMKEY carries the rmKey saved at login. A -1 is passed ahead of the
						// headers to this request overload.
						reqHead.put("RMKEY", netDiskCacheThinkdrive.getRmKey());
						AsyncHttpUtil.simpleJsonRequest(context, urlPath, req, GetUserDiskFileListRsp.class, -1, 
							reqHead, new ISimpleJsonRequestListener<GetUserDiskFileListRsp>(){

								@Override
								public void onStart() {
								}

								@Override
								public void onFailed(int errorCode, String strMsg) {
									if(listener != null){
										listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, strMsg);
									}
								}

								@Override
								public void onSuccess(GetUserDiskFileListRsp rsp) {
									// Only the code is checked before getVar() is read, so an S_OK
									// reply is taken to carry a var part.
									if("S_OK".equals(rsp.getCode())){
										List<GetUserDiskFileListRsp.UserDiskFileInfo> resultList = rsp.getVar().getResultList();
										NetDiskFileItem rootNetDiskFileItem = new NetDiskFileItem();
										rootNetDiskFileItem.setType(1);
										rootNetDiskFileItem.setName("网盘");
										//初始化成功，获取rootId
										if(resultList != null && resultList.size() > 0){
											// Any entry would do, since all entries directly under
											// the root share this parentId; the first one is used.
											String rootFileId = resultList.get(0).getParentId();
											netDiskCacheThinkdrive.setRootFileId(rootFileId);
											rootNetDiskFileItem.setId(rootFileId);
										} else {
											// an empty root has no entry that names its id; "-2" stands for the root
											rootNetDiskFileItem.setId("-2");
										}
										if(listener != null){
											listener.onCallbackSuc(rootNetDiskFileItem);
										}
									} else {
										// A false result means checkThinkdriveSid saw
										// SESSION_TIMEOUT and cleared the sid, so the caller is
										// told to sign in again rather than retry.
										if(checkThinkdriveSid(rsp.getCode(), rsp.getSummary())){
											//获取rootId错误，网络错误
											if(listener != null){
												listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
											}
										} else {
											//sid失效
											if(listener != null){
												listener.onCallbackFail(NetDiskErrorCode.SID_INVALID, null);
											}
										}
									}
								}
							});
					} else {
						//获取sid失败，网络未连接
						if(listener != null){
							listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
						}
					}
				}
			});
		}
	}
	
	/**
	 * 异步获取139网盘指定目录的文件列表
	 */
	@Override
	public void get139DirListAsync(final Context context, final String parentFileId, final IGetFileListListener listener) {
		// Lists one folder completely, with every page fetched one after another inside the sid
		// callback, before the listener is called once.
		get139Sid(context, new ISidCheckListener() {
			@Override
			public void checkCallback(String sid, String rmKey) {
				if(sid != null){
					String url = new StringBuilder(UMCAndMiddleWareLoginUtils.resolveAddressUrl(
							context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(NETDISK_139_SERVER_KEY, null), API_URL_139_FILE_LIST_PAGE))
							.append("&sid=").append(sid).toString();
					// parentFileId is placed into the body as given. "%1$s" stays in the string,
					// since the page number is passed to the loader on its own.
					String bodyXml = "<object><string name=\"directoryId\">"+parentFileId+"</string><string name=\"dirType\">0</string><string name=\"thumbnailSize\">80*90</string><int name=\"toPage\">%1$s</int><int name=\"pageSize\">"
							+ PAGE_SIZE + "</int><int name=\"catalogSortType\">0</int><int name=\"contentSortType\">0</int></object>";
					
					// Worked example: a folder of 23 items gives pages of 10, 10 and 3 and stops
					// on the short page. With 20 items, a third request comes back empty and ends
					// the loop.
					int pageNum = 1;
					List<NetDiskFileItem> netDiskFileItemList = null;
					List<NetDiskFileItem> tempItemList = new ArrayList<NetDiskFileItem>();
					
					// 网络请求没有出错，则继续查询下一页
					while (true) {
						// Each call blocks until its page arrives, so the pages are fetched
						// strictly in order.
						netDiskFileItemList = get139DirsByPage(context, url, bodyXml, pageNum, PAGE_SIZE);
						// Any failed page throws away the pages already collected, and the
						// listener gets only a failure.
						if(netDiskFileItemList == null){//网络出错
							if(listener != null){
								listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
							}
							return;
						} else if(netDiskFileItemList.size() == 0){//数据获取完全
							break;
						} else {//本页获取到数据
							tempItemList.addAll(netDiskFileItemList);
							// A full page cannot prove it is the last one, so only a short or
							// empty page ends the loop.
							if (netDiskFileItemList.size() == PAGE_SIZE) {
								// 显示数量等于设置的数量，可能还有未加载项，继续加载下一页
								pageNum++;
								continue;
							} else {// 显示数量小于设置的数量，已加载完成
								break;
							}
						}
					}
					
					// An empty folder gives the listener an empty list, not a failure.
					if(listener != null){
						listener.onCallbackSuc(tempItemList);
					}
				} else {
					//获取sid失败，网络未连接
					if(listener != null){
						listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
					}
				}
				
			}
		});
	}
	
	/**
	 * 异步获取139网盘指定目录的文件列表
	 */
	@Override
	public void get139FileListAsync(final Context context, final String parentFileId, final IGetFileListListener listener) {
		get139Sid(context, new ISidCheckListener() {
			@Override
			public void checkCallback(String sid, String rmKey) {
				if(sid != null){
					String url = new StringBuilder(UMCAndMiddleWareLoginUtils.resolveAddressUrl(
							context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(NETDISK_139_SERVER_KEY, null), API_URL_139_FILE_LIST_PAGE))
							.append("&sid=").append(sid).toString();
					String bodyXml = "<object><string name=\"directoryId\">"+parentFileId+"</string><string name=\"dirType\">0</string><string name=\"thumbnailSize\">80*90</string><int name=\"toPage\">%1$s</int><int name=\"pageSize\">"
							+ PAGE_SIZE + "</int><int name=\"catalogSortType\">0</int><int name=\"contentSortType\">0</int></object>";
					
					int pageNum = 1;
					List<NetDiskFileItem> netDiskFileItemList = null;
					List<NetDiskFileItem> tempItemList = new ArrayList<NetDiskFileItem>();
					
					// 网络请求没有出错，则继续查询下一页
					while (true) {
						// Differs from get139DirListAsync only in the page method it calls; the
						// URL and body are the same.
						netDiskFileItemList = get139FileListByPage(context, url, bodyXml, pageNum, PAGE_SIZE);
						if(netDiskFileItemList == null){//网络出错
							if(listener != null){
								listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
							}
							return;
						} else if(netDiskFileItemList.size() == 0){//数据获取完全
							break;
						} else {//本页获取到数据
							tempItemList.addAll(netDiskFileItemList);
							if (netDiskFileItemList.size() == PAGE_SIZE) {
								// 显示数量等于设置的数量，可能还有未加载项，继续加载下一页
								pageNum++;
								continue;
							} else {// 显示数量小于设置的数量，已加载完成
								break;
							}
						}
					}
					
					if(listener != null){
						listener.onCallbackSuc(tempItemList);
					}
				} else {
					//获取sid失败，网络未连接
					if(listener != null){
						listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
					}
				}
				
			}
		});
	}
	
	/**
	 * 异步获取Thinkdrive指定目录的文件列表
	 */
	@Override
	public void getThinkdriveFileListAsync(final Context context, final String parentFileId, final IGetFileListListener listener) {
		getThinkdriveSid(context, new ISidCheckListener() {
			@Override
			public void checkCallback(String sid, String rmKey) {
				if(sid != null){
					
					int pageNum = 1;
					List<NetDiskFileItem> netDiskFileItemList = null;
					List<NetDiskFileItem> tempItemList = new ArrayList<NetDiskFileItem>();
					// tempItemList gathers the raw pages, while retList receives only the entries
					// that pass the filter below.
					List<NetDiskFileItem> retList = new ArrayList<NetDiskFileItem>();
					
					// The URL carries no sid; the page loader is given parentFileId and the page
					// number separately.
					String urlPath = getFullUrl(netDiskCacheThinkdrive.getServiceAddress(), API_URL_TDV_USERDISK_LIST);
					
					// 网络请求没有出错，则继续查询下一页
					while (true) {
						// Each page is requested with the same URL, and only pageNum changes
						// between loop passes.
						netDiskFileItemList = getThinkdriveFileListByPage(context, parentFileId, urlPath, pageNum, PAGE_SIZE);
						if(netDiskFileItemList == null){//网络出错
							if(listener != null){
								listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
							}
							return;
						} else if(netDiskFileItemList.size() == 0){//数据获取完全
							break;
						} else {//本页获取到数据
							tempItemList.addAll(netDiskFileItemList);
							if (netDiskFileItemList.size() == PAGE_SIZE) {
								// 显示数量等于设置的数量，可能还有未加载项，继续加载下一页
								pageNum++;
								continue;
							} else {// 显示数量小于设置的数量，已加载完成
								break;
							}
						}
					}
					
					if (retList != null) {
						// Filtering happens after all pages are fetched, so the loop's page-size
						// test still counts the skipped entries; the returned list can be shorter
						// than 10 per page.
						for(NetDiskFileItem item: tempItemList){
							// 跳过类型为0且大小为-1的文件
							if(item.getType() == 0 
									&& item.getFileSize() == -1L){
								continue;
							}
							retList.add(item);
						}
					}
				
					if(listener != null) {
						listener.onCallbackSuc(retList);
					}
				} else {
					//获取sid失败，网络未连接
					if(listener != null){
						listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
					}
				}
				
			}
		});
	}
	
	/**
	 * 获取指定页的文件列表
	 * 返回文件列表或null（网络出错）
	 */
	@Override
	public List<NetDiskFileItem> get139DirsByPage(Context context, String url, String bodyXml, int pageNum, final int PAGE_SIZE) {
		
		// A new loader is made for each page, so no state is carried between pages in this class.
		NetDiskSyncManager netDiskLoader = new NetDiskSyncManager();
		List<NetDiskFileItem> netDiskFileItemArray = netDiskLoader.get139DirsByPage(context, url, bodyXml, pageNum, PAGE_SIZE);
		return netDiskFileItemArray;
	}
	
	/**
	 * 获取指定页的文件列表
	 * 返回文件列表或null（网络出错）
	 */
	@Override
	public List<NetDiskFileItem> get139FileListByPage(Context context, String url, String bodyXml, int pageNum, final int PAGE_SIZE) {
		
		NetDiskSyncManager netDiskLoader = new NetDiskSyncManager();
		List<NetDiskFileItem> netDiskFileItemArray = netDiskLoader.get139FileListByPage(context, url, bodyXml, pageNum, PAGE_SIZE);
		return netDiskFileItemArray;
	}
	
	/**
	 * 获取指定页的文件列表
	 * 返回文件列表或null（网络出错）
	 */
	@Override
	public List<NetDiskFileItem> getThinkdriveFileListByPage(Context context, String parentFileId, String url, int pageNum, final int PAGE_SIZE) {
		
		// parentFileId travels next to the URL here, unlike the 139 variants, whose folder id is
		// already inside the body.
		NetDiskSyncManager netDiskLoader = new NetDiskSyncManager();
		List<NetDiskFileItem> netDiskFileItemArray = netDiskLoader.getThinkdriveFileListByPage(context, parentFileId, url, pageNum, PAGE_SIZE);
		return netDiskFileItemArray;
	}
	
	/**
	 * 保存邮件附件到139网盘
	 */
	@Override
	public void saveMailAttachTo139NetDisk(Context context, final String attachId, final String attachName,
			final long attachSize, final String rootFileId, final ISaveAttachToNetDiskListener listener) {
		
		get139Sid(context, new ISidCheckListener() {
			@Override
			public void checkCallback(String sid, String rmKey) {
				if(sid != null){
					String url = new StringBuilder(UMCAndMiddleWareLoginUtils.resolveAddressUrl(
							context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(NETDISK_139_SERVER_KEY, null), API_URL_139_SAVE_MAIL_ATTACHMENT))
							.append("&sid=").append(sid).toString();
					// attachId is sent as the source url and rootFileId as the target folder. Only
					// attachName passes through escapeXml.
					String bodyXml = "<object><array name=\"netFiles\"><object><string name=\"url\">"+attachId+"</string><string name=\"directoryId\">"+rootFileId
							+"</string><int name=\"dirType\">1</int><string name=\"fileName\">"+escapeXml(attachName)+"</string><int name=\"fileSize\">"+attachSize+"</int></object></array></object>";
					
					AsyncHttpUtil.simplePostRequest(context, url, bodyXml, new ISimpleHttpRequestListener() {
						
						@Override
						public void onStart() {
						}
						
						@Override
						public void onFailed(int errorCode, String strMsg) {
							if(listener != null){
								listener.onCallbackResult(false, NetDiskErrorCode.NETWORK_ERROR, null);
							}
						}
						
						@Override
						public void onSuccess(String responseInfo) {
							Gson gson = new Gson();
							SaveAttachRsp rsp = gson.fromJson(responseInfo, SaveAttachRsp.class);
							// The reply is parsed as JSON even though the request body was XML.
							if("S_OK".equals(rsp.getCode())){
								if(listener != null){
									listener.onCallbackResult(true, null, null);
								}
							} else {
								//保存附件失败，判断登录状态
								check139Sid(null, rsp.getSummary());
								// Unlike the root lookup, a failed save reports NETWORK_ERROR even
								// when check139Sid has just cleared the sid.
								if(listener != null){
									listener.onCallbackResult(false, NetDiskErrorCode.NETWORK_ERROR, null);
								}
							}
						}
					});
				} else {
					//网络未连接或发生异常导致获取sid为空
					if(listener != null){
						listener.onCallbackResult(false, NetDiskErrorCode.NETWORK_ERROR, null);
					}
				}
			}
		});
		
	}

	/**
	 * 保存邮件附件到Thinkdrive
	 */
	@Override
	public void saveMailAttachToThinkdrive(Context context, final String attachId, final String attachName,
			final long attachSize, final String rootFileId, final String userId, final ISaveAttachToNetDiskListener listener) {
		
		getThinkdriveSid(context, new ISidCheckListener() {
			@Override
			public void checkCallback(String sid, String rmKey) {
				if(sid != null){
					// The TDV upload needs both the sid in the query and the rmKey header set
					// below.
					String urlPath = getFullUrl(netDiskCacheThinkdrive.getServiceAddress(), API_URL_TDV_ATTACH_UPLOAD);
					urlPath += "&sid="+sid;
					AttachUploadReq req = new AttachUploadReq();
					req.setComeFrom(String.valueOf(COMEFROM));
					req.setDiskType("1");
					req.setParentId(rootFileId);
					req.setFileName(attachName);
					// The sid is added with '&', so it joins a query string that attachId already
					// carries. For example, "a?id=5" becomes "a?id=5&sid=S".
					req.setFileUrl(attachId+"&sid="+sid);
					req.setFileSize(attachSize);
					req.setUserId(userId);
					
					Map<String, String> reqHead = new HashMap<String, String>();
					// The rmKey read here is the one saved at the last login of the current
					// account.
					reqHead.put("RMKEY", netDiskCacheThinkdrive.getRmKey());
					AsyncHttpUtil.simpleJsonRequest(context, urlPath, req, AttachUploadRsp.class, -1, 
						reqHead, new ISimpleJsonRequestListener<AttachUploadRsp>(){

							@Override
							public void onStart() {
							}

							@Override
							public void onFailed(int errorCode, String strMsg) {
								if(listener != null){
									listener.onCallbackResult(false, NetDiskErrorCode.NETWORK_ERROR, null);
								}
							}

							@Override
							public void onSuccess(AttachUploadRsp rsp) {
								if("S_OK".equals(rsp.getCode())){
									if(listener != null){
										listener.onCallbackResult(true, null, null);
									}
								} else {
									// Same split as the root lookup: SESSION_TIMEOUT gives
									// SID_INVALID, and any other error code gives NETWORK_ERROR.
									if(checkThinkdriveSid(rsp.getCode(), rsp.getSummary())){
										//保存上传错误
										if(listener != null){
											listener.onCallbackResult(false, NetDiskErrorCode.NETWORK_ERROR, null);
										}
									} else {
										//sid失效
										if(listener != null){
											listener.onCallbackResult(false, NetDiskErrorCode.SID_INVALID, null);
										}
									}
								}
							}
						});
				} else {
					//获取sid失败，网络未连接
					if(listener != null){
						listener.onCallbackResult(false, NetDiskErrorCode.NETWORK_ERROR, null);
					}
				}
			}
		});
	}
	
	/**
	 * 获取139网盘文件或者文件夹的下载链接
	 */
	@Override
	public void get139NetDiskFileDownloadUrlAsync(Context context, final String fileId, final IGetDownloadUrlListener listener) {
		get139Sid(context, new ISidCheckListener() {
			@Override
			public void checkCallback(String sid, String rmKey) {
				if(sid != null){
					String url = new StringBuilder(UMCAndMiddleWareLoginUtils.resolveAddressUrl(
							context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(NETDISK_139_SERVER_KEY, null), API_URL_139_GET_DOWNLOAD_URL))
							.append("&sid=").append(sid).toString();
					// Only fileIds is filled; the directory fields are sent empty, so this asks
					// for one file's link.
					String bodyXml = "<object><string name=\"directoryIds\"></string><string name=\"fileIds\">"+fileId+"</string><int name=\"parentDirectoryId\"></int><string name=\"parentDirType\">0</string><string name=\"dirType\">0</string><int name=\"isFriendShare\">0</int></object>";
					
					AsyncHttpUtil.simplePostRequest(context, url, bodyXml, new ISimpleHttpRequestListener() {
						
						@Override
						public void onStart() {
						}
						
						@Override
						public void onFailed(int errorCode, String strMsg) {
							if(listener != null){
								listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, strMsg);
							}
						}
						
						@Override
						public void onSuccess(String responseInfo) {
							Gson gson = new Gson();
							GetDownloadUrlRsp rsp = gson.fromJson(responseInfo, GetDownloadUrlRsp.class);
							if("S_OK".equals(rsp.getCode())){
								if(listener != null){
									// getVar() is read without a null check, so an S_OK reply is
									// taken to carry a var part.
									listener.onCallbackSuc(rsp.getVar().getUrl());
								}
							} else {
								//获取下载链接网络错误或者sid过期
								check139Sid(null, rsp.getSummary());
								if(listener != null){
									listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
								}
							}
						}
					});
				} else {
					//获取sid失败，网络未连接
					if(listener != null){
						listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
					}
				}
			}
		});
	}
	
	/**
	 * 获取Thinkdrive网盘文件或者文件夹的下载链接
	 */
	@Override
	public void getThinkdriveFileDownloadUrlAsync(Context context, final String fileId,
			final long fileVersion, final String creatorUsn, final IGetDownloadUrlListener listener) {
		getThinkdriveSid(context, new ISidCheckListener() {
			@Override
			public void checkCallback(String sid, String rmKey) {
				if(sid != null){
					// creatorUsn and the constant disk and source types are set on the request,
					// and the file goes into a one-item list below.
					DownloadReq req = new DownloadReq();
					req.setCreatorUsn(creatorUsn);
					req.setDiskType("1");
					req.setDownSource("1");
					List<DownloadReq.FileItem> fileIdList = new ArrayList<DownloadReq.FileItem>(); 
					
					// FileItem is an inner class of DownloadReq, so it needs an enclosing request
					// instance to be created.
					DownloadReq.FileItem fileItem = req.new FileItem();
					fileItem.setAppFileId(fileId);
					fileItem.setFileVersion(fileVersion);
					fileIdList.add(fileItem);
					req.setFileIdList(fileIdList);
					
					String url = new StringBuilder(getFullUrl(netDiskCacheThinkdrive.getServiceAddress(), API_URL_TDV_FILE_DOWNLOAD))
							.append("&sid=").append(sid).toString();
					// This overload sends no RMKEY header, unlike the list and upload calls.
					AsyncHttpUtil.simpleJsonRequest(context, url, req, DownloadRsp.class,
							new ISimpleJsonRequestListener<DownloadRsp>() {
					
						@Override
						public void onStart() {
						}
						
						@Override
						public void onFailed(int errorCode, String strMsg) {
							if(listener != null){
								listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, strMsg);
							}
						}
						
						@Override
						public void onSuccess(DownloadRsp rsp) {
							if("S_OK".equals(rsp.getCode())){
								if(listener != null){
									listener.onCallbackSuc(rsp.getVar().getDownloadUrl());
								}
							} else {
								//获取下载链接网络错误或者sid过期
								checkThinkdriveSid(rsp.getCode(), rsp.getSummary());
								// The result of checkThinkdriveSid is not used: a timeout still
								// clears the sid, but the caller always sees NETWORK_ERROR.
								if(listener != null){
									listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
								}
							}
						}
					});
				} else {
					//获取sid失败，网络未连接
					if(listener != null){
						listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
					}
				}
			}
		});
	}
	
	/**
	 * 获取139网盘文件或文件夹的外链
	 */
	@Override
	public void get139OutLink(Context context, final String fileId, final String fileName,
			final IGetOutLinkListener listener) {
		get139Sid(context, new ISidCheckListener() {
			@Override
			public void checkCallback(String sid, String rmKey) {
				if(sid != null){
					
					String url = new StringBuilder(UMCAndMiddleWareLoginUtils.resolveAddressUrl(
							context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(NETDISK_139_SERVER_KEY, null), API_URL_139_GET_OUT_LINK))
							.append("&sid=").append(sid).toString();
					// The file name is escaped and sent as the link description; fileId is
					// inserted as given.
					String bodyXml = "<object><int name=\"linkType\">0</int><int name=\"encrypt\">0</int><string name=\"fileIds\">"
							+ fileId + "</string><string name=\"directoryIds\"></string><int name=\"pubType\">1</int>"
							+ "<string name=\"desc\">"+escapeXml(fileName)+"</string>" + "<string name=\"viewerLst\"></string></object>";
					
					AsyncHttpUtil.simplePostRequest(context, url, bodyXml, new ISimpleHttpRequestListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onFailed(int errorCode, String strMsg) {
							if(listener != null){
								listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, strMsg);
							}
						}

						@Override
						public void onSuccess(String responseInfo) {
							Gson gson = new Gson();
							Get139OutLinkRsp rsp = gson.fromJson(responseInfo, Get139OutLinkRsp.class);
							if("S_OK".equals(rsp.getCode())){
								if(listener != null){
									String outLink = null;
									// An S_OK reply with no link beans still counts as success,
									// with a null link passed to the listener.
									if(rsp.getVar() != null 
										&& rsp.getVar().getLinkBeans() != null 
										&& rsp.getVar().getLinkBeans().length > 0){
										outLink = rsp.getVar().getLinkBeans()[0].getLinkUrl();
									}
									// When several links come back, only the first one is passed
									// on.
									listener.onCallbackSuc(outLink);
								}
							} else {
								//获取外链失败，网络或者sid过期
								check139Sid(null, rsp.getSummary());
								if(listener != null){
									listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
								}
							}
						}
					});
				} else {
					if(listener != null){
						listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
					}
				}
			}
		});
	}
	
	/**
	 * 获取Thinkdrive网盘文件或文件夹的外链
	 */
	@Override
	public void getThinkdriveOutLink(Context context, final String fileId, final long fileVersion, 
			final String fileName, final IGetOutLinkListener listener) {
		
		getThinkdriveSid(context, new ISidCheckListener() {
			@Override
			public void checkCallback(String sid, String rmKey) {
				if(sid != null){
					AddChainReq req = new AddChainReq();
					// COMEFROM is passed as an int here, while the login and upload requests take
					// it as a String.
					req.setComeFrom(COMEFROM);
					req.setDiskType("1");
					req.setChainFlag(0);
					req.setOverDate(null);
					req.setChainPower("1010");
					req.setExtCodeFlag(0);
					
					List<AddChainReq.FileItem> fileIdList = new ArrayList<AddChainReq.FileItem>(); 
					// AddChainReq.FileItem is also an inner class and is created through the
					// request instance.
					AddChainReq.FileItem fileItem = req.new FileItem();
					fileItem.setAppFileId(fileId);
					fileItem.setFileVersion(fileVersion);
					fileIdList.add(fileItem);
					req.setFileIdList(fileIdList);
					
					String url = new StringBuilder(getFullUrl(netDiskCacheThinkdrive.getServiceAddress(), API_URL_TDV_GET_OUT_LINK))
							.append("&sid=").append(sid).toString();
					// Like the download call, this uses the overload without the RMKEY header.
					AsyncHttpUtil.simpleJsonRequest(context, url, req, 
						AddChainRsp.class, new ISimpleJsonRequestListener<AddChainRsp>(){

							@Override
							public void onStart() {
							}

							@Override
							public void onFailed(int errorCode, String strMsg) {
								if(listener != null){
									listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, strMsg);
								}
							}

							@Override
							public void onSuccess(AddChainRsp rsp) {
								if("S_OK".equals(rsp.getCode())){
									if(listener != null){
										String outLink = null;
										// The first link info's chainUrl is taken; a missing or
										// empty array still counts as success, with a null link.
										if(rsp.getVar() != null 
											&& rsp.getVar().getChailInfos() != null 
											&& rsp.getVar().getChailInfos() != null
											&& rsp.getVar().getChailInfos().length > 0){
											outLink = rsp.getVar().getChailInfos()[0].getChainUrl();
										}
										listener.onCallbackSuc(outLink);
									}
								} else {
									//获取外链失败，网络或者sid过期
									checkThinkdriveSid(rsp.getCode(), rsp.getSummary());
									// As with downloads, every failure is reported as
									// NETWORK_ERROR, whether or not the sid was just cleared.
									if(listener != null){
										listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
									}
								}
							}
						});
				} else {
					if(listener != null){
						listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
					}
				}
			}
		});
	}
	
	/**
	 * 获取完整url
	 * 
	 * @param baseUrl	基本地址（地址头）
	 * @param subUrl	相关路径
	 * @return
	 */
	public static String getFullUrl(String baseUrl, String subUrl){
		// A null or lone "/" counts as empty on either side, so getFullUrl("srv", "/") gives
		// "srv".
		if(baseUrl == null || "/".equals(baseUrl)){
			baseUrl = "";
		}
		if(subUrl == null || "/".equals(subUrl)){
			subUrl = "";
		}
		String result = baseUrl + subUrl;
		
		// Worked examples: "srv" + "x" gives "srv/x", "srv/" + "/x" gives "srv/x", and "srv/" +
		// "x" or "srv" + "/x" keep the plain join, "srv/x". The result has exactly one slash at
		// the joint.
		if(baseUrl.length() != 0 && subUrl.length() != 0){
			if (baseUrl.lastIndexOf("/") != baseUrl.length() - 1
					&& subUrl.indexOf("/") != 0) {
				// Neither side has a slash at the joint, so one is inserted.
				result = baseUrl + "/" + subUrl;
				// "/service" + "service/app?func=file:auth"
			} else if (baseUrl.lastIndexOf("/") == baseUrl.length() - 1
					&& subUrl.indexOf("/") == 0 && subUrl.length() > 1) {
				// Both sides have a slash at the joint, so the leading one of subUrl is dropped.
				result = baseUrl + subUrl.substring(1);
				// "/service/" + "/service/app?func=file:auth"
				// 为了防止上面的情况"结果：/service//service/app?func=file:auth"
			}
		} else {	// 其中一项或两项都为空
			// With an empty side, the other side is returned as it is, with no slash added.
			result = baseUrl + subUrl;
		}
		
		return result;
	}
	
	/**
	 * TextUtils.htmlEncode escapes <, >, &, ' and ". A null input stays null, and string joining
	 * then writes it as the text "null".
	 */
	private static String escapeXml(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}
	
	/**
	 * 按页搜索139网盘文件
	 */
	@Override
	public List<NetDiskFileItem> search139FileByPage(Context context, String url, String bodyXml, int pageNum, final int PAGE_SIZE) {
		// This reuses the file-list page parser, with the search URL and body in place of the
		// folder ones.
		NetDiskSyncManager netDiskLoader = new NetDiskSyncManager();
		List<NetDiskFileItem> netDiskFileItemArray = netDiskLoader.get139FileListByPage(context, url, bodyXml, pageNum, PAGE_SIZE);
		return netDiskFileItemArray;
	}
	
	/**
	 * 搜索139网盘文件
	 */
	@Override
	public void search139FileAsync(final Context context, final String keyword, final IGetFileListListener listener) {
		// Each page is waited for in turn, so the search runs on a thread of its own, not the caller's.
		new ThreadTaskObject() {
			@Override
			public void run() {
				get139Sid(context, new ISidCheckListener() {
					@Override
					public void checkCallback(String sid, String rmKey) {
						if(sid != null){
							String url = new StringBuilder(UMCAndMiddleWareLoginUtils.resolveAddressUrl(
									context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(NETDISK_139_SERVER_KEY, null), API_URL_139_SEARCH))
									.append("&sid=").append(sid).toString();
							// The keyword is escaped for XML, then each % is doubled, because the
							// body holds a %1$s format placeholder and %% formats to one literal
							// %.
							String bodyXml = "<object><string name=\"keyword\">"+(keyword == null ? null : escapeXml(keyword).replace("%", "%%"))+"</string><string name=\"fileType\">0</string><int name=\"toPage\">%1$s</int><int name=\"pageSize\">"
									+ PAGE_SIZE + "</int></object>";
					
							// Paging stops the same way as in the folder listings, on a null,
							// empty or short page.
							int pageNum = 1;
							List<NetDiskFileItem> netDiskFileItemList = null;
							List<NetDiskFileItem> tempItemList = new ArrayList<NetDiskFileItem>();
					
							// 网络请求没有出错，则继续查询下一页
							while (true) {
								// This blocks until its page arrives, which is why the whole
								// search runs on the task thread started below.
								netDiskFileItemList = search139FileByPage(context, url, bodyXml, pageNum, PAGE_SIZE);
								if(netDiskFileItemList == null){//网络出错
									if(listener != null){
										listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
									}
									return;
								} else if(netDiskFileItemList.size() == 0){//数据获取完全
									break;
								} else {//本页获取到数据
									tempItemList.addAll(netDiskFileItemList);
									if (netDiskFileItemList.size() == PAGE_SIZE) {
										// 显示数量等于设置的数量，可能还有未加载项，继续加载下一页
										pageNum++;
										continue;
									} else {// 显示数量小于设置的数量，已加载完成
										break;
									}
								}
							}
					
							// All matching pages are passed to the listener at once, and it is
							// called from a background thread.
							if(listener != null){
								listener.onCallbackSuc(tempItemList);
							}
						} else {
							//获取sid失败，网络未连接
							if(listener != null){
								listener.onCallbackFail(NetDiskErrorCode.NETWORK_ERROR, null);
							}
						}
					}
				});
			}
		}.start();
	}
}
