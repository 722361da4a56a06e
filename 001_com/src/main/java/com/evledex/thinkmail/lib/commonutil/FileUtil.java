package com.evledex.thinkmail.lib.commonutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.evledex.thinkmail.lib.FileManage;
import com.evledex.thinkmail.ui.util.UICommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on the storage: the app's folder, the feedback package (copies of the data folders and
 * the phone's details, zipped under a time stamp) and plain reads and writes.
 */
public class FileUtil {

	/** The folder the feedback packages are put together in, apart from the folders they copy. */
	private static File getFeedBackRoot() {
		return new File(Environment.getExternalStorageDirectory(), "feedback");
	}

	public static File getSdcardDataFolder() {
		return new File(FileManage.getAppSDPath());
	}

	public static File getTempFeedBackFolder(String time) {
		return new File(getFeedBackRoot(), time);
	}

	public static File getTempFeedBackDataFolder(String time) {
		return new File(getTempFeedBackFolder(time), "data");
	}

	public static File getTempFeedBackSdcardDataFolder(String time) {
		return new File(getTempFeedBackFolder(time), "sdcard");
	}

	public static String getTempFeedBackPhonePathName(String time) {
		return new File(getTempFeedBackFolder(time), "phone.txt").getPath();
	}

	public static String getTempFeedBackZipPathName(String time) {
		return new File(getFeedBackRoot(), time + ".zip").getPath();
	}

	/** Removes the feedback packages made before. */
	public static void clearTempFile() {
		deleteDirRecursive(getFeedBackRoot());
	}

	/** The folder of the images saved for other apps to show. */
	private static File getTempImageFolder() {
		return new File(getSdcardDataFolder(), "tempimage");
	}

	/** Removes the images saved for other apps before. */
	public static void clearTempImageFile() {
		deleteDirRecursive(getTempImageFolder());
	}

	/** Saves the image resource as a PNG in the temp image folder; its path, or null when it can't be saved. */
	public static String saveResImgToSdcard(Context context, int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap == null) {
			return null;
		}
		File file = new File(getTempImageFolder(), resId + ".png");
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return file.getPath();
		} catch (IOException e) {
			return null;
		}
	}

	/** Copies the folder's files and folders into the target folder. */
	public static void copyDirectiory(String sourceDir, String targetDir) throws IOException {
		File target = new File(targetDir);
		target.mkdirs();
		File[] files = new File(sourceDir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			File copy = new File(target, file.getName());
			if (file.isDirectory()) {
				copyDirectiory(file.getPath(), copy.getPath());
			} else {
				cn.evledex.library.util.FileUtil.copyFile(file, copy);
			}
		}
	}

	/** Writes the text into the file; false when it can't be written. */
	public static boolean saveStringToFile(String content, String pathName) {
		try {
			OutputStream out = new FileOutputStream(FileManage.createNewFile(pathName));
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Deletes the file, or the folder with all it holds. */
	public static void deleteDirRecursive(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteDirRecursive(child);
			}
		}
		file.delete();
	}

	/** The text of the file, or "" when it can't be read. */
	public static String readSDCardFile(String pathName) {
		File file = new File(pathName);
		if (!file.isFile()) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				for (int n; read < data.length && (n = in.read(data, read, data.length - read)) > 0;) {
					read += n;
				}
				return new String(data, 0, read, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	/** Writes the text into the file named in the folder; false when it can't be written. */
	public static boolean writeToSDCard(String dir, String fileName, String content) {
		return saveStringToFile(content, new File(dir, fileName).getPath());
	}

	/** The small icon of a file in a folder list, by the kind its name's extension tells. */
	public static int getFoldSmallIconResourceId(String name) {
		return UICommon.getAttachIconResource(name);
	}
}
