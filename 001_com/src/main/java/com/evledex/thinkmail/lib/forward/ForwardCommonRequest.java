/*
 * Builds the attachment lists that a forwarded or cloud mail sends to the mail server, combining
 * attachments from the local message store with those the server already holds for the forwarded
 * mail id. getLocalAttachments walks the MIME tree to collect stored, non-inline parts.
 * getAttachmentInfos matches those parts by file name against the server's attach:refresh list,
 * and uploads local files with no server file id through uploadAttachment before turning each one
 * into a ForwardAttachmentInfo. Refresh and upload requests carry the sid and cookie from the
 * login info, and enCode escapes the mail id before it goes into the XML request body.
 * isCloudForwardMail checks that every stored attachment part has a body.
 */
package com.evledex.thinkmail.lib.forward;

import android.content.Context;
import android.net.Uri;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.charsettool.CharsetUtil;
import com.evledex.thinkmail.lib.commonutil.Debug;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.CloudAttachInfo;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.Multipart;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.provider.AttachmentProvider;
import com.evledex.thinkmail.lib.provider.CloudAttachManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static helpers with no shared fields, so each result depends only on the arguments and on
 * the login and compose data fetched through LibCommon.
 */
public class ForwardCommonRequest {
	
	//保存附件信息
    public static ForwardAttachmentInfos getAttachmentInfos(Context context,Account mAccount,String mForwardUid,String mCloudmsgid,HashMap<String, String> loginInfos,Message message,
    		ArrayList<CloudAttachment> localAttachments) {
   
    	ArrayList<ForwardAttachmentInfo> infos=new ArrayList<ForwardAttachmentInfo>();
    	ForwardAttachmentInfos attachmentinfos=new ForwardAttachmentInfos();
  
    	try {
    		// If loginInfos is null this throws, and the catch at the end returns the container as
    		// created, with no infos set.
    		String sid=loginInfos.get("sid");
    		String cookie=loginInfos.get("cookie");
    		
    		// A non-empty forward uid selects the merge with the server's attachment list;
    		// otherwise every local attachment is sent as an upload entry.
    		if(mForwardUid!=null&&!mForwardUid.equalsIgnoreCase("")){    		   
    	    	//通过邮件id获得附件列表方式一
    			String baseurl=LibCommon.getForwardBaseMailUrl(mAccount);
    			String urlStr=baseurl+"?func=attach:refresh&sid="+sid;
    			// The mail id is escaped with enCode because it is placed inside an XML string
    			// element.
    			String json = "   <object><string name=\"mid\">"+enCode(mForwardUid)+"</string>\r\n"+					
    			   "   </object>";	
    			    
    			String s=HttpRequest.sendHttpPost(context,mAccount.getEmail(), urlStr, json, cookie,
    					"utf-8");
    			// The response code is not checked on this path, so a reply with no var array
    			// throws and control falls to the catch.
    			JSONObject jsonObject=new JSONObject(s);
    			JSONArray attachments=jsonObject.getJSONArray("var");
	    			 //附件列表中的附件        
	    			 for(int i=0;i<localAttachments.size();i++){
	    				 // A local attachment counts as new only if no server entry has exactly
	    				 // the same file name, compared case-sensitively.
	    				 boolean isExist=false;
	    				 CloudAttachment tempAttachment=localAttachments.get(i);
	    				 
	    				 for(int j=0;j<attachments.length();j++){	    					 
	    					 
	    					 JSONObject attachment=attachments.getJSONObject(j);
			    			String filename=attachment.getString("fileName");
			    			// The value is discarded, but a missing or non-integer fileSize still
			    			// throws and ends the whole method in the catch.
			    			attachment.getInt("fileSize");
			    			
			    			 if(filename!=null&&tempAttachment.name!=null&&filename.equals(tempAttachment.name)){
			    				 //附件名称相同
			    					 isExist=true;
			    					 break;
			    			 }
	    				 }
	    				 if(!isExist){
	    					 //新增的附件
	    					   ForwardAttachmentInfo object=new ForwardAttachmentInfo();	    					   
			    			   String fileid=tempAttachment.fileId;
			    			   // A local attachment that already has a file id keeps it and skips
			    			   // both lookup and upload.
			    			   if(tempAttachment.fileId==null||tempAttachment.fileId.equalsIgnoreCase("")){
			    			       if(tempAttachment.uri!=null){
			    			    	    CloudAttachInfo info=new CloudAttachInfo();
				    			   	    info.setAccountUid(mAccount.getUuid());
										info.setCloudMsgid(mCloudmsgid);
										info.setName(tempAttachment.name);
										info.setSize(""+tempAttachment.size);
										info.setType(tempAttachment.contentType);
				    			   	    // Looks for an earlier upload of the same file, matched on
				    			   	    // account, cloud message id, name, size and type, so the
				    			   	    // same file is not uploaded twice.
				    			   	    CloudAttachInfo cloudattach=CloudAttachManager.getInstance(context).queryOneCloudAttach(info);
				    			   	    if(cloudattach!=null){
												fileid = cloudattach.getFileId();
											} else if (tempAttachment.uri != null) {// 本地附件先上传
												// A failed upload returns null for the whole call,
												// discarding entries already gathered, so the caller
												// cannot forward a partial list.
												fileid = uploadAttachment(context,mAccount,tempAttachment.uri, tempAttachment.name);
												if(fileid==null||fileid.equalsIgnoreCase(""))
					    			        		return null;
											}			    			            			    			       
			    			       }
				    		   }
			    			   
			    			 // An attachment that ends without a file id is left out without
			    			 // notice, for example one whose uri is null and has no stored record.
			    			 if(fileid!=null&&!fileid.equalsIgnoreCase("")){
			    				   						      
			    			   object.setFileId(fileid);
			    			   // New uploads are described as type upload with offset 0, and the
			    			   // real size equals the size, truncated to int.
			    			   object.setType("upload");
			    			   object.setFileName(tempAttachment.name);
			    			   object.setFileSize((int)tempAttachment.size);
			    			   object.setFileOffset(0);
			    			   object.setFileRealSize((int)tempAttachment.size);
			    			   object.setEncoding(1);
			    			   infos.add(object);
			    			 }
	    				 }			    			 
	    			 }
	    			 //服务器加密附件列表
	    			 for(int i=0;i<attachments.length();i++){
	    				 boolean isExist=false;
	    				 JSONObject attachment=attachments.getJSONObject(i);
			    		 String filename=attachment.getString("fileName");
			    		 attachment.getInt("fileSize");
	    				 for(int j=0;j<localAttachments.size();j++){	    					 
			    			 CloudAttachment tempAttachment=localAttachments.get(j);
			    		
			    			 if(filename!=null&&tempAttachment.name!=null&&filename.equals(tempAttachment.name)){
			    				    	 isExist = true;
			    				    	 break;
			    			       }
	    				 }
	    				 if(isExist){
	    					 //原有的加密附件
	    					  ForwardAttachmentInfo object=new ForwardAttachmentInfo();
			    			  // Server fields are copied as returned; the offset key is spelled
			    			  // fileOffSet in the response.
			    			  object.setFileId(attachment.getString("fileId"));
			    			  object.setType(attachment.getString("type"));
			    			  object.setFileName(attachment.getString("fileName"));
			    			  object.setFileSize(attachment.getInt("fileSize"));
			    			  object.setFileOffset(attachment.getInt("fileOffSet"));
			    			  object.setFileRealSize(attachment.getInt("fileRealSize"));
			    			  object.setEncoding(attachment.getInt("encoding"));
			    			  infos.add(object);
	    				 }
	    				
	    			 }
	    			  
					attachmentinfos.setInfos(infos);
					attachmentinfos.setId("");
					return attachmentinfos;
    		}else{
    			// Without a forward uid there is no server list to match, so every local
    			// attachment needs a file id. Here the stored-record lookup runs even when the uri
    			// is null, and only the upload needs a uri.
    			for(int i=0;i<localAttachments.size();i++){						    											    			   
				       CloudAttachment tempAttachment=localAttachments.get(i);
					   ForwardAttachmentInfo object=new ForwardAttachmentInfo();	    					   
	    			   String fileid=tempAttachment.fileId;					     			          						    		 
	    			   if(tempAttachment.fileId==null||tempAttachment.fileId.equalsIgnoreCase("")){
		    			    CloudAttachInfo info=new CloudAttachInfo();
		    			    info.setAccountUid(mAccount.getUuid());
							info.setCloudMsgid(mCloudmsgid);
							info.setName(tempAttachment.name);
							info.setSize(""+tempAttachment.size);
							info.setType(tempAttachment.contentType);
		    			   	CloudAttachInfo cloudattach=CloudAttachManager.getInstance(context).queryOneCloudAttach(info);
		    			   	if(cloudattach!=null){
									fileid = cloudattach.getFileId();
								} else if (tempAttachment.uri != null) {// 本地附件先上传
									fileid = uploadAttachment(context,mAccount,tempAttachment.uri, tempAttachment.name);
									if(fileid==null||fileid.equalsIgnoreCase(""))
				    			        return null;
								}
		    														    			          			    			       		    				
	    		     }
	    			   
	    		     if(fileid!=null&&!fileid.equalsIgnoreCase("")){					    			    						      
							    			   object.setFileId(fileid);
							    			   object.setType("upload");
							    			   object.setFileName(tempAttachment.name);
							    			   object.setFileSize((int)tempAttachment.size);
							    			   object.setFileOffset(0);
							    			   object.setFileRealSize((int)tempAttachment.size);
							    			   object.setEncoding(1);
							    			   infos.add(object);
	    		     }			    			 
	    		  }
	    		
	    		  attachmentinfos.setInfos(infos);
	    		  attachmentinfos.setId("");
			
    		 return attachmentinfos;
    		}
			    			
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		return attachmentinfos;
    }
    
    //上传附件,获取服务器附件id
    public static String uploadAttachment(Context mContext,Account mAccount,Uri uri,String filename){
    	// Delegates with no progress listener.
    	return uploadAttachment(mContext, mAccount, uri, filename,null);
    }
    
	  	//上传附件
	    public static String uploadAttachment(Context mContext,Account mAccount,Uri uri,String filename,FileUploadListener uploadFileListener){
	    	String fieldid="";
	    	try{
	    		// The content uri is resolved to a file path so its length can size the upload
	    		// range.
	    		File file = new File(LibCommon.getRealPath(mContext,uri));
	    		 HashMap<String, String> loginInfos=LibCommon.getLoginInfo(mAccount,mContext);
	    			
	    			String sid=loginInfos.get("sid");
	    			String cookie=loginInfos.get("cookie");
	    			// The compose id is sent with the upload, along with the session id.
	    			String composeid=LibCommon.getComposeId(mAccount,mContext);
	    			String baseurl=LibCommon.getForwardBaseMailUrl(mAccount);
	    			// Uploads the whole file as one range, from offset 0 to the file length cast
	    			// to int.
	    			HttpFileUploadUtil fileUploadUtil=new HttpFileUploadUtil(baseurl+"?func=attach:upload&sid="+sid+"&composeId="+composeid, cookie,0L,(int)file.length(),uploadFileListener);
	  	 		    fileUploadUtil.addFileParameter("uploadInput", file);
	  	 		    String s=fileUploadUtil.send(mContext,mAccount.getEmail(),filename);

	    		//取出<script>try{parent.." 其中的return_obj=部分
	    		
				int start = s.indexOf("return_obj=");
				String tempValue = s.substring(start);
				String returnValue = tempValue.substring(11,tempValue.indexOf("};")+1);
				JSONObject jsonObject = new JSONObject(returnValue);
				String code = jsonObject.getString("code");
				// Any code other than S_OK leaves the id empty, which callers in this file treat
				// as a failed upload.
				if (code.equalsIgnoreCase("S_OK")) {
					
					JSONObject jsonObject2 = jsonObject.getJSONObject("var");
					fieldid = jsonObject2.getString("fileId");
				}
								    		
			} catch (Exception e) {
				Debug.printStackTrace(e);
			}
			return fieldid;
	    } 
	    
		/**
		 * Copies the uri content to filePath in 1024-byte chunks first, then uploads that copy
		 * with the same request and reply parsing as uploadAttachment.
		 */
		public static String uploadInlineAttachment(Context mContext,Account mAccount,Uri uri,String filename,String filePath){
	    	String fieldid="";
	    	try{
	    		InputStream is = mContext.getContentResolver().openInputStream(uri);  
	  	        // The nested finally blocks close the output stream and then the input stream,
	  	        // even when the copy throws.
	  	        try {
	  	        FileOutputStream fos = new FileOutputStream(new File(filePath));  
	  	        try {
	  	        byte[] buffer = new byte[1024];  
	  	        int len = 0;  
	  	        while ((len = is.read(buffer)) != -1) {  
	  	            fos.write(buffer, 0, len);  
	  	        }  
	  	       fos.flush();    
	  	        } finally {
	  	       fos.close();
	  	        }
	  	        } finally {
	  	       is.close();  
	  	        }
	  	       
	    		File file = new File(filePath);
	    		 HashMap<String, String> loginInfos=LibCommon.getLoginInfo(mAccount,mContext);
	    		   String sid=loginInfos.get("sid");
	    		   String cookie=loginInfos.get("cookie");	    			
				String composeid=LibCommon.getComposeId(mAccount,mContext);
				String baseurl = LibCommon.getForwardBaseMailUrl(mAccount);
	    			HttpFileUploadUtil fileUploadUtil=new HttpFileUploadUtil(baseurl+"?func=attach:upload&sid="+sid+"&composeId="+composeid, cookie,0L,(int)file.length(),null);
	  	 		    fileUploadUtil.addFileParameter("uploadInput", file);
	  	 		    String s=fileUploadUtil.send(mContext,mAccount.getEmail(),filename);

	    		//取出<script>try{parent.." 其中的return_obj=部分
	    		
				int start = s.indexOf("return_obj=");
				String tempValue = s.substring(start);
				String returnValue = tempValue.substring(11,tempValue.indexOf("};")+1);
				JSONObject jsonObject = new JSONObject(returnValue);
				String code = jsonObject.getString("code");
				if (code.equalsIgnoreCase("S_OK")) {
					
					JSONObject jsonObject2 = jsonObject.getJSONObject("var");
					fieldid = jsonObject2.getString("fileId");
				}
								    		
			} catch (Exception e) {
				Debug.printStackTrace(e);
			}
			return fieldid;
	    } 

		/**
		 * Returns every attachment the server holds for the mail id when the code is S_OK, null
		 * for any other code, and the container with no infos set if the request or parsing
		 * throws.
		 */
		public static ForwardAttachmentInfos getCloudAttachmentInfos(Context context,Account mAccount,String mForwardUid,HashMap<String, String> loginInfos) {
		   
	    	ArrayList<ForwardAttachmentInfo> infos=new ArrayList<ForwardAttachmentInfo>();
	    	ForwardAttachmentInfos attachmentinfos=new ForwardAttachmentInfos();
	  
	    	try {
	    		String sid=loginInfos.get("sid");
	    		String cookie=loginInfos.get("cookie");
		
				String baseurl=LibCommon.getForwardBaseMailUrl(mAccount);
				String urlStr=baseurl+"?func=attach:refresh&sid="+sid;
				String json = "   <object><string name=\"mid\">"+enCode(mForwardUid)+"</string>\r\n"+					
				   "   </object>";			
				String s=HttpRequest.sendHttpPost(context,mAccount.getEmail(), urlStr, json, cookie,
						"utf-8");
	    		
	    		JSONObject jsonObject=new JSONObject(s);
	    		String code=jsonObject.getString("code");
	    		if(code.equalsIgnoreCase("S_OK")){
	    			JSONArray attachments=jsonObject.getJSONArray("var");
	    			for(int i=0;i<attachments.length();i++){
	    				JSONObject attachment=attachments.getJSONObject(i);
		    			ForwardAttachmentInfo object=new ForwardAttachmentInfo();
		    			object.setFileId(attachment.getString("fileId"));
		    			object.setType(attachment.getString("type"));
		    			object.setFileName(attachment.getString("fileName"));
		    			object.setFileSize(attachment.getInt("fileSize"));
		    			object.setFileOffset(attachment.getInt("fileOffSet"));
		    			object.setFileRealSize(attachment.getInt("fileRealSize"));
		    			object.setEncoding(attachment.getInt("encoding"));
		    			infos.add(object);
	    			}
	    			
						attachmentinfos.setInfos(infos);
			    		attachmentinfos.setId("");
				
						return attachmentinfos;
	    			}else{
	    				return null;
	    			}
				    			
			} catch (Exception e) {
				Debug.printStackTrace(e);
			}
			return attachmentinfos;
	    }

		/**
		 * Recurses through nested Multipart bodies depth-first, so attachments come back in MIME
		 * order.
		 */
		public static ArrayList<CloudAttachment> getLocalAttachments(Account account,Part part,int level){
			ArrayList<CloudAttachment> attachments=new ArrayList<CloudAttachment>();
			try {
				if (part.getBody() instanceof Multipart) {
					Multipart mp = (Multipart) part.getBody();
					for (int i = 0; i < mp.getCount(); i++) {
						ArrayList<CloudAttachment> tempAttachments=getLocalAttachments(account, mp.getBodyPart(i), level + 1);
						if(tempAttachments.size()>0){
							attachments.addAll(tempAttachments);
						}							
					}
				} else if (part instanceof LocalStore.LocalAttachmentBodyPart) {
					
					
					// Collects a stored part only if its disposition does not start with inline
					// and its content id is absent or NIL, which excludes embedded images
					// referenced from the body.
					if ((part.getDisposition() == null || !part.getDisposition().startsWith("inline"))&&(part.getContentId()==null||part.getContentId().equalsIgnoreCase("NIL"))) {
					
						CloudAttachment attach=new CloudAttachment();
						LocalStore.LocalAttachmentBodyPart bodypart = (LocalStore.LocalAttachmentBodyPart)part;
						String contentType = bodypart.getContentType();
						contentType = MimeUtility.unfoldAndDecode(contentType);
						String contentDisposition = bodypart.getDisposition();
						contentDisposition = MimeUtility.unfoldAndDecode(contentDisposition);
						// The name comes from the content-type name parameter, then the
						// disposition filename, and finally noname plus an extension derived from
						// the MIME type, for example noname.pdf.
						String name1 = MimeUtility.getHeaderParameter(contentType, "name");
						if (name1 == null) {
							name1 = MimeUtility.getHeaderParameter(contentDisposition, "filename");
						}

						if (name1 == null) {
							String extension = MimeUtility.getExtensionByMimeType(contentType);
							name1 = "noname" + ((extension != null) ? "." + extension : "");
						}
						try {
							// Names in %u form are decoded by CharsetUtil, and a failed decode
							// keeps the raw name.
							if (name1.startsWith("%u")) {
								name1 = CharsetUtil.decodeUnicode(name1);
							}
						} catch (Exception e) {
							Debug.printStackTrace(e);
						}
						int size1 = 0;
						String s1 = MimeUtility.getHeaderParameter(contentDisposition, "size");
						try {
							// A missing size parameter reaches parseInt as null and throws
							// NumberFormatException, so the size stays 0.
							size1 = Integer.parseInt(s1);
						} catch (NumberFormatException e) {
						}

						// The stored type is replaced by the type used for viewing, which also
						// takes the file name into account.
						contentType = MimeUtility.getMimeTypeForViewing(bodypart.getMimeType(), name1);
						attach.contentType=contentType;
						attach.name=name1;
						attach.size=size1;
						// An empty file id makes getAttachmentInfos look the file up or upload it.
						attach.fileId="";						
						Uri uri = AttachmentProvider.getAttachmentUri(account,bodypart.getAttachmentId());
						attach.uri=uri;
						String partid="";
						try {
							// A part without this header logs the exception and keeps an empty
							// partid.
							partid = part.getHeader("X-Android-Attachment-StoreData")[0];
						} catch (Exception e) {
							Debug.printStackTrace(e);
						}
						attach.partid=partid;
						
						attachments.add(attach);
					}
					
				}
			} catch (Exception e) {
				Debug.printStackTrace(e);
			}
			
			return attachments;
		}
		
		public static String enCode(String inputStr){	
    	     // Null or empty input is returned unchanged.
    	     if(inputStr!=null&&!"".equals(inputStr)){
     			// "&" is escaped first so the "&" in entities added later is not escaped again.
     			// For example, a<b becomes a&lt;b, not a&amp;lt;b.
     			inputStr=inputStr.replaceAll("&", "&amp;");
     			inputStr=inputStr.replaceAll("<", "&lt;");
     			inputStr=inputStr.replaceAll(">", "&gt;");
     			inputStr=inputStr.replaceAll("\"", "&quot;");
     			inputStr=inputStr.replaceAll("'", "&apos;");
     			inputStr = inputStr.replaceAll(":copyright:", "&copy;");
     		}
		return inputStr;
    
    }
		
		// 判断是否不可转发云邮件的带附件邮件
		public static boolean isCloudForwardMail(Part part, int level) {
			// Starts true, so a mail with no stored attachment parts counts as forwardable.
			boolean ret = true;
			try {
				if (part.getBody() instanceof Multipart) {
					Multipart mp = (Multipart) part.getBody();
					for (int i = 0; i < mp.getCount(); i++) {
						// The non-short-circuit & still visits every child after one has failed.
						ret = ret & isCloudForwardMail(mp.getBodyPart(i), level + 1);
					}
				} else if (part instanceof LocalStore.LocalAttachmentBodyPart) {
					// A stored attachment part with no body makes this branch, and so the whole
					// mail, report false.
					if (part.getBody() == null) {
						return false;
					}
				}
			} catch (Exception e) {
				Debug.printStackTrace(e);
			}

			return ret;
		}
}
