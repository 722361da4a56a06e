/*
 * Turns each mail operation into an HTTP call. Most methods follow one pattern: build a
 * per-operation BaseRequestControl, add a "func" GET parameter naming the server function and a
 * "sid" GET parameter from LibCommon.buildHttpSid, set body parameters, register the caller's
 * Observer and call sendRequest. Every method that registers an observer does so before sending,
 * so results come back asynchronously rather than as return values. Login and register-name
 * lookups instead queue LoginRequest or GetRegisterMailNameRequest objects on VolleyConnectManager
 * and report through listener callbacks. Requests queued under the string tags used here can be
 * dropped with cancelAllRequest on the same tag.
 */
package com.evledex.thinkmail.lib.httpmail;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.AliasControl;
import com.evledex.thinkmail.lib.httpmail.control.AttachmentControl;
import com.evledex.thinkmail.lib.httpmail.control.AttrsControl;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.control.CreateFolderControl;
import com.evledex.thinkmail.lib.httpmail.control.DelMessageControl;
import com.evledex.thinkmail.lib.httpmail.control.DeleteFolderControl;
import com.evledex.thinkmail.lib.httpmail.control.GetAllFolersControl;
import com.evledex.thinkmail.lib.httpmail.control.GetComposeIdControl;
import com.evledex.thinkmail.lib.httpmail.control.ListHasDateMessageControl;
import com.evledex.thinkmail.lib.httpmail.control.ListHasMoreMessageControl;
import com.evledex.thinkmail.lib.httpmail.control.ListMessagesControl;
import com.evledex.thinkmail.lib.httpmail.control.ListMoreMessagesControl;
import com.evledex.thinkmail.lib.httpmail.control.ListNewMessageUidsControl;
import com.evledex.thinkmail.lib.httpmail.control.MessageAddLabelControl;
import com.evledex.thinkmail.lib.httpmail.control.MessageAttachInfoControl;
import com.evledex.thinkmail.lib.httpmail.control.MessageContentControl;
import com.evledex.thinkmail.lib.httpmail.control.MessageStarredStateControl;
import com.evledex.thinkmail.lib.httpmail.control.MessagesLabelControl;
import com.evledex.thinkmail.lib.httpmail.control.ModifyFolderInfoControl;
import com.evledex.thinkmail.lib.httpmail.control.MoveMessageControl;
import com.evledex.thinkmail.lib.httpmail.control.PersonalDetailControl;
import com.evledex.thinkmail.lib.httpmail.control.QueryVipControl;
import com.evledex.thinkmail.lib.httpmail.control.SearchMessagesControl;
import com.evledex.thinkmail.lib.httpmail.control.SendMessageControl;
import com.evledex.thinkmail.lib.httpmail.control.SetThreadModeControl;
import com.evledex.thinkmail.lib.httpmail.control.TaskMessagesControl;
import com.evledex.thinkmail.lib.httpmail.control.UpdateMessagesStatusControl;
import com.evledex.thinkmail.lib.httpmail.control.UpdateMsgLabelControl;
import com.evledex.thinkmail.lib.httpmail.control.UploadAttachmentControl;
import com.evledex.thinkmail.lib.httpmail.control.entity.UploadAttachment;
import com.evledex.thinkmail.lib.httpmail.request.GetRegisterMailNameRequest;
import com.evledex.thinkmail.lib.httpmail.request.GetRegisterMailNameRequestListener;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequest;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;
import com.evledex.thinkmail.lib.mail.Flag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observer;

//http 形式的邮件服务控制器
public class HttpMailController{
    /** 登陆地址 */
    public final static String HTTP_MAIL_LOGIN_URL = "";
    /** 服务器域名 */
    public final static String HTTP_MAIL_DOMAIN = "server.example";
    /** 服务地址 */
    public final static String HTTP_MAIL_HOST_PORT = "";

    private final String tag = HttpMailController.class.getSimpleName();

    /**
     * Created lazily by getInstance and never reset in this class, so every caller shares one
     * controller; the controller keeps no Context, and each request method takes the Context it
     * needs as an argument.
     */
    private static HttpMailController instance;
    // 将构造函数设置为私有
    private HttpMailController() {
    }

