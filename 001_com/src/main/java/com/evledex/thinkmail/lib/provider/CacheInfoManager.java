/*
 * Keeps one process-wide helper that stores, reads, counts and prunes cached mail messages and
 * their attachment rows through the cache content provider. Message rows are looked up by uid.
 * Attachment rows point back to a message through message_id, which holds the message row's
 * integer id. To save a message with attachments, a caller calls saveCacheMessage, then
 * getCacheMessageId with the same uid, then saveCacheAttach with that id. Every delete method
 * removes attachment rows by message_id as well as the message rows.
 */
package com.evledex.thinkmail.lib.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class CacheInfoManager {
	/**
	 * Its ContentResolver serves every query, insert and delete; it is the context passed on the
	 * first getInstance call.
	 */
	private Context mContext;

	private static CacheInfoManager sInstance;

	private CacheInfoManager() {
	}

	private CacheInfoManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Synchronized so that concurrent first calls build a single instance; later calls return that
	 * instance and ignore their context argument.
	 */
	public static synchronized CacheInfoManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CacheInfoManager(context);
		}
		return sInstance;
	}

	/**
	 * 判断该邮件是否已经缓存
	 * 
	 * @param uid
	 */
	public boolean isCacheMessageExist(String uid) {
		boolean isExist = false;
		Cursor cursor = mContext.getContentResolver().query(
				CacheProvider.CONTENT_URI_CACHEMSG, null, "uid=?",
				new String[] { uid }, null);
		if (cursor != null) {
			// moveToFirst is true only when at least one row has this uid, so no row count is
			// needed.
			isExist = cursor.moveToFirst();
			cursor.close();
		}
		return isExist;
	}

	/**
	 * 获取缓存邮件ID
	 * 
	 * @param uid
	 */
	public Integer getCacheMessageId(String uid) {
		// Stays 0 when no row matches; 0 can't be a real id because AUTOINCREMENT ids in msgcaches
		// start at 1.
		Integer msgid = 0;
		Cursor cursor = mContext.getContentResolver().query(
				CacheProvider.CONTENT_URI_CACHEMSG,
				new String[] { CacheMessageInfo.COLUMN_ID}, "uid=?",
				new String[] { uid }, null);
		if (cursor != null) {
			if(cursor.moveToNext()){
				msgid = cursor.getInt(0);
			}
			cursor.close();
		}
		return msgid;
	}
	/**
	 * 获取缓存邮件附件信息
	 * 
	 * @param msgId
	 */
	public ArrayList<CacheAttachInfo> getCacheAttachmentInfos(String msgId) {
		// Stays empty, not null, when the cursor is null or no attachment row has this message_id.
		ArrayList<CacheAttachInfo> msginfos = new ArrayList<CacheAttachInfo>();
		Cursor cursor = mContext.getContentResolver().query(
				CacheProvider.CONTENT_URI_CACHEATTACH,
				new String[] { "fileId",
						"type",
						"fileName",
						"mode",
						"contentType",
						"fileSize",
						"fileOffSet",
						"fileRealSize",
						"encoding",
						"inlined",
						"deleted",
						"url" }, "message_id=?",
				new String[] { msgId }, null);
		if (cursor != null) {
			while(cursor.moveToNext()){
					// Indexes 0 to 11 follow the projection order above, so the two must change
					// together.
					String fileId = cursor.getString(0);
					String type = cursor.getString(1);
					String fileName = cursor.getString(2);
					String mode = cursor.getString(3);
					String contentType = cursor.getString(4);
					int fileSize = cursor.getInt(5);
					int fileOffSet = cursor.getInt(6);
					int fileRealSize = cursor.getInt(7);
					int encoding = cursor.getInt(8);
					int inlined = cursor.getInt(9);
					int deleted = cursor.getInt(10);
					String url = cursor.getString(11);
					CacheAttachInfo attachmentInfo = new CacheAttachInfo();
					attachmentInfo.setFileId(fileId);
					attachmentInfo.setType(type);
					attachmentInfo.setFileName(fileName);
					attachmentInfo.setMode(mode);
					attachmentInfo.setContentType(contentType);
					attachmentInfo.setFileSize(fileSize);
					attachmentInfo.setFileOffSet(fileOffSet);
					attachmentInfo.setFileRealSize(fileRealSize);
					attachmentInfo.setEncoding(encoding);
					attachmentInfo.setInlined(inlined);
					attachmentInfo.setDeleted(deleted);
					attachmentInfo.setUrl(url);
					msginfos.add(attachmentInfo);
			}
			cursor.close();
		}
		return msginfos;
	}

	/**
	 * 删除Email的所有缓存
	 * 
	 * @param uid
	 *            邮件UID
	 * @param msgid
	 *            缓存邮件ID
	 */

	public Void deleteCacheMessage(String uid ,String msgid) {
			
		// Attachments are found by the message's numeric id and the message row by its uid, so the
		// caller must pass both values of the same message, for example the id from
		// getCacheMessageId(uid).
		mContext.getContentResolver().delete(
				CacheProvider.CONTENT_URI_CACHEATTACH, 
				"message_id=?",
				new String[] { msgid });
		mContext.getContentResolver().delete(
				CacheProvider.CONTENT_URI_CACHEMSG, 
				"uid=?",
				new String[] { uid });
		return null;
	}
	/***
	 * 获取邮件信息
	 * @param msgid
	 */
	
	public CacheMessageInfo getCacheMessage(String msgid) {
		// Returned even when nothing matches, still holding its defaults: empty strings and id 0.
		CacheMessageInfo httpMsg = new CacheMessageInfo();
		// The argument is matched against the uid column.
		Cursor cursor = mContext.getContentResolver().query(
				CacheProvider.CONTENT_URI_CACHEMSG,
				new String[] { CacheMessageInfo.COLUMN_HTMLCONTENT,
						CacheMessageInfo.COLUMN_TEXTCONTENT,
						CacheMessageInfo.COLUMN_SUBJECT,
						CacheMessageInfo.COLUMN_TO,
						CacheMessageInfo.COLUMN_CC,
						CacheMessageInfo.COLUMN_ID}, "uid=?",
				new String[] { msgid }, null);
		if (cursor != null) {	
			// If several rows share the uid, each one overwrites the fields, so the last row in
			// the provider's default internal_date ascending order wins.
			while(cursor.moveToNext()){
				String html_content = cursor.getString(0);
				String text_content = cursor.getString(1);
				String subject = cursor.getString(2);
				String to_list = cursor.getString(3);
				String cc_list = cursor.getString(4);
				int id = cursor.getInt(5);
				httpMsg.setId(id);
				httpMsg.setCc(cc_list);
				httpMsg.setTo(to_list);
				httpMsg.setSubject(subject);
				httpMsg.setHtmlContent(html_content);
				httpMsg.setTextContent(text_content);
			}
			cursor.close();
		}
		return httpMsg;
	}

	/***
	 * 获取缓存邮件数目
	 */

	public Integer getCacheMessageNum() {
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					CacheProvider.CONTENT_URI_CACHEMSG,
					new String[] { CacheMessageInfo.COLUMN_HTMLCONTENT }, null,
					null, null);
			// Counts every cached message row; the single projected column does not affect the
			// count.
			return cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * 清除最旧缓存邮件
	 * 
	 * @param clearnum
	 */

	public Void clearCacheMessage(int clearnum) {
		Cursor cursor = null;
		try{
			// DEFAULT_SORT orders by internal_date ascending, so the first rows read are the
			// oldest cached messages.
			cursor = mContext.getContentResolver().query(
					CacheProvider.CONTENT_URI_CACHEMSG,
					new String[] { "id" }, 
					null, 
					null,
					CacheMessageInfo.DEFAULT_SORT);
			String[] ids = null;
			if(cursor.getCount()>0){
				// Sized by clearnum, not by the row count: with clearnum 3 and only 2 rows the
				// array ends as {"5", "9", null}, and the null slot is skipped below. A negative
				// clearnum throws here; the catch prints it and nothing is deleted.
				ids = new String[clearnum];
				int i=0;
				while(cursor.moveToNext() && i < clearnum){
					int id = cursor.getInt(0);
					ids[i] = id+"";
					i++;
				}
			}
			cursor.close();
			if (ids != null) {
				for (String id : ids) {
					if(id == null || id.equalsIgnoreCase("") || id.equalsIgnoreCase("null")){
						continue;
					}
					// Attachments go first, keyed by the same id that the message row is then
					// deleted by.
					mContext.getContentResolver().delete(
							CacheProvider.CONTENT_URI_CACHEATTACH,
							"message_id=?",
							new String[] { id });
					mContext.getContentResolver().delete(
							CacheProvider.CONTENT_URI_CACHEMSG, 
							"id=?",
							new String[] { id });
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			
		}
		return null;
	}
	
	/**
	 * 获取指定时间之前缓存邮件大小
	 * @param time
	 */
	public int getCacheMsgByTime(long time){
		// Sums characters (String.length), not bytes, of the subject, HTML body and text body; a
		// null column counts as 0.
		int size = 0;
		Cursor cursor = null;
		try {
			// A row qualifies only when date is strictly less than time: with time 1000, a row
			// dated 999 counts and one dated 1000 does not.
			cursor = mContext.getContentResolver().query(
					CacheProvider.CONTENT_URI_CACHEMSG,
					new String[] {CacheMessageInfo.COLUMN_SUBJECT, 
							CacheMessageInfo.COLUMN_HTMLCONTENT, 
							CacheMessageInfo.COLUMN_TEXTCONTENT,
							CacheMessageInfo.COLUMN_DATE },
					CacheMessageInfo.COLUMN_DATE + "<?",
					new String[]{
							time+""
					},
					CacheMessageInfo.DESC_SORT);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					try{
						
						String subject = cursor.getString(0);
						String html = cursor.getString(1);
						String content = cursor.getString(2);
						int subject_size=subject != null ?subject.length():0;
						int html_size=html != null ?html.length():0;
						int content_size=content!= null ?content.length():0;
						int total = subject_size + html_size + content_size;
						size = size + total;
					}catch (Exception e) {
						// 跳过无法读取的记录
					}
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// After an exception, the sum collected up to that row is returned instead of an error.
		return size;
	}
	
	/**
	 * 清除指定时间点之前的缓存邮件
	 * @param time
	 */
	public Void clearCacheMsgByTime(long time){
		Cursor cursor = null;
		try {
			// Uses the same strict date<time filter as getCacheMsgByTime, so the rows whose size
			// that method reports are the ones removed here.
			cursor = mContext.getContentResolver().query(
					CacheProvider.CONTENT_URI_CACHEMSG,
					new String[] {
							CacheMessageInfo.COLUMN_ID },
					CacheMessageInfo.COLUMN_DATE + "<?",
					new String[]{
							time+""
					},
					CacheMessageInfo.DESC_SORT);
			String[] ids  =null ;
			if (cursor.getCount() > 0) {
				// Sized to the row count, so the loop fills every slot.
				ids = new String[cursor.getCount()];
				int i=0;
				while (cursor.moveToNext()) {
					int id = cursor.getInt(0);
					ids[i] = id+"";
					i++;
				}
			}
			cursor.close();
			if (ids != null) {
				for (String id : ids) {
					if(id == null || id.equalsIgnoreCase("") || id.equalsIgnoreCase("null")){
						continue;
					}
					mContext.getContentResolver().delete(
							CacheProvider.CONTENT_URI_CACHEATTACH,
							"message_id=?",
							new String[] { id });
					mContext.getContentResolver().delete(
							CacheProvider.CONTENT_URI_CACHEMSG, 
							"id=?",
							new String[] { id });
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 保存缓存邮件基本信息
	 * 
	 * @param httpMimeMessage
	 *            邮件信息
	 */

	public Void saveCacheMessage(CacheMessageInfo httpMimeMessage) {
		Cursor cursor = null;
		try {
			// The same value goes into both date and internal_date, so for rows saved here the
			// oldest-first order used by clearCacheMessage follows the message date.
			long msgDate = httpMimeMessage.getDate();
			ContentValues values = new ContentValues();
			values.put(CacheMessageInfo.COLUMN_UID,
					httpMimeMessage.getUid());
			values.put(CacheMessageInfo.COLUMN_SUBJECT,
					httpMimeMessage.getSubject());
			values.put(CacheMessageInfo.COLUMN_TO, httpMimeMessage.getTo());
			values.put(CacheMessageInfo.COLUMN_CC, httpMimeMessage.getCc());
			values.put(CacheMessageInfo.COLUMN_HTMLCONTENT,
					httpMimeMessage.getHtmlContent());
			values.put(CacheMessageInfo.COLUMN_TEXTCONTENT,
					httpMimeMessage.getTextContent());
			values.put(CacheMessageInfo.COLUMN_DATE, msgDate);
			values.put(CacheMessageInfo.COLUMN_INTERNALDATE, msgDate);
			// The new row id is not returned; fetch it with getCacheMessageId(uid) before calling
			// saveCacheAttach.
			mContext.getContentResolver().insert(
					CacheProvider.CONTENT_URI_CACHEMSG, values);
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 保存邮件附件信息
	 * 
	 * @param msgid
	 * @param attachmets
	 */

	public Void saveCacheAttach(Integer msgid, CacheAttachInfo[] attachmets) {

		Cursor cursor = null;
		try {
			// A null array inserts nothing; otherwise each element becomes one attachcaches row
			// tied to msgid.
			if (attachmets != null) {
				CacheAttachInfo attachmet;
				for (int i = 0; i < attachmets.length; i++) {
					attachmet = attachmets[i];
					ContentValues values = new ContentValues();
					values.put("message_id",msgid);
					values.put("fileId",attachmet.getFileId());
					values.put("type",attachmet.getType());
					values.put("fileName",attachmet.getFileName());
					values.put("mode",attachmet.getMode());
					values.put("contentType",attachmet.getContentType());
					// Sizes and offsets are stored as Long into INTEGER columns and read back with
					// getInt in getCacheAttachmentInfos.
					values.put("fileSize",Long.valueOf(attachmet.getFileSize()));
					values.put("fileOffSet",Long.valueOf(attachmet.getFileOffSet()));
					values.put("fileRealSize",Long.valueOf(attachmet.getFileRealSize()));
					values.put("encoding",attachmet.getEncoding());
					values.put("inlined",attachmet.getInlined());
					values.put("deleted",attachmet.getDeleted());
					values.put("url",attachmet.getUrl());
					mContext.getContentResolver().insert(
							CacheProvider.CONTENT_URI_CACHEATTACH, values);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
