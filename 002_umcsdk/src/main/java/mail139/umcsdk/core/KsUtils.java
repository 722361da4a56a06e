/*
 * Static helpers around the ks value: Base64-wrapped calls into CryptoHelper, a 32-character
 * random UUID, preference-backed storage of a timestamp and client nonce, and a connection-type
 * code. AccountService joins generateUuid and encrypt to build a verify value from passId, nonce
 * and timestamp.
 */
package mail139.umcsdk.core;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.util.UUID;

import mail139.umcsdk.UMCSDK;

public class KsUtils {
	public static String decrypt(String publicKey, String passowrd) {
		// The key is Base64-decoded, and the UTF-8 password bytes go to CryptoHelper.rsaEncrypt
		// with it. The output is Base64-encoded without line breaks, and any exception yields
		// null.
		byte[] decodedData = Base64.decode(publicKey, Base64.NO_WRAP);
		byte[] result;
		try {
			result = CryptoHelper.rsaEncrypt(passowrd.getBytes("utf-8"), decodedData);
			return new String(Base64.encode(result, Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String encrypt(String ks, String data) {
		// ks bytes act as the key and data bytes as the message for CryptoHelper.hmacSha256.
		byte[] sha256 = CryptoHelper.hmacSha256(ks.getBytes(), data.getBytes());
		return new String(Base64.encode(sha256, Base64.NO_WRAP));
	}

	// 生成32位UUID
	public static String generateUuid() {
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	public static String getTimeStamp() {
		// Takes its Context from the UMCSDK singleton, so that must be set up first; the matching
		// saveTimeStamp takes a Context argument instead.
		Context context = UMCSDK.getInstance().getContext();
		return PrefsHelper.getInstance().getString2(context, "UMC_KS_TIME_STAMP");
	}

	public static String getCNonce(Context context) {
		return PrefsHelper.getInstance().getString2(context, "UMC_KS_CNONCE");
	}

	public static boolean saveTimeStamp(Context context, String timeStamp) {
		return PrefsHelper.getInstance().putString(context, "UMC_KS_TIME_STAMP", timeStamp);
	}

	public static boolean saveCnonce(Context context, String cnonce) {
		return PrefsHelper.getInstance().putString(context, "UMC_KS_CNONCE", cnonce);
	}

	public static int getConnectionType(Context context) {
		// 0 means a mobile network below KitKat, 1 means not a mobile network, and 2 means mobile
		// on KitKat or later.
		int ConnectionType = 0;
		if(NetworkUtils.isMobileNetwork(context)&&(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)) {
			ConnectionType = 0;
		} else if(!NetworkUtils.isMobileNetwork(context)) {
			ConnectionType = 1;
		} else {
			ConnectionType = 2;
		}
		return ConnectionType;
	}
}