    // 返回 HttpMailController的实例
    public static synchronized HttpMailController getInstance(Context context) {
        // Because getInstance is synchronized, two threads cannot both see null here and build two
        // instances; the Context argument is not used or stored.
        if (instance == null) {
            instance = new HttpMailController();
        }
        return instance;
    }

    /**登录成功后获取注册邮箱名
     * */
    private void testLogin(final Context context ,
                           final Account account , final GetRegisterMailNameRequestListener listener ){
        // Queues a type "0" login; a non-empty "sid" in the response leads into
        // requestRegisterMailName, while a network error or a verify-code prompt is ignored and
        // the listener hears nothing.
        VolleyConnectManager.addRequest(new LoginRequest(context ,account, new LoginRequestListener() {
            @Override
            public void onLoginResponse( final HashMap<String, String> result) {
                // TextUtils.isEmpty treats both a missing key (null) and an empty value as
                // failure, so only a response that actually carries a session id continues.
                if(!TextUtils.isEmpty(result.get("sid"))){
                    requestRegisterMailName(context , account ,listener );
                }
                else{
                    Log.e("test", "login failed");
                }
            }
            // Both remaining callbacks are empty, so a failed or verify-code login ends here
            // without reaching the listener.
            @Override
            public void onLoginErrorResponse(VolleyError error) {
            }
            @Override
            public void onLoginSpNeedVerifyCode() {
            }
        }, "0"));
    }

    /**异步获取sid
     * */
    private void requestRegisterMailNameLogin(final Context context ,
                                              final Account account , final GetRegisterMailNameRequestListener listener ){
        // Reached only from requestRegisterMailName when LibCommon.isNevelLogin is true; it logs
        // in first and then retries the lookup.
        VolleyConnectManager.addRequest(new LoginRequest(context ,account, new LoginRequestListener() {
            @Override
            public void onLoginResponse( final HashMap<String, String> result) {
                // A missing "sid" key counts as an empty value, so it takes the failure branch. On
                // failure or a network error the listener hears that there is no valid session.
                if(!TextUtils.isEmpty(result.get("sid"))){
                    requestRegisterMailName(context , account ,listener );
                }
                else{
                    Log.e("test", "login failed");
                    // The same callback serves both failure paths, the empty-sid response here and
                    // the VolleyError below, so the listener cannot tell them apart.
                    listener.onSessionValid();
                }
            }
            @Override
            public void onLoginErrorResponse(VolleyError error) {
                listener.onSessionValid();
            }
            @Override
            public void onLoginSpNeedVerifyCode() {
            }
        }, "0"));

    }

    /**
     * Chooses between logging in first and asking for the name directly; the retry after login
     * calls back into this method, so the name request is queued only once isNevelLogin returns
     * false for the account's email.
     */
    public void requestRegisterMailName(Context context , Account account , GetRegisterMailNameRequestListener listener ){
        if(LibCommon.isNevelLogin(context, account.getEmail())){
            requestRegisterMailNameLogin(context  ,account  ,listener );
            return ;
        }
        // Queued without a tag, so neither cancelLogin nor cancelAutoDownloadMsgContent can remove
        // it.
        GetRegisterMailNameRequest mGetRegisterMailNameRequest = new GetRegisterMailNameRequest(context ,account ,listener);
        VolleyConnectManager.addRequest(mGetRegisterMailNameRequest);
    }

