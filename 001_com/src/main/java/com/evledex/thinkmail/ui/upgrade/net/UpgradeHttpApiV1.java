/*
 * Posts request entities through an AsyncHttpClient, passing the entity itself as the last
 * argument of post. Each entity's header map becomes Header objects and its payload a UTF-8 string
 * body. BaseEntity requests take their body from Gson serialization of the request object, and
 * other AEntity requests from getSendData(). The path constants are relative and are joined to the
 * base URL by fullUrl. That base is static, so the most recently built instance sets it for all.
 */
package com.evledex.thinkmail.ui.upgrade.net;

import com.evledex.thinkmail.lib.EvtLogUtil;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class UpgradeHttpApiV1 {
    private AsyncHttpClient mAsyncHttpClient;

    private static final String ACCEPT_VALUE = "text/javascript";

    private static final String TAG = "ThinkDriveHttpApiV1";

    public static String URL_USERLOGIN = "/userlogin.do?returnType=json";
	
    public static final String URL_API_LOGOUT = "/userlogout.do";

    public static final String URL_SERVICE_COMMON_FILE = "/service/common/file.do";

    public static final String URL_SERVICE_GROUP_GROUP = "/service/group/group.do?func=disk:groupList";

    public static final String URL_SERVICE_HISTORY_FILE = "/service/history/file.do";

    public static final String URL_SERVICE_SHARE_FILESHARE = "/service/share/fileshare.do";

	public static final String URL_API_INIT_INIT = "/api/init/init.do";

    /** API-个人云服务接口 */
	public static final String URL_API_SYNC_INFO = "/api/sync/info.do";
    
    /** 个人云SERVICE-获取分享给我的文件 */
    public static final String URL_SERVICE_SHARE_TO_ME = URL_SERVICE_SHARE_FILESHARE
            + "?func=share:toMe";

    /** 个人云SERVICE-获取我的分享 */
    public static final String URL_SERVICE_SHARE_FROM_ME = URL_SERVICE_SHARE_FILESHARE
            + "?func=share:fromMe";

    public static final String URL_SERVICE_DISK_SEARCH = "/service/disk/search.do?func=disk:search";

    /** 搜索文件Index列表 */
    public static final String URL_SERVICE_FILE_SEARCH = "/service/disk/search.do?func=disk:searchIndex";

    public static final String URL_SERVICE_GROUPLIST = "/service/group/group.do?func=group:groupList";

    public static final String URL_SERVICE_GROUPINFO = "/service/group/group.do?func=group:groupInfo";

    public static final String URL_FILE_DOWNLOAD = "/service/common/file.do?func=common:download";

    public static final String URL_FILE_UPLOAD = "/service/common/file.do?func=common:upload";

    public static final String URL_FOLDER_CREATE = "/service/common/file.do?func=common:createFolder";

    public static final String URL_FOLDER_DELETE = "/service/common/file.do?func=common:deleteFile";

    public static final String URL_FOLDER_RENAME = "/service/common/file.do?func=common:rename";

    public static final String URL_FOLDER_MOVEORCOPY = "/service/common/file.do?func=common:mvOrCp";

    private static final String CONTENTTYPE_VALUE = "application/xml; charset=utf-8";

    private static String mApiBaseUrl;

    public static final int COMEFROM = 21;

    public UpgradeHttpApiV1(String domain, String clientVersion) {
        mApiBaseUrl = domain;
        mAsyncHttpClient = new AsyncHttpClient();
    }

    /**
     * Plain concatenation: base B with URL_API_LOGOUT gives B followed by "/userlogout.do". Before
     * any instance exists the base is null, and the result starts with "null".
     */
    public static String fullUrl(String url) {
        return mApiBaseUrl + url;
    }

    /**
     * Takes the generic AEntity path even when given a BaseEntity, because overloads are chosen by
     * static type. Its body therefore comes from getSendData().
     */
    void downloadRequest(AEntity entity) {
        post(entity);
        EvtLogUtil.LogUtil(TAG, "deleteFile request url is: " + entity.url);
    }

    void uploadRequest(AEntity entity) {
        post(entity);
        EvtLogUtil.LogUtil(TAG, "upload request url is: " + entity.url);
    }

    private void post(AEntity entity) {
        Header[] headers = getBaseHeaders(entity.httpHeaders);
        HttpEntity httpEntity = getHttpEntity(entity.getSendData());
        mAsyncHttpClient.post(null, headers, httpEntity, CONTENTTYPE_VALUE,
                entity);
    }

    /**
     * The static type BaseEntity selects the post overload below, which serializes the request
     * object.
     */
    public void sendRequest(BaseEntity entity) {
    	EvtLogUtil.LogUtil(TAG, "request url is: " + entity.url);
        post(entity);
    }

    private void post(BaseEntity entity) {
        Header[] headers = getBaseHeaders(entity.httpHeaders);
        String sendData = entity.getSendData(entity.getRequestObj());
        EvtLogUtil.LogUtil(TAG,"request data length is: " + (sendData == null ? 0 : sendData.length()));
        HttpEntity httpEntity = getHttpEntity(sendData);
        // The request object is dropped once serialized, so sending the same entity again would
        // post the text null.
        entity.setRequestObj(null);
        mAsyncHttpClient.post(null, headers, httpEntity, CONTENTTYPE_VALUE,
                entity);
    }

    private HttpEntity getHttpEntity(String data) {
        HttpEntity httpEntity = null;
        // No data means no body entity; a charset error also leaves it null.
        if (data == null) {
            httpEntity = null;
        } else {
            try {
                httpEntity = new StringEntity(data, "UTF-8");
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        return httpEntity;
    }

    /**
     * Copies headers in the map's iteration order; a null map gives a null array and an empty map
     * a zero-length one.
     */
    private Header[] getBaseHeaders(Map<String, String> httpHeaders) {
        Header[] headerArr = null;
        if (httpHeaders == null) {
            headerArr = null;
        } else {
            headerArr = new BasicHeader[httpHeaders.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
                headerArr[i] = new BasicHeader(entry.getKey(), entry.getValue());
                i++;
            }
        }
        return headerArr;
    }
}
