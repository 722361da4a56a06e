/*
 * Stores small strings in files under the app's data directory. Each instance is bound to one
 * path, fixed when it is built: the save methods create the file if it is missing and then write
 * bytes. The read methods return the whole file as text from Utils.bytesToString, or null when the
 * file is absent or an IOException occurs. All five readers share one body, so the content
 * returned depends only on the path chosen at construction, not on which reader is called. Callers
 * such as PNSDataManager and PNSSetting build one DDS per file constant.
 */
package cn.evledex.pns.sdk.data;

import android.content.Context;

import cn.evledex.pns.sdk.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据存储类
 * 
 */
public class DDS {
	/**
	 * Every file path is the app's data directory (the parent of getFilesDir()), then one of the
	 * suffixes below. Each suffix starts with "/" so the parts join directly.
	 */
	public final static String DEVICEID_PATH = "/files/deviceid.lock";
	/**
	 * Holds the JSON written by saveSlientTime, which PNSSetting.initSlient parses back.
	 */
	public final static String SLIENTTIME_PATH = "/files/slienttime.lock";

	/**
	 * May hold several uids written by saveUid with append set and no separator, so
	 * PNSDataManager.isHasUid can only search it by substring.
	 */
	public final static String PUSH_UID = "/files/puid.lock";
	public final static String PUSH_DNS = "/files/pdns.lock";
	public final static String PUSHCACHE_PATH = "/files/pcache.lock";

	/**
	 * Null only when the one-argument constructor got a null context; every method checks it, so
	 * such an instance reads null, writes nothing and saveDns returns false.
	 */
	String path;
	Context mContext;

	public DDS(Context context) {
		this.mContext = context;

		if (this.mContext != null) {
			// The result of mkdir is ignored: it is false when the directory already exists, which
			// is the normal case.
			mContext.getFilesDir().mkdir();
			StringBuilder bdr = new StringBuilder(this.mContext.getFilesDir().getParent())
					.append(DEVICEID_PATH);
			this.path = bdr.toString();
		}
	}

	/**
	 * filepath is appended to the app's data directory as given, so it must begin with "/", as the
	 * constants do. For example, data directory "/data/user/0/a.b" with PUSH_UID gives
	 * "/data/user/0/a.b/files/puid.lock". The files directory is made first so createFile has a
	 * parent.
	 */
	public DDS(Context context, String filepath) {
		this.mContext = context;

		// Unlike the one-argument constructor, this one dereferences context at once, so a null
		// context throws NullPointerException here.
		File pathFile = this.mContext.getFilesDir();
		if (!pathFile.exists()) {
			pathFile.mkdir();
		}

		StringBuilder bdr = new StringBuilder(pathFile.getParent()).append(filepath);
		this.path = bdr.toString();
	}

	/**
	 * 是否存在
	 * 
	 * @return 文件是否存在
	 */
	public boolean isExists() {
		if (this.path != null) {
			File fp = new File(this.path);
			return fp.exists();
		}
		return false;
	}

	/**
	 * 删除文件
	 * 
	 */
	public void deleteFile() {
		// isExists already returns false for a null path. The boolean from delete is ignored, so a
		// failed delete is silent.
		if (this.isExists() && this.path != null) {
			File fp = new File(this.path);
			fp.delete();
		}
	}