    /**
     * Wraps the caller's listener so that a server demand for a verify code triggers an automatic
     * second login before the caller sees any response.
     */
    public void requestLogin(final Context context , final Account account , final LoginRequestListener listener ){
        LoginRequestListener requestListener = new LoginRequestListener() {

            @Override
            public void onLoginSpNeedVerifyCode() {
                listener.onLoginSpNeedVerifyCode();
            }

            @Override
            public void onLoginResponse(HashMap<String, String> result) {

                // The containsKey check and equals on the constant keep a response without
                // "error_code" from matching; any other error code is passed straight to the
                // caller unchanged.
                if(result.containsKey("error_code") && "FA_SP_NEED_VERIFY_CODE".equals(result.get("error_code"))){
                    // 需要验证码时以类型 "2" 重新登录
                    LoginRequest loginRequest = new LoginRequest(context ,account, this, "2");
                    // The retry reuses this wrapper as its listener, so its response goes through
                    // the same check again, and it carries the tag cancelLogin uses, so cancelling
                    // still covers it.
                    loginRequest.setTag("login request");
                    VolleyConnectManager.addRequest(loginRequest, "login request");
                } else{
                    listener.onLoginResponse(result);
                }
            }

            @Override
            public void onLoginErrorResponse(VolleyError error) {
                listener.onLoginErrorResponse(error);
            }
        };
        // The first attempt always uses login type "0"; only the verify-code branch above switches
        // to "2".
        LoginRequest loginRequest = new LoginRequest(context ,account, requestListener, "0");
        loginRequest.setTag("login request");
        VolleyConnectManager.addRequest(loginRequest, "login request");
    }

    /**
     * Cancels every queued request tagged "login request", which covers both the first attempt and
     * any type "2" retry; the register-name logins above carry no tag and are not affected.
     */
    public void cancelLogin(){
        VolleyConnectManager.cancelAllRequest("login request");
    }
    /** 发送获取新邮件Mid的http请求
     * @param context 上下文
     * @param account 邮箱账号
     * @param folderId 邮箱文件夹ID
     * @param observer
     */
    public void requestNewMailMids( Context context ,Account account , String folderId ,Observer observer){
        // This method and the four after it all call mbox:searchMessages; they differ only in the
        // control class that handles the reply and in the body parameters passed to it.
        BaseRequestControl control = new ListNewMessageUidsControl(context ,account);
        control.addGetParam("func", "mbox:searchMessages");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.setBodyParams(folderId);
        control.addObserver(observer);
        // These five list and search builders pass false to sendRequest, while the other builders
        // use the no-argument form or the tagged form.
        control.sendRequest(false);
    }
    /** 发送获取邮件列表的http请求
     * @param context 上下文
     * @param account 邮箱账号
     * @param mids 邮件的Mid set
     * @param observer
     */
    public void requestListMessages( Context context ,Account account , HashSet<String> mids ,Observer observer){
        // The mids set goes to the control as one body parameter; how it is serialised is up to
        // ListMessagesControl.
        BaseRequestControl control = new ListMessagesControl(context ,account);
        control.addGetParam("func", "mbox:getMessageInfo");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.setBodyParams(mids);
        // This method and requestMoveMessage are the only ones here that call
        // setHandleInThread(true).
        control.setHandleInThread(true);
        control.addObserver(observer);
        control.sendRequest(false);
    }

    /** 发送获取邮件列表更多邮件的http请求
     * @param context 上下文
     * @param account 邮箱账号
     * @param folderId 邮箱文件夹ID
     * @param date 时间戳
     * @param observer
     */
    public void requestMoreMail( Context context ,Account account , String folderId ,long date,Observer observer){
        // The date is a long timestamp passed with the folder id, and ListMoreMessagesControl
        // builds the search body from the pair.
        BaseRequestControl control = new ListMoreMessagesControl(context , account);
        control.addGetParam("func", "mbox:searchMessages");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.setBodyParams(folderId , date);
        control.addObserver(observer);
        control.sendRequest(false);
    }
    /**是否有更多邮件
     * */
    public void requestHasMoreMail( Context context ,Account account , String folderId ,
    		long serverMinDate , long localMaxDate,Observer observer){
        BaseRequestControl control = new ListHasMoreMessageControl(context , account);
        control.addGetParam("func", "mbox:searchMessages");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        // Passes three body values in this order: folder id, then the server's minimum date, then
        // the local maximum date; the control reads them by position.
        control.setBodyParams(folderId , serverMinDate , localMaxDate);
        control.addObserver(observer);
        control.sendRequest(false);
    }
    /**更多数
     * */
    public void requestHasDateMail( Context context ,Account account , String folderId ,
                                   long localMaxDate , long localMinDate,Observer observer){
        BaseRequestControl control = new ListHasDateMessageControl(context , account);
        control.addGetParam("func", "mbox:searchMessages");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        // The order here is folder id, local maximum date, local minimum date, which differs from
        // requestHasMoreMail, so arguments must not be swapped between the two.
        control.setBodyParams(folderId , localMaxDate , localMinDate);
        control.addObserver(observer);
        control.sendRequest(false);
    }
    /** 取的所有的文件夹信息
     * @param account 邮箱账号
     */
    public void requestGetAllFolers(Context context ,Account account , Observer observer ) {
        BaseRequestControl control = new GetAllFolersControl(context ,account);
        control.addGetParam("func", "mbox:getAllFolders");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        // The body parameter is the fixed integer 0, so callers cannot choose what is sent for
        // this call.
        control.setBodyParams(0);
        control.addObserver(observer);
        control.sendRequest();
    }

