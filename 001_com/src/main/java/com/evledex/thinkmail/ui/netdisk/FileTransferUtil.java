/*
 * Uploads a local file to a webmail net-disk service in two HTTP steps: a JSON request to the
 * disk:upload endpoint returns upload details, then the file bytes are POSTed as
 * multipart/form-data to the address it names. uploadReady leads to upload, which sends
 * server-supplied form fields ahead of the file and only logs the reply or posts an error message.
 * commonUploadReady leads to commonUpload, which sends the file alone and turns the XML reply into
 * a share URL through getDownloadUrl. For an .mp4 or .mp3 file, commonUpload records the media
 * URL, writes a thumbnail bitmap to a .jpg path, points filePath at it and runs commonUploadReady
 * again, so the listener hears success only from the .jpg pass. The instance carries state across
 * these passes in filePath, cookieMap, mediaurl, mtype and the width and height fields.
 */
package com.evledex.thinkmail.ui.netdisk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import cn.evledex.common.http.asynchttp.AsyncHttpUtil;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleJsonRequestListener;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FileManage;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.manager.GroupInfoControl;
import com.evledex.thinkmail.lib.netdisk.request.BaseRequest;
import com.evledex.thinkmail.lib.netdisk.response.BaseNetDiskResponse;
import com.evledex.thinkmail.lib.util.MD5FileUtil;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.suning.SNEmail.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * One instance serves one upload chain: filePath is rewritten between passes and mediaurl, mtype,
 * mwidth and mheight keep what earlier passes found, so later calls see the results of earlier
 * ones.
 */
public class FileTransferUtil {

	private Context mContext;
	/**
	 * Base server address; the disk:upload path and the sid query are appended to it in both
	 * ...Ready methods.
	 */
	private String url;
	private String filePath;
	private Account mAccount;
	/**
	 * Filled by uploadReady or commonUploadReady before their network request, then read by upload
	 * and commonUpload for the Cookie header, so those two must only run after one of the ...Ready
	 * methods.
	 */
	Map<String, String> cookieMap;
	private boolean isVideo = true;

	private String mediaurl;// 播放原图地址：
	private String mtype;// 媒文件类型：video audio img file
	private String mediaimgurl;// 媒文件说明文件指向地址
	/**
	 * The 200 defaults reach onSuccess unchanged when a .jpg is uploaded directly; the video and
	 * audio thumbnail steps overwrite them first.
	 */
	private int mwidth = 200, mheight = 200;// 文件是图片时，宽度高度

	/**
	 * Set to "width_height" of the thumbnail source, for example "320_240".
	 */
	private String msize;

	/**
	 * Bound to the main looper, so failure messages with what 101 are queued on the main thread
	 * rather than the upload thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public FileTransferUtil(Context mContext, String url, String filePath, Account mAccount) {
		super();
		this.mContext = mContext;
		this.url = url;
		this.filePath = filePath;
		this.mAccount = mAccount;
	}

	/**
	 * The sid comes from LibCommon.buildHttpSid for the account's email and is appended to each
	 * disk:upload request URL.
	 */
	public String getUid() {
		String email = mAccount.getEmail();
		String uId = LibCommon.buildHttpSid(mContext, email);
		System.out.println("email uId is : " + uId);
		return uId;
	}

