/*
 * Reports this device to the mail web service and reacts to the reply. checkDeviceAllAccount looks
 * only at the current account and skips it when isOurServer returns 2, when the email is null, or
 * when the address ends with the excluded domain. registDevice posts device JSON together with the
 * sid. An S_OK reply carrying a non-null var broadcasts a logout and stores "false" for the
 * account in the "registed" preferences, while S_OK without var stores "true". On
 * FA_INVALID_SESSION with state true, login fetches and saves a fresh sid and then calls
 * registDevice with state false. That chain therefore logs in again at most once.
 */
package com.evledex.thinkmail.lib.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.common.http.asynchttp.AsyncHttpUtil;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleHttpRequestListener;
import cn.evledex.common.http.asynchttp.model.BaseResponse;
import cn.evledex.common.http.utils.AsyncHttpLog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;
import com.evledex.thinkmail.lib.helper.net.HttpJSONBuilder;
import com.evledex.thinkmail.lib.helper.net.HttpUrlHelper;
import com.evledex.thinkmail.lib.helper.net.HttpXmlBuilder;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.service.MailService;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManagerControl {
	
	/**设备心跳包接口默认地址**/
	public static final String REGIST_DEFAULT_DOMAIN = "http://mail.corp.example/webmail/service/user";
	
	/**登录接口默认地址**/
	public static final String LOGIN_DEFAULT_DOMAIN = "http://mail.corp.example/RmWeb/mail";
	
	/**默认心跳周期，1分钟上传一次**/
    public static final long CHECK_DEVICE_PERIOD = 1 * 60 * 1000;
    
    /**通知用户退出的广播**/
    public static final String LOGOUT_BROADCAST_ACTION = new StringBuilder(String.valueOf(LibCommon.getPackageName())).append(".logout").toString();
    
    public static void checkDeviceAllAccount(Context context){
        Preferences preference=Preferences.getPreferences(context);
        
        Account account = preference.getCurrentAccount();
        // 139邮箱不用设备管理
        if(account.isOurServer(preference)!=2&&account.getEmail()!=null&&!account.getEmail().endsWith("139.com")){
            checkDevice(preference,account,context);
        }
        // The check time is saved whether or not the account passed the filter above, so skipped
        // accounts still count as checked.
        MailService.saveLastCheckDevice(context);
    }
    /**
     * 检查设备更新
     * @param preferences
     * @param account
     * @param context
     */
    private static void checkDevice(Preferences preferences,Account account,Context context) {
        //获取账户的SID   
        String sid = account.getSessionId(preferences);
        //非139账户，去查询sid
        sid = LibCommon.buildHttpSid(context, account.getEmail());

        // Registration runs only with a non-empty sid and with state true, so a session failure
        // here may trigger the single re-login.
        if(!TextUtils.isEmpty(sid)){
            registDevice( context,preferences,account,sid,true);
        }
    }
    
    public static void login(final Context context,final Preferences preferences,final Account account,final boolean isFirst){
    	// Starts from the account's own HTTP URL or the default, then adds the "user:login"
    	// function to it.
    	String url = LibCommon.getHttpUrlByAccount(account) == null?LOGIN_DEFAULT_DOMAIN:LibCommon.getHttpUrlByAccount(account);
		url = HttpUrlHelper.getUrlWithFunc(url, "user:login");
		
		BaseJsonRequest mJsonRequest = new BaseJsonRequest(url,  
				HttpXmlBuilder.buildLoginXml(account), 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only an S_OK code is handled. JSONObject.getString throws when a key
							// is missing, and the catch below then skips both the save and the
							// registration.
							if("S_OK".equals(response.get("code"))){
								//获取登录信息
								JSONObject var = response.getJSONObject("var");
								String sid  = var.getString("sid");
							    String rmKey = var.getString("attrs");
							    String trueName = var.getString("trueName");
							    String mobileNumber = var.getString("mobileNumber");
							    
							    // Saved as "sid,attrs,mobileNumber" joined by commas, for example
							    // "s1,k1,m1".
							    LibCommon.saveLoginStringValue(context, account.getEmail(), new StringBuilder(String.valueOf(sid)).append(",").append(rmKey).append(",").append(mobileNumber).toString());
							    
							    // A first login sends registDevice state false. If that
							    // registration also gets FA_INVALID_SESSION it will not call login
							    // again, which stops an endless loop.
							    if(isFirst){
							    	registDevice( context,preferences,account,sid,false);
							    }else{
							    	registDevice( context,preferences,account,sid,true);
							    }
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.CommonListener(){

					@Override
					public void onErrorResponse(VolleyError arg0) {
						
					}

					@Override
					public void onProccessResponse(int arg0) {
						
					}

					@Override
					public void onProccessPost(int arg0, int arg1) {
						
					}
					
				});
		
		// Nothing is sent until the request is queued here; the response callback then runs
		// asynchronously.
		VolleyConnectManager.addRequest(mJsonRequest);
    }

    /**
     * 向web发送设备信息
     * @param preferences 
     */
    public static void registDevice(final Context context,final Preferences preferences,final Account account,final String sessionId,final boolean state) {

    	// Stays at the default when the store URI fails to parse.
    	String preurl = REGIST_DEFAULT_DOMAIN;
        URI uri = null;
        try {
            // Only the text before the first "::::" is treated as the store URI.
            uri = new URI(account.getStoreUri().split("::::")[0]);
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        if (uri != null) {
            if (LibCommon.isOAMailAccount(account)) {
                preurl = "http://" + uri.getHost() + ":8088" + "/webmail/service/user";
            } else {
                // 与账户的服务器同一协议，https 账户的 sid 不经明文发送
                preurl = ("https".equals(uri.getScheme()) ? "https://" : "http://") + uri.getAuthority() + "/webmail/service/user";
            }
        }

    	// The sid travels inside the URL built by HttpUrlHelper, alongside the
    	// "app:userDeviceManage" function.
    	String url = HttpUrlHelper.getUrlWithFuncSid(preurl, "app:userDeviceManage",sessionId);
        
    	// The state flag is passed into the JSON body together with the email and context.
    	String post = HttpJSONBuilder.buildRegistJSON(account.getEmail(), context,state);
    	
     	AsyncHttpLog.enableLog();
    	
    	AsyncHttpUtil.simplePostRequest(context, url, post, 0, null, LibCommon.buildHttpHeader(context, account.getEmail()), new ISimpleHttpRequestListener() {
			
			@Override
			public void onSuccess(String content) {
                Gson gson=new Gson();  
                boolean isFirst=false;
                // Fields that are absent from the JSON stay null in DeviceStatusRsp, and the
                // checks below rely on that.
                DeviceStatusRsp rsp=gson.fromJson(content, DeviceStatusRsp.class);  
                
                String code = rsp.getCode();
                String errorCode = rsp.getErrorCode();
                String var = rsp.getVar();
                
            	if(code!=null&&!code.equals("")&&code.equals("S_OK")){
            		// A non-null var is the signal to wipe: a logout broadcast goes out for all
            		// accounts, not only this one.
            		if(var != null){
            			//账号需要删除
            			Log.e("var", "delAllAccount");
            			delAllAccount(context,preferences);
            			SharedPreferences sharedata = context.getSharedPreferences("registed", 0);
            			SharedPreferences.Editor editor=sharedata.edit();
            			editor.putString(account.getEmail(), "false");
                        editor.commit();
            			Log.e("--设备擦除成功--", "----");
            		}else{
            			SharedPreferences sharedata = context.getSharedPreferences("registed", 0);
            			SharedPreferences.Editor editor=sharedata.edit();
            			editor.putString(account.getEmail(), "true");
                        editor.commit();
            			Log.e("--设备注册成功--", "----");
            		}

            	}
            	else if(code!=null&&!code.equals("")&&code.equals("FA_INVALID_SESSION")){
                    //会话失效时，重新登录获取sid
                    if(state){
                        //只失败重登一次
                        isFirst=true;
                        // The state flag is true only on calls that have not already re-logged in,
                        // so this runs at most once per chain.
                        login(context,preferences,account,isFirst);
                    }
                }
            
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailed(int arg0, String arg1) {
				// Transport failures are only logged with their code and message.
				Log.e("response1111111", "[错误码]"+arg0+"[错误信息]"+arg1);
			}
		});
	}
    
    /**
     * 通知退出某个账号
     */
    private static void delAccount(Context context,Account account){
    	// Tells receivers of the logout action which single account to drop, using the email under
    	// the "account" extra.
    	Intent intent = new Intent();
		intent.setAction(LOGOUT_BROADCAST_ACTION);
		intent.putExtra("account", account.getEmail());
		context.sendBroadcast(intent);
    }
    
    /**
     * 退出所有账号
     */
    private static void delAllAccount(Context context,Preferences preferences){
    	// Sends the logout action without an account extra.
    	Intent intent = new Intent();
		intent.setAction(LOGOUT_BROADCAST_ACTION);
		context.sendBroadcast(intent);
    }

 /**
  * Gson target for the device reply. All three fields default to null, so a reply without var
  * counts as a successful registration.
  */
 class DeviceStatusRsp extends BaseResponse<DeviceStatusRsp>{
	private static final long serialVersionUID = 1L;
	private String var=null;
	private String code=null;
	private String errorCode=null;
	public String getVar() {
		return var;
	}
	public void setVar(String var) {
		this.var = var;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
	
}


}