    /** 创建文件夹
     * @param account 邮箱账号
     * @param params
     */
    public void requestCreateFolder(Context context ,Account account , Observer observer , Object... params) {
        // mbox:createUserFolder
        BaseRequestControl control = new CreateFolderControl(context ,account);
        // The varargs params are forwarded as a whole to CreateFolderControl, so their number and
        // meaning are fixed by that control, not checked here.
        control.addGetParam("func", "mbox:createUserFolder");

        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.setBodyParams(params);
        control.addObserver(observer);
        control.sendRequest();
    }
    /** 删除文件夹
     * @param account 邮箱账号
     * @param params
     */
    public void requestDeleteFolder(Context context ,Account account , Observer observer , Object... params) {
        // Unlike its neighbours, this method registers the observer before setting body params;
        // both still happen before sendRequest.
        BaseRequestControl control = new DeleteFolderControl(context ,account);
        control.addGetParam("func", "mbox:deleteFolders");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.addObserver(observer);
        control.setBodyParams(params);
        control.sendRequest();
    }
    /** 修改文件夹信息
     * @param account 邮箱账号
     * @param params
     */
    public void requestModifyFolderInfo(Context context ,Account account , Observer observer , Object... params) {
        // As with folder creation, params pass through unchecked, and ModifyFolderInfoControl
        // interprets them.
        BaseRequestControl control = new ModifyFolderInfoControl(context ,account);
        control.addGetParam("func", "mbox:updateFolders");

        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.setBodyParams(params);
        control.addObserver(observer);
        control.sendRequest();
    }
    
    /** 更新邮件的标签
     * @param account 邮箱账号
     * @param params
     */
    public void requestUpdateMessagesLabel(Context context ,Account account , Observer observer , Object... params) {
        // Three methods here call mbox:updateMessagesLabel, each through a different control
        // class; this one forwards arbitrary params.
        BaseRequestControl control = new UpdateMsgLabelControl(context ,account);
        control.addGetParam("func", "mbox:updateMessagesLabel");

        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.setBodyParams(params);
        control.addObserver(observer);
        control.sendRequest();
    }
    /** 发送邮件移动的http请求
     * @param params list[mid]s
     */
    public void requestMoveMessage(Context context ,Account account , Observer observer , Object... params){
        // The params are forwarded unchecked; per the javadoc they are a list of mids.
        BaseRequestControl control = new MoveMessageControl(context ,account);
        control.addGetParam("func", "mbox:moveMessages");

        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.setHandleInThread(true);
        control.setBodyParams(params);
        control.addObserver(observer);
        control.sendRequest();
    }

    /** 删除邮件的http 请求
     * @param context 上下文
     * @param account 邮箱账号
     * @param params mid
     * @param observer
     */
    public void requestDelMessage(Context context ,Account account , Observer observer ,Object... params){

        BaseRequestControl control = new DelMessageControl(context ,account);
        control.addGetParam("func", "mbox:deleteMessages");

        control.addGetParam("sid", LibCommon.buildHttpSid(context ,account.getEmail()));
        control.setBodyParams(params);
        control.addObserver(observer);
        control.sendRequest();
    }

