package cn.evledex.pns.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.evledex.pns.sdk.data.DDS;

/**
 * Text on the push wire and in its files is UTF-8; bound uids are kept as one space-separated
 * list.
 */
public class Utils {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String bytesToString(byte[] bytes) {
		return bytes == null ? null : new String(bytes, UTF8);
	}

	public static byte[] string2Bytes(String text) {
		return text == null ? new byte[0] : text.getBytes(UTF8);
	}

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** The uids joined with spaces. */
	public static String concatUid(String... uids) {
		StringBuilder joined = new StringBuilder();
		for (String uid : uids) {
			if (joined.length() > 0) {
				joined.append(' ');
			}
			joined.append(uid);
		}
		return joined.toString();
	}

	/** The stored list without the given uids, with its leading space. */
	public static String clearAvailUid(String stored, String... uids) {
		List<String> kept = new ArrayList<String>();
		List<String> removed = Arrays.asList(uids);
		if (stored != null) {
			for (String uid : stored.trim().split("\\s+")) {
				if (uid.length() > 0 && !removed.contains(uid)) {
					kept.add(uid);
				}
			}
		}
		return kept.isEmpty() ? "" : " " + concatUid(kept.toArray(new String[kept.size()]));
	}

	/** Writes the list, or deletes the file when the list is blank. */
	public static boolean saveOrDelUid(DDS dds, String uids) {
		if (isEmpty(uids)) {
			dds.deleteFile();
		} else {
			dds.saveUid(uids, false);
		}
		return true;
	}

	public static boolean ckIsNetAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