	/**
	 * 新建文件
	 * 
	 */
	public void createFile() {
		if (!isExists() && this.path != null) {
			File fp = new File(this.path);
			try {
				// A failure is only printed. The save methods re-check isExists afterwards and
				// skip the write when creation failed.
				fp.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * deviceId写入设备文件
	 * 
	 * @param data
	 */
	public void saveDeviceId(String data) {
		if (!isExists()) {
			createFile();
		}
		// This second check keeps a failed createFile from turning into an exception for the
		// caller. The method simply writes nothing.
		if (this.isExists() && this.path != null) {
			File fp = new File(this.path);
			try {
				// Opening without append truncates the file, so it keeps only the last device id
				// written. A null data throws NullPointerException, which the IOException handler
				// does not catch.
				FileOutputStream oos = new FileOutputStream(fp);
				try {
					oos.write(data.getBytes());
				} finally {
					oos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读设备文件，获取deviceid
	 * 
	 * @return deviceid，文件不存在或读取失败时为null
	 */
	public String readDeviceId() {
		String result = null;
		if (this.isExists() && this.path != null) {
			File fp = new File(this.path);
			try {
				FileInputStream ois = new FileInputStream(fp);
				byte[] ds;
				try {
					// The buffer is sized from available() and filled by one read. An empty file
					// gives an empty array rather than null.
					ds = new byte[ois.available()];
					ois.read(ds);
				} finally {
					ois.close();
				}
				// Decoding happens after the finally block, so the stream is already closed
				// whatever bytes were read.
				result = Utils.bytesToString(ds);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 将免打扰时间信息存入文件
	 * 
	 * @param beginHour
	 * @param duration
	 */
	public void saveSlientTime(int beginHour, int duration) {
		if (!isExists())
			createFile();

		if (isExists() && this.path != null) {
			File fp = new File(this.path);

			try {
				// For example, 22 and 8 are written as {"beginHour":22,"duration":8}.
				JSONObject jSlientTime = new JSONObject();
				jSlientTime.put("beginHour", beginHour);
				jSlientTime.put("duration", duration);

				FileOutputStream oos = new FileOutputStream(fp);
				try {
					oos.write(jSlientTime.toString().getBytes());
				} finally {
					oos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读免打扰设置配置
	 * 
	 * @return 免打扰设置的JSON字符串，文件不存在或读取失败时为null
	 */
	public String readSlientTime() {
		String result = null;
		if (this.isExists() && this.path != null) {
			File fp = new File(this.path);
			try {
				FileInputStream ois = new FileInputStream(fp);
				byte[] ds;
				try {
					ds = new byte[ois.available()];
					ois.read(ds);
				} finally {
					ois.close();
				}
				result = Utils.bytesToString(ds);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void savePNSId(String pnsid){
		if (!isExists())
			createFile();

		if (isExists() && this.path != null) {
			File fp = new File(this.path);

			try {
				FileOutputStream oos = new FileOutputStream(fp);
				try {
					oos.write(pnsid.getBytes());
				} finally {
					oos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String readPNSId(){
		String result = null;
		if (this.isExists() && this.path != null) {
			File fp = new File(this.path);
			try {
				FileInputStream ois = new FileInputStream(fp);
				byte[] ds;
				try {
					ds = new byte[ois.available()];
					ois.read(ds);
				} finally {
					ois.close();
				}
				result = Utils.bytesToString(ds);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * When append is true, uid is added after the existing content with no separator. When it is
	 * false, the content is replaced.
	 */
	public void saveUid(String uid, boolean append) {
		if (!isExists())
			createFile();

		if (isExists() && this.path != null) {
			File fp = new File(this.path);

			try {
				// With append true, existing "u1" plus "u2" becomes "u1u2". With append false, the
				// file becomes "u2".
				FileOutputStream oos = new FileOutputStream(fp, append);
				try {
					oos.write(uid.getBytes());
				} finally {
					oos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String readUid() {
		String result = null;
		if (this.isExists() && this.path != null) {
			File fp = new File(this.path);
			try {
				FileInputStream ois = new FileInputStream(fp);
				byte[] ds;
				try {
					ds = new byte[ois.available()];
					ois.read(ds);
				} finally {
					ois.close();
				}
				result = Utils.bytesToString(ds);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * 读取Dns
	 */
	public String readDns(){
		String result = null;
		if (this.isExists() && this.path != null) {
			File fp = new File(this.path);
			try {
				FileInputStream ois = new FileInputStream(fp);
				byte[] ds;
				try {
					ds = new byte[ois.available()];
					ois.read(ds);
				} finally {
					ois.close();
				}
				result = Utils.bytesToString(ds);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * 写入Dns
	 */
	public boolean saveDns(String uid) {
		if (!isExists())
			createFile();
		// Returns true only after the write and close finish. It returns false when the file could
		// not be created or the write threw.
		if (isExists() && this.path != null) {
			File fp = new File(this.path);
			try {
				FileOutputStream oos = new FileOutputStream(fp);
				try {
					oos.write(uid.getBytes());
				} finally {
					oos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}
}