    /** 更新邮件状态的http 请求
     * @param context 上下文
     * @param account 邮箱账号
     * @param mids 邮件的Mid
     * @param threadIds 会话ID, 可为null
     * @param flag 状态标志
     * @param value 状态值
     */
    public void requestUpdateMessageStatus(Context context ,Account account , String mids[] , Integer threadIds[] ,Flag flag, int value){
        //mbox:updateMessagesStatus
        BaseRequestControl control = new UpdateMessagesStatusControl(context, account);
        // No observer is registered on this control, so a caller of this method gets no result
        // back from this class.
        control.addGetParam("func", "mbox:updateMessagesStatus");

        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        // A null threadIds array chooses the three-value body (flag, value, mids), and a non-null
        // one appends the thread ids as a fourth value.
        if(threadIds == null) {
            control.setBodyParams(flag, value, mids);
        }else{
            control.setBodyParams(flag, value, mids, threadIds);
        }
        control.sendRequest();
    }

    /** 更新邮件状态的http 请求
     * @param context 上下文
     * @param account 邮箱账号
     * @param params
     * @param observer
     */
    public void requestMessageStarredState(Context context ,Account account , Observer observer ,Object params){
        //mbox:updateMessagesStatus
        BaseRequestControl control = new MessageStarredStateControl(context ,account);
        // This calls the same server function as requestUpdateMessageStatus but goes through
        // MessageStarredStateControl and takes one untyped params object.
        control.addGetParam("func", "mbox:updateMessagesStatus");

        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.setBodyParams(params);
        control.addObserver(observer);
        control.sendRequest();
    }
    /** 获取写信信息
     * @param context 上下文
     * @param account 邮箱账号
     * @param observer
     */
    public void requestGetComposeId(Context context ,Account account , Observer observer ){
        // mbox:getComposeId
        BaseRequestControl control = new GetComposeIdControl(context ,account);
        // No body params are set, so the request carries only the func and sid GET parameters.
        control.addGetParam("func", "mbox:getComposeId");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.addObserver(observer);
        control.sendRequest();
    }
    /**
     * 单标签添加
     * @param context
     * @param account
     */
    public void requestMessageAddLabel(Context context, Account account, String mids){
        // The control is sent with only func and sid GET parameters; no body params are set here.
        BaseRequestControl control = new MessageAddLabelControl(context, account);
        control.addGetParam("func", "mbox:updateMessagesLabel");
        
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.sendRequest();
    }
    /** 上传附件
     * @param context 上下文
     * @param account 邮箱账号
     */
    public void requestUploadAttachment(Context context ,Account account , String composeId, String sip,String boundary,
    		int filesize,String timestamp,String fileid, String type,String range, String Filename,byte[] Filedata,
    		
    		Observer observer ){
        // Uses the attach:upload2 function and passes the file bytes, together with their
        // metadata, to the control in one body call.
        BaseRequestControl control = new UploadAttachmentControl(context ,account);
        control.addGetParam("func", "attach:upload2");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        // composeId and sip become GET parameters only when non-null, so a null value leaves the
        // key out of the query string.
        if(composeId != null){
            control.addGetParam("composeId", composeId);
        }
        if(sip != null){
            control.addGetParam("sip", sip);
        }
        // sip goes into the body even when it is null; filesize is turned into text, so 2048
        // becomes "2048".
        control.setBodyParams(sip,boundary,String.valueOf(filesize),timestamp,fileid,type,range,Filename,Filedata);
        control.addObserver(observer);
        control.sendRequest();
    }