	/**
	 * First step of the plain upload: asks the server for a fast-upload address and parameters,
	 * and on success hands the parsed UploadFileTransferRsp to upload; failures are only logged.
	 */
	public void uploadReady() {
		UploadFileTransferReq uploadFileTransferReq = new UploadFileTransferReq();
		// These fixed values travel in the request body; this request also carries the file MD5
		// and expects the object-shaped Var response, unlike commonUploadReady.
		uploadFileTransferReq.setAppFileId("");
		uploadFileTransferReq.setComeFrom("1");
		uploadFileTransferReq.setUpType("2");
		uploadFileTransferReq.setParentId("-1");
		uploadFileTransferReq.setFileSize(getFileSize());
		uploadFileTransferReq.setObjectName(getFileName());
		// Built before the request so the same cookies can be reused when upload posts the file
		// bytes.
		cookieMap = GroupInfoControl.buildHttpHeader(mContext,
				mAccount.getEmail());
		try {
			// If hashing fails the exception is only printed, fileMd5 stays unset and the request
			// is still sent.
			uploadFileTransferReq.setFileMd5(MD5FileUtil.getFileMD5String(new File(filePath)));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The request goes to url + "/webmail/service/disk/userdisk.do?func=disk:upload&sid=" +
		// getUid(); the response is mapped into UploadFileTransferRsp.
		AsyncHttpUtil.simpleJsonRequest(mContext,
				url + "/webmail/service/disk/userdisk.do?func=disk:upload&sid="+getUid(),

				uploadFileTransferReq, UploadFileTransferRsp.class, 0, null,
				cookieMap,
				new ISimpleJsonRequestListener<UploadFileTransferRsp>() {
					@Override
					public void onFailed(int statusCode, String message) {
						Log.e("FileTransferUtil", "请求失败");
						Log.e("FileTransferUtil", message);
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(UploadFileTransferRsp response) {
						Log.e("FileTransferUtil", "成功:---->" + response.toString());
						// Success chains straight into the byte upload with the server's
						// parameters.
						upload(response);
					}
				});
	}

	/**
	 * Sends the file as multipart/form-data to var.getFastUploadUrl(): one form part per entry
	 * from getParams, then a "filedata" part with the raw bytes. A 200 reply is read and printed;
	 * any other status, a malformed URL or an IOException posts what 101 to handler.
	 */
	private void upload(UploadFileTransferRsp uploadFileTransferRsp) {
		final int TIME_OUT = 30 * 1000; // 超时时间
		final String CHARSET = "UTF-8"; // 设置编码
		final int MSG_UPLOAD_ERROR = 101;
		UploadFileTransferRsp.Var var = uploadFileTransferRsp.getVar();
		File file=new File(filePath);
		if(file!=null){
            /**
             * 当文件不为空，把文件包装并且上传
             */
            String BOUNDARY = "----WebKitFormBoundarySGNo4fu2qR3BtBoH"; //数据分隔线
            // The Content-Type header carries the boundary without a prefix; body delimiters add
            // "--" in front and the closing one adds "--" after it as well, as multipart/form-data
            // requires.
            String PREFIX = "--" , LINEND = "\r\n";
            String MULTIPART_FROM_DATA = "multipart/form-data";
            StringBuffer buffer = new StringBuffer(var.getFastUploadUrl());
            Log.e("FileTransferUtil", buffer+"");
            // Parameters are gathered before the connection opens; getParams reads the file size
            // again and parses it for the range field.
            Map<String, String> params = getParams(var);
            HttpURLConnection conn = null;
            try {
                URL uri = new URL(buffer.toString());
                conn = (HttpURLConnection) uri.openConnection();
                conn.setReadTimeout(TIME_OUT);
                conn.setConnectTimeout(TIME_OUT);
                conn.setDoInput(true); //允许输入流
                conn.setDoOutput(true); //允许输出流
                conn.setUseCaches(false); //不允许使用缓存
                conn.setRequestMethod("POST"); //请求方式
                conn.setRequestProperty("Charset", CHARSET); //设置编码
                // Reads the Cookie entry saved by uploadReady; calling upload without it would
                // fail on a null cookieMap.
                conn.setRequestProperty("Cookie", cookieMap.get("Cookie"));
                conn.setRequestProperty("connection","keep-alive");
                conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
                if(file!=null){
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    StringBuffer sb = new StringBuffer();

                    // Form fields are written ahead of the file part, each opened by "--" +
                    // BOUNDARY.
                    setParams(params,sb,(PREFIX + BOUNDARY),LINEND);
                    sb.append(PREFIX + BOUNDARY + LINEND);
                    sb.append("Content-Disposition: form-data; name=\"filedata\"; filename=\"" +
                            file.getName() + "\"" + LINEND);
                    sb.append("Content-Type: application/octet-stream"+LINEND);
                    sb.append(LINEND);
                    // Part headers go out before any file bytes so the server can read the part's
                    // name and filename first.
                    dos.write(sb.toString().getBytes());

                    InputStream is = new FileInputStream(file);
                    // Copies the file in 8192-byte chunks; a read error stops the copy, is
                    // printed, and the body is still closed with the end boundary.
                    byte[] bytes = new byte[8192];
                    int len = 0;
                    try {
                        while((len=is.read(bytes))!=-1){
                            dos.write(bytes,0,len);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    is.close();
                    // CRLF ends the file part, then "--" + BOUNDARY + "--" + CRLF marks the end of
                    // the whole body.
                    dos.write(LINEND.getBytes());
                    byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
                    dos.write(end_data);
                    dos.flush();
                    dos.close();

                    // Blocks until the server answers; only status 200 counts as success here.
                    int res = conn.getResponseCode();
                    // Reply lines are joined without line breaks and only printed; nothing is
                    // passed back to a caller.
                    if(res==200){
                        InputStream input = conn.getInputStream();
                        BufferedReader bf = new BufferedReader(new InputStreamReader(input,"UTF-8"));
                        StringBuffer buffer4 = new StringBuffer();
                        String line = null;
                        while ((line=bf.readLine())!=null){
                            buffer4.append(line);
                        }
                        bf.close();
                        String result = buffer4.toString();
                        if(!result.equals("")){
                        	System.out.println("upload result is :"+result);
                        }
            		}else{
            			// Non-200 replies post message 101 to the main-thread handler.
            			Message msg = handler.obtainMessage();
    					msg.what = MSG_UPLOAD_ERROR;
    					handler.sendMessage(msg);
            		}
                }
            } catch (MalformedURLException e) {
            	// A malformed fastUploadUrl or any I/O failure posts the same message 101 as a
            	// non-200 reply.
            	Message msg = handler.obtainMessage();
				msg.what = MSG_UPLOAD_ERROR;
				handler.sendMessage(msg);
                e.printStackTrace();
            } catch (IOException e) {
            	Message msg = handler.obtainMessage();
				msg.what = MSG_UPLOAD_ERROR;
				handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike so the connection is released.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
	}

	/**
	 * Builds the form fields for upload: most values are copied from the server's Var, while
	 * filesize, filename and range are computed from the local file.
	 */
	private Map<String,String> getParams(UploadFileTransferRsp.Var var){
        Map<String,String> params = new HashMap<String, String>();
        params.put("cmd",var.getCmd());
        params.put("type",var.getType());
        params.put("version",var.getVersion());
        params.put("comefrom",var.getComeFrom());
        params.put("taskno",var.getTaskNo());
        params.put("fileid",var.getFileId());
        params.put("middleurl",var.getMiddleUrl());
        params.put("filesize",getFileSize());
        params.put("timestamp",var.getTimestamp());
        params.put("ssoid", var.getSsoid());
        params.put("flowtype",var.getFlowType());
        params.put("userlevel",var.getUserLevel());
        params.put("usernumber",var.getUserNumber());
        params.put("filemd5",var.getFileMd5());
        params.put("filename",getFileName());
        // Declares the whole file as one range; a 1024-byte file gives "0-1023".
        params.put("range","0-"+(Integer.parseInt(getFileSize())-1));  //待上传的文件起始范围
        params.put("fingerprint",var.getFingerPrint());
        return params;
    }

	//请求参数的设置方法
    private void setParams(Map<String,String> params,StringBuffer sb,String atart,String end){
        // Each entry becomes "--BOUNDARY", CRLF, a Content-Disposition line naming the key, a
        // blank line, the value and CRLF; entries come out in HashMap iteration order, not in the
        // order getParams put them.
        for(String key:params.keySet()){
            sb.append(atart);
            sb.append(end);
            sb.append("Content-Disposition: form-data; name=\""+key+"\"");
            sb.append(end);
            sb.append(end);
            sb.append(params.get(key));
            sb.append(end);
        }
    }

	/**
	 * Takes the text after the last '/', so "/sdcard/a/b.mp4" gives "b.mp4"; with no '/' the index
	 * is -1 and the whole path is returned.
	 */
	private String getFileName() {
		int index = filePath.lastIndexOf("/");
		return filePath.substring(index + 1, filePath.length());
	}

	/**
	 * Size comes from available() on a fresh FileInputStream and is returned as a decimal string;
	 * if the file cannot be opened or read the result is "0".
	 */
	private String getFileSize() {
		File file = new File(filePath);
		int fileLen = 0;
		try {
			FileInputStream fis = new FileInputStream(file);
			fileLen = fis.available();
			fis.close();
		} catch (IOException e) {
			fileLen = 0;
			e.printStackTrace();
		}

		return String.valueOf(fileLen);
	}

	/**
	 * First step of the listener-based upload used for compose attachments: asks the server for an
	 * upload URL and on success passes the response to commonUpload, or reports the server message
	 * to uploadListener.onFailure. commonUpload calls it again for video and audio thumbnails.
	 */
	public void commonUploadReady(final MessageCompose.UploadListener uploadListener) {
		UploadFileTransferReq uploadFileTransferReq = new UploadFileTransferReq();
		uploadFileTransferReq.setComeFrom("1");
		// Unlike uploadReady, no MD5 or appFileId is set, and the reply is read as
		// CommonUploadFileTransferRsp, whose var is a single string.
		uploadFileTransferReq.setUpType("1");
		uploadFileTransferReq.setParentId("-1");
		uploadFileTransferReq.setFileSize(getFileSize());
		uploadFileTransferReq.setObjectName(getFileName());
		cookieMap = GroupInfoControl.buildHttpHeader(mContext,
				mAccount.getEmail());
		AsyncHttpUtil
				.simpleJsonRequest(
						mContext,
						url + "/webmail/service/disk/userdisk.do?func=disk:upload&sid="+getUid(),
						uploadFileTransferReq, CommonUploadFileTransferRsp.class,
						0, null, cookieMap,
						new ISimpleJsonRequestListener<CommonUploadFileTransferRsp>() {
							@Override
							public void onFailed(int statusCode, String message) {
								Log.e("FileTransferUtil", "请求失败");
								Log.e("FileTransferUtil", message);
								// Request-level failures reach the caller with the server's
								// message.
								uploadListener.onFailure(message);
							}

							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(CommonUploadFileTransferRsp response) {
								Log.e("FileTransferUtil", "成功:---->" + response.toString());
								// Success hands the upload URL on to commonUpload together with
								// the same listener.
								commonUpload(response, uploadListener);
							}
						});
	}

	/**
	 * Reply for the common upload request; var holds the complete upload URL that commonUpload
	 * posts to.
	 */
	class CommonUploadFileTransferRsp extends BaseNetDiskResponse<CommonUploadFileTransferRsp> {

		private static final long serialVersionUID = 1L;
		private String var;
		public String getVar() {
			return var;
		}
		public void setVar(String var) {
			this.var = var;
		}

	}
	/**
	 * Body of the disk:upload request; every field, the size included, is a string set by
	 * uploadReady or commonUploadReady.
	 */
	class UploadFileTransferReq extends BaseRequest<UploadFileTransferReq> {

		private static final long serialVersionUID = 1L;

		String appFileId;
		String comeFrom;
		String upType;
		String parentId;
		String fileSize;
		String objectName;
		String fileMd5;
		public String getAppFileId() {
			return appFileId;
		}
		public void setAppFileId(String appFileId) {
			this.appFileId = appFileId;
		}
		public String getComeFrom() {
			return comeFrom;
		}
		public void setComeFrom(String comeFrom) {
			this.comeFrom = comeFrom;
		}
		public String getUpType() {
			return upType;
		}
		public void setUpType(String upType) {
			this.upType = upType;
		}
		public String getParentId() {
			return parentId;
		}
		public void setParentId(String parentId) {
			this.parentId = parentId;
		}
		public String getFileSize() {
			return fileSize;
		}
		public void setFileSize(String fileSize) {
			this.fileSize = fileSize;
		}
		public String getObjectName() {
			return objectName;
		}
		public void setObjectName(String objectName) {
			this.objectName = objectName;
		}
		public String getFileMd5() {
			return fileMd5;
		}
		public void setFileMd5(String fileMd5) {
			this.fileMd5 = fileMd5;
		}
	}
	/**
	 * Reply for the plain upload request; its Var carries the fast-upload address and the values
	 * getParams copies into the multipart form.
	 */
	class UploadFileTransferRsp extends BaseNetDiskResponse<UploadFileTransferRsp> {

		private static final long serialVersionUID = 1L;
		public class Var implements Serializable{

			private static final long serialVersionUID = 1L;
			private String appFileId;
			private String cmd;
			private String comeFrom;
			private String fastUploadUrl;
			private String fileId;
			private String fingerPrint;
			private String flowType;
			private String middleUrl;
			private String range;
			private String ssoid;
			private String taskNo;
			private String timestamp;
			private String type;
			private String userLevel;
			private String userNumber;
			private String version;
			private String fileMd5;

			/**
			 * Joins fastUploadUrl and fileId with no separator.
			 */
			@Override
			public String toString() {
				return fastUploadUrl+fileId;
			}
			public String getAppFileId() {
				return appFileId;
			}
			public void setAppFileId(String appFileId) {
				this.appFileId = appFileId;
			}
			public String getCmd() {
				return cmd;
			}
			public void setCmd(String cmd) {
				this.cmd = cmd;
			}
			public String getComeFrom() {
				return comeFrom;
			}
			public void setComeFrom(String comeFrom) {
				this.comeFrom = comeFrom;
			}
			public String getFastUploadUrl() {
				return fastUploadUrl;
			}
			public void setFastUploadUrl(String fastUploadUrl) {
				this.fastUploadUrl = fastUploadUrl;
			}
			public String getFileId() {
				return fileId;
			}
			public void setFileId(String fileId) {
				this.fileId = fileId;
			}
			public String getFingerPrint() {
				return fingerPrint;
			}
			public void setFingerPrint(String fingerPrint) {
				this.fingerPrint = fingerPrint;
			}
			public String getFlowType() {
				return flowType;
			}
			public void setFlowType(String flowType) {
				this.flowType = flowType;
			}
			public String getMiddleUrl() {
				return middleUrl;
			}
			public void setMiddleUrl(String middleUrl) {
				this.middleUrl = middleUrl;
			}
			public String getRange() {
				return range;
			}
			public void setRange(String range) {
				this.range = range;
			}
			public String getSsoid() {
				return ssoid;
			}
			public void setSsoid(String ssoid) {
				this.ssoid = ssoid;
			}
			public String getTaskNo() {
				return taskNo;
			}
			public void setTaskNo(String taskNo) {
				this.taskNo = taskNo;
			}
			public String getTimestamp() {
				return timestamp;
			}
			public void setTimestamp(String timestamp) {
				this.timestamp = timestamp;
			}
			public String getType() {
				return type;
			}
			public void setType(String type) {
				this.type = type;
			}
			public String getUserLevel() {
				return userLevel;
			}
			public void setUserLevel(String userLevel) {
				this.userLevel = userLevel;
			}
			public String getUserNumber() {
				return userNumber;
			}
			public void setUserNumber(String userNumber) {
				this.userNumber = userNumber;
			}
			public String getVersion() {
				return version;
			}
			public void setVersion(String version) {
				this.version = version;
			}
			public String getFileMd5() {
				return fileMd5;
			}
			public void setFileMd5(String fileMd5) {
				this.fileMd5 = fileMd5;
			}
		}
		/**
		 * Read by upload through getVar; the rest of the reply is handled by BaseNetDiskResponse.
		 */
		private Var var;

		public Var getVar() {
			return var;
		}

		public void setVar(Var var) {
			this.var = var;
		}
	}
	
	/**
	 * Posts the file as the only multipart part to the URL in the response's var. On a 200 reply
	 * with a non-empty body, the file extension chooses the next step: .mp4 and .mp3 upload a
	 * thumbnail and return, .jpg reports success. A failed status, a bad URL or an I/O error calls
	 * onFailure("") and posts what 101; an empty reply or another extension calls no listener
	 * method.
	 */
	private void commonUpload(CommonUploadFileTransferRsp commonUploadFileTransferRsp, final MessageCompose.UploadListener uploadListener) {
		final int TIME_OUT = 30 * 1000; // 超时时间
		final String CHARSET = "UTF-8"; // 设置编码
		final int MSG_UPLOAD_ERROR = 101;
		File file=new File(filePath);
		if(file!=null){
            /**
             * 当文件不为空，把文件包装并且上传
             */
            String BOUNDARY = "----WebKitFormBoundarySGNo4fu2qR3BtBoH"; //数据分隔线
            String PREFIX = "--" , LINEND = "\r\n";
            String MULTIPART_FROM_DATA = "multipart/form-data";
            // The var string is used as the complete target URL, query included.
            StringBuffer buffer = new StringBuffer(commonUploadFileTransferRsp.getVar());
            HttpURLConnection conn = null;
            try {
                URL uri = new URL(buffer.toString());
                conn = (HttpURLConnection) uri.openConnection();
                conn.setReadTimeout(TIME_OUT);
                conn.setConnectTimeout(TIME_OUT);
                conn.setDoInput(true); //允许输入流
                conn.setDoOutput(true); //允许输出流
                conn.setUseCaches(false); //不允许使用缓存
                conn.setRequestMethod("POST"); //请求方式
                conn.setRequestProperty("Charset", CHARSET); //设置编码
                // Depends on cookieMap set by commonUploadReady just before the request that led
                // here.
                conn.setRequestProperty("Cookie", cookieMap.get("Cookie"));
                conn.setRequestProperty("connection","keep-alive");
                conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
                if(file!=null){
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    StringBuffer sb = new StringBuffer();
                    // No form fields precede the file here; the file part is the whole body apart
                    // from the boundaries.
                    sb.append(PREFIX + BOUNDARY + LINEND);
                    sb.append("Content-Disposition: form-data; name=\"filedata\"; filename=\"" +
                            file.getName() + "\"" + LINEND);
                    sb.append("Content-Type: application/octet-stream"+LINEND);
                    sb.append(LINEND);
                    dos.write(sb.toString().getBytes());

                    InputStream is = new FileInputStream(file);
                    byte[] bytes = new byte[8192];
                    int len = 0;
                    try {
                        while((len=is.read(bytes))!=-1){
                            dos.write(bytes,0,len);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    is.close();
                    dos.write(LINEND.getBytes());
                    byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
                    dos.write(end_data);
                    dos.flush();
                    dos.close();

                    Log.e("FileTransferUtil", "1111");
                    // Blocks until the server replies; the log lines around it only mark progress
                    // through the reply handling.
                    int res = conn.getResponseCode();
                    Log.e("FileTransferUtil", "2222");
                    if(res == 200){
                        InputStream input = conn.getInputStream();
                        Log.e("FileTransferUtil", "3333");
                        BufferedReader bf = new BufferedReader(new InputStreamReader(input,"UTF-8"));
                        Log.e("FileTransferUtil", "4444");
                        StringBuffer buffer4 = new StringBuffer();
                        Log.e("FileTransferUtil", "5555");
                        String line;
                        while ((line=bf.readLine())!=null){
                            buffer4.append(line);
                        }
                        bf.close();
                        String result = buffer4.toString();
                        // The reply is XML that getDownloadUrl parses; which branch runs depends
                        // on filePath's ending, which the video and audio branches change before
                        // the next pass.
                        if(!result.equals("")){
                        	System.out.println("common upload result is :"+result);
                            if (filePath.endsWith(".mp4")) {

								// Video first pass: the video's share URL becomes mediaurl, then a
								// first-frame thumbnail with a play icon is written to a .jpg path
								// and uploaded through a new commonUploadReady call, which lands
								// in the .jpg branch.
								mtype = "video";// 指定文件类型
								mediaurl = getDownloadUrl(result);// 点击原图地址
								Log.e("getDownloadUrl", "videoUrl: " + mediaurl);
								filePath = getVideoThumbnailPath(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
								commonUploadReady(uploadListener);
								return;
							} else if (filePath.endsWith(".mp3")) {
								// Audio first pass: the audio's share URL becomes mediaurl, and a
								// thumbnail made from the bundled background and play icon is
								// uploaded next.
								mtype = "audio";
								mediaurl = getDownloadUrl(result);
								Log.e("getDownloadUrl", "audioUrl: " + mediaurl);
								Bitmap audio_bg = BitmapFactory
										.decodeResource(
												mContext.getResources(),
												R.drawable.record_audio_bg);
								Bitmap audio_play = BitmapFactory
										.decodeResource(mContext.getResources(),
												R.drawable.audio_play);
								// Centres the play icon on the background; createBitmap returns a
								// new bitmap the size of the background.
								audio_bg = createBitmap(audio_bg, audio_play);
								filePath = getAudioThumbnailPath(filePath, audio_bg);
								commonUploadReady(uploadListener);// 进一步上传缩略图
								return;
							} else if (filePath.endsWith(".jpg")) {

								// Reached either for an image uploaded directly or for a thumbnail
								// from the video or audio branch; a null share URL, from parse
								// failure or a non-S_OK code, ends the chain with onFailure("").
								String resultUrl = getDownloadUrl(result);
								if (resultUrl == null) {
									uploadListener.onFailure("");
									return;
								}
								// A null mediaurl means no earlier pass ran, so this image is the
								// media itself; otherwise mtype and mediaurl keep the video or
								// audio values.
								if (mediaurl == null) {
									mtype = "img";
									mediaurl = resultUrl;
								}
								// Switches the flag in the thumbnail URL, so "...&isDownload=0"
								// becomes "...&isDownload=1".
								mediaimgurl = resultUrl.replace("isDownload=0","isDownload=1");
								Log.e("getDownloadUrl", "mediaimgurl: " + mediaimgurl);
								String palyurl = mediaurl;// 播放原图地址
								String imgurl = mediaimgurl;// 图片缩略图指向地址
								// Download URL is the media URL with the same isDownload switch;
								// for a direct image, playurl and downloadurl both derive from the
								// one upload.
								String downloadurl = mediaurl.replace("isDownload=0","isDownload=1");// 下载原图片地址
								uploadListener.onSuccess(palyurl, imgurl, downloadurl,
										mtype, mwidth, mheight);
								return;
							}
                        }
            		}else{
            			// Non-200 replies report onFailure with an empty message and also post
            			// message 101.
            			Log.e("FileTransferUtil", "cccc");
            			uploadListener.onFailure("");
            			Message msg = handler.obtainMessage();
    					msg.what = MSG_UPLOAD_ERROR;
    					handler.sendMessage(msg);
            		}
                }
            } catch (MalformedURLException e) {
            	// URL and I/O failures report onFailure("") and post message 101, like a non-200
            	// reply.
            	uploadListener.onFailure("");
            	Message msg = handler.obtainMessage();
				msg.what = MSG_UPLOAD_ERROR;
				handler.sendMessage(msg);
                e.printStackTrace();
            } catch (IOException e) {
            	uploadListener.onFailure("");
            	Message msg = handler.obtainMessage();
				msg.what = MSG_UPLOAD_ERROR;
				handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
	}

	
	/**
	 * Parses the upload reply as XML and scans the root's direct children. A "retcode" child whose
	 * text is "0" enables reading a later "middleret" child, whose text is URL-decoded into JSON;
	 * when its code is "S_OK", the JSON in its "var" value yields shareUrl. Returns null for any
	 * other code or on any parse error.
	 */
	public String getDownloadUrl(String xml) {
		String downloadUrl = null;
		boolean retCode = false;
		try {
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			// 1. 创建一个 DocumentBuilderFactory 实例
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 2. 从 DocumentBuilderFactory 获取一个 DocumentBuilder
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 3. 解析 XML 文档的内容
			Document dom = builder.parse(is);
			// 4. 获得 XML 文档的根元素
			Element root = dom.getDocumentElement();
			// 5. 获得根元素下的所有子节点
			NodeList books = root.getChildNodes();
			// retCode is only set on the way through, so "retcode" must come before "middleret"
			// among the root's children; in the reverse order the URL is never read.
			for (int i = 0; i < books.getLength(); i++) { // 通过循环
				Node book = books.item(i); // 把每一个节点取出来
				String nodeName = book.getNodeName(); // 再取每个节点的名称
				Node node = book.getFirstChild();
				if (nodeName.equals("retcode")
						&& node.getNodeValue().toString().equals("0")) {
					retCode = true;
				}
				if (retCode && nodeName.equals("middleret")) {
					downloadUrl = book.getFirstChild().getNodeValue();
					// The text is URL-encoded JSON, so decoding must happen before JSONObject can
					// parse it.
					downloadUrl = URLDecoder.decode(downloadUrl, "UTF-8");
					JSONObject jsonObj = new JSONObject(downloadUrl);
					String code = jsonObj.get("code").toString();
					if (code.equals("S_OK")) {
						// toString turns "var" into JSON text whether the server sent an object or
						// a JSON string, so it can be parsed again.
						String var = jsonObj.get("var").toString();
						JSONObject varobj = new JSONObject(var);
						downloadUrl = varobj.getString("shareUrl");
					} else {
						downloadUrl = null;
					}
				}
			}
			return downloadUrl;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Parser, I/O and JSON failures are printed and end here with null, which the .jpg branch
		// treats as failure.
		return null;
	}

	/**
	 * 获取视频的缩略图：用 MediaMetadataRetriever 取视频第一帧，在中心叠加播放图标后保存为图片文件。
	 * 
	 * @param videoPath
	 *            视频的路径
	 * @param kind
	 *            参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
	 * @return 缩略图文件的路径
	 */
	@SuppressLint("NewApi")
	private String getVideoThumbnailPath(final String videoPath, final int kind) {
		// Replaces every ".mp4" in the path with ".jpg"; the .jpg ending makes the next
		// commonUpload pass take the image branch.
		String imgPath = videoPath.replace(".mp4", ".jpg");
		Bitmap bitmap = null;
		try {
			// 获取视频的缩略图
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			media.setDataSource(videoPath);
			// Grabs a frame near time 0 microseconds to use as the thumbnail.
			bitmap = media.getFrameAtTime(0L);
			media.release();
			Bitmap videoplay_small = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.audio_play_small);
			// Overlaying the small play icon also gives the size that mwidth and mheight report to
			// onSuccess.
			bitmap = createBitmap(bitmap, videoplay_small);
			msize = bitmap.getWidth() + "_" + bitmap.getHeight();
			mwidth = bitmap.getWidth();
			mheight = bitmap.getHeight();
			// The image data is written as PNG, which is lossless, so the quality 100 argument has
			// no effect.
			File mFile = FileManage.createNewFile(imgPath);
			FileOutputStream out = new FileOutputStream(mFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Any failure above is only printed; imgPath is returned whether or not a file was written
		// there.
		return imgPath;
	}

	/**
	 * Writes the prepared audio bitmap to the .mp3 path with ".jpg" in its place, and reports a
	 * third of its size, so a 600 by 300 bitmap gives mwidth 200, mheight 100 and msize "600_300".
	 */
	@SuppressLint("NewApi")
	private String getAudioThumbnailPath(final String audioPath, Bitmap audio_bg) {
		String imgPath = audioPath.replace(".mp3", ".jpg");
		try {
			mwidth = audio_bg.getWidth() / 3;
			mheight = audio_bg.getHeight() / 3;
			msize = audio_bg.getWidth() + "_" + audio_bg.getHeight();
			File mFile = FileManage.createNewFile(imgPath);
			FileOutputStream out = new FileOutputStream(mFile);
			audio_bg.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return imgPath;
	}
	
	/*
	 * 方法名: createBitmap() 传入参数: src 背景图片 传入参数：watermark 水印图片 函数功能： 加载两个图片
	 * 实现步骤：把背景图片画到新的画布里,再把水印图片画到背景图片上即可,最后返回一个新的bitmap
	 */
	private Bitmap createBitmap(Bitmap src, Bitmap watermark) {
		// Draws src onto a fresh ARGB_8888 bitmap of the same size and centres watermark on it; a
		// null src gives null, and the inputs are left unchanged.
		Log.d("createBitmap", "create a new bitmap");
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int ww = watermark.getWidth();
		int wh = watermark.getHeight();
		// create the new blank bitmap 创建一个新的和SRC长度宽度一样的位图
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Centre offsets use integer halves: a 320x240 source with a 64x64 mark draws the mark at
		// (128, 88).
		Canvas cv = new Canvas(newb);
		// draw src into 在 0,0坐标开始画入src
		cv.drawBitmap(src, 0, 0, null);
		// draw watermark into 在src的中心位置开始画入水印
		cv.drawBitmap(watermark, w / 2 - ww / 2, h / 2 - wh / 2, null);
		// save all clip 保存
		cv.save(Canvas.ALL_SAVE_FLAG);
		// store
		cv.restore();
		return newb;
	}
}