    /** 发送邮件
     * @param context 上下文
     * @param account 邮箱账号
     */
    public void requestSendMessage(Context context ,Account account, String composeId, String from ,String to ,
    		String cc , String bcc ,String subject, String area ,ArrayList<UploadAttachment> attas ,
    		Observer observer ){

        // All eight message parts, including the attachment list, are handed to SendMessageControl
        // as body params in a fixed order.
        BaseRequestControl control = new SendMessageControl(context ,account);
        control.addGetParam("func", "mbox:compose");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        // The guid is the current millisecond clock as a string, so two sends in the same
        // millisecond would carry the same guid.
        control.addGetParam("guid", "" + System.currentTimeMillis());
        control.setBodyParams(composeId ,from ,to ,cc ,bcc ,subject ,area ,attas);
        // This is the only builder here that calls setIsShowPostProgress(true).
        control.setIsShowPostProgress(true);
        control.addObserver(observer);
        control.sendRequest();
    }

    /** 设置会话串开关状态
     * @param context 上下文
     * @param account 邮箱账号
     */
    public void requestSetSessionEnabled(Context context ,Account account ,Observer observer){
        // The body value is always "1", so this method can only send that one setting.
        BaseRequestControl control = new SetThreadModeControl(context ,account);

        control.addGetParam("func", "mbox:setSessionMode");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.setBodyParams("1");
        control.addObserver(observer);
        control.sendRequest();
    }

    /** 搜索邮件
     * @param context 上下文
     * @param account 邮箱账号
     */
    public void requestSearchMessages(Context context ,Account account , String key ,long date ,Observer observer ){
        // mbox:searchMessages
        BaseRequestControl control = new SearchMessagesControl(context ,account ,key);
        // The search key goes to the SearchMessagesControl constructor, not to setBodyParams.
        control.addGetParam("func", "mbox:searchMessages");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        // The body carries the integer 0 and the given date timestamp, in that order.
        control.setBodyParams(0 , date);
        control.addObserver(observer);
        control.sendRequest();
    }

    /** 获取邮件正文
     * @param context 上下文
     * @param account
     */
    public void requestMessageContent(Context context ,Account account , Observer observer ,Object... params){
        // mbox:readMessage
        BaseRequestControl control = new MessageContentControl(context ,account);
        // Builds the same mbox:readMessage request as requestAutoDownloadMsgContent, but sends it
        // with no tag, so cancelAutoDownloadMsgContent does not affect it.
        control.addGetParam("func", "mbox:readMessage");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.setBodyParams(params);
        control.addObserver(observer);
        control.sendRequest();
    }
    
    /** 自动下载邮件正文
     * @param context 上下文
     * @param account
     */
    public void requestAutoDownloadMsgContent(Context context ,Account account , Observer observer ,Object... params){
        // mbox:readMessage
        BaseRequestControl control = new MessageContentControl(context ,account);
        control.addGetParam("func", "mbox:readMessage");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.setBodyParams(params);
        control.addObserver(observer);
        // The tag string must match the one in cancelAutoDownloadMsgContent for the cancel to find
        // these requests.
        control.sendRequest("automsgcontent request");
    }
    
    /**
     * Cancels only requests queued under "automsgcontent request"; user-opened message reads from
     * requestMessageContent keep running.
     */
    public void cancelAutoDownloadMsgContent(){
        VolleyConnectManager.cancelAllRequest("automsgcontent request");
    }

    /** 请求附件
     * @param context 上下文
     *
     */
    public Request requestAttachment(Context context ,Account account , Observer observer ,Object... params){
        // Unlike the other builders, this one sends everything as GET parameters read by index
        // from params.
        BaseRequestControl control = new AttachmentControl(context ,account);
        control.addGetParam("func", "attach:download");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        // params needs at least eight entries in the order mid, offset, size, name, type, isRange,
        // encoding, savetype; fewer throws ArrayIndexOutOfBoundsException, and a non-String at
        // index 0, 1, 3, 4, 6 or 7 throws ClassCastException.
        String mid = (String) params[0];
        String offset = (String)params[1];
        // Entries 2 and 5 are joined with an empty string instead of being cast, so any type
        // works: a Long 4096 gives "4096", Boolean true gives "true" and null gives "null".
        String size = "" + params[2];
        String name = (String)params[3];
        String type = (String)params[4];
        String isRange = "" + params[5];
        String encoding = (String)params[6];
        String savetype = (String)params[7];
        control.addGetParam("mid", mid);
        control.addGetParam("offset", offset);
        control.addGetParam("size", size);
        control.addGetParam("name", name);
        control.addGetParam("type", type);
        control.addGetParam("isRange", isRange);
        control.addGetParam("encoding", encoding);
        control.addGetParam("savetype", savetype);
        control.addObserver(observer);
        control.sendRequest();
        // Returns whatever Request object the control holds after sendRequest; it is the only
        // method here that returns a value.
        return control.getCurrentRequest();
    }
    
    public void requestMssageAttachinfos(Context context ,Account account , 
    		HashSet<String> mids , Observer observer ){
        // attach:refresh
        BaseRequestControl control = new MessageAttachInfoControl(context ,account);
        // Asks the attach:refresh function for attachment info on the given set of mids.
        control.addGetParam("func", "attach:refresh");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.setBodyParams(mids);
        control.addObserver(observer);
        control.sendRequest();
    }
    /**
     * 获取别名信息
     * @param context 上下文
     * @param email 用户邮箱账号
     */
    public void requestAlias(Context context ,Account account,String email , Observer observer){
        // user:alias
        BaseRequestControl control = new AliasControl(context ,account);
        control.addGetParam("func", "user:alias");
        // The sid is built from the email argument instead of account.getEmail(), so both must
        // refer to the same mailbox for the session to match.
        control.addGetParam("sid", LibCommon.buildHttpSid(context, email));
        control.addObserver(observer);
        control.setBodyParams("list");
        control.sendRequest();
    }
    
    /**
     * 获取邮件联系人信息
     * @param context 上下文
     * @param account 用户邮箱账号
     * @param sid 邮箱的sid
     */
    public void requestPersonalDetail(Context context ,Account account, String sid , Observer observer){
        // No "func" GET parameter is added; the request has the account's sid and formattype=json
        // in the query string.
        BaseRequestControl control = new PersonalDetailControl(context ,account);
        
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.addGetParam("formattype", "json");
        
        control.addObserver(observer);
        // The sid argument is sent in the body, separate from the sid built for the query string.
        control.setBodyParams(sid);
        control.sendRequest();
    }
    
    /**
     * Same pattern as the other builders, calling mbox:setTaskMessages with params forwarded
     * unchecked.
     */
    public void setTaskMessages(Context context ,Account account , Observer observer ,Object... params){
        BaseRequestControl control = new TaskMessagesControl(context ,account);
        control.addGetParam("func", "mbox:setTaskMessages");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.setBodyParams(params);
        control.addObserver(observer);
        control.sendRequest();
    }
    /**
     * 更新邮件标签：标签批量添加
     * */
    public void updateMessagesLabel(Context context ,Account account , Observer observer ,Object... params){
        // Batch label update via MessagesLabelControl, using the same function name as
        // requestUpdateMessagesLabel.
        BaseRequestControl control = new MessagesLabelControl(context ,account);
        control.addGetParam("func", "mbox:updateMessagesLabel");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        
        control.setBodyParams(params);
        control.addObserver(observer);
        control.sendRequest();
    }
    /**
     * VIP优先体验查询
     * */
    public void queryVip(Context context ,Account account ,
    		Response.Listener onSuccess ,
    		Response.CommonListener onFailed ,
    		Observer observer ,Object... params){
        // Bypasses BaseRequestControl: the sid, both listeners and params go into the constructor.
        QueryVipControl control = new QueryVipControl(context ,account,
        		LibCommon.buildHttpSid(context, account.getEmail()),
        		onSuccess,onFailed,params);
        // The observer argument is never registered with the control.
        control.sendRequest();
    }
    /**
     * 获取属性
     * */
    public void getAttrs(Context context ,Account account , Observer observer ,Object... params){
        // Calls user:getAttrs with params forwarded unchecked and the result sent to the observer.
        BaseRequestControl control = new AttrsControl(context ,account);
        control.addGetParam("func", "user:getAttrs");
        control.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        control.setBodyParams(params);
        control.addObserver(observer);
        control.sendRequest();
    }
}
