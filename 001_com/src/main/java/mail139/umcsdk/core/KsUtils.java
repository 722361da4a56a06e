package mail139.umcsdk.core;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

import mail139.umcsdk.UMCSDK;

public class KsUtils {

	public static String decrypt(String rawPubKey, String cNonce) {
		byte[] pubKeyBytes = Base64Codec
				.decode(rawPubKey, 2);
		String result = null;
		try {
			byte[] bytes = CryptoHelper.rsaEncrypt(cNonce.getBytes("utf-8"),
					pubKeyBytes);
			result = new String(Base64Codec.encode(bytes, 2));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String encrypt(String ks, String data) {
		byte[] encryptId = CryptoHelper.hmacSha256(ks.getBytes(),
				data.getBytes());
		return new String(Base64Codec.encode(encryptId, 2));
	}

	public static String generateUuid() {
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	public static String getTimeStamp() {
		Context context = UMCSDK.getInstance().getContext();
		return PrefsHelper.getInstance().getString2(context,
				"UMC_KS_TIME_STAMP");
	}

	public static String getCNonce(Context context) {
		return PrefsHelper.getInstance().getString2(context,
				"UMC_KS_CNONCE");
	}

	public static boolean saveTimeStamp(Context context, String timeStamp) {
		return PrefsHelper.getInstance().putString(context,
				"UMC_KS_TIME_STAMP", timeStamp);
	}

	public static boolean saveCnonce(Context context, String cnonce) {
		return PrefsHelper.getInstance().putString(context,
				"UMC_KS_CNONCE", cnonce);
	}

	// 1代表wap， 0代表wifi， 2代表net
	public static int getConnectionType(Context context) {
		if (NetworkUtils.isWifi(context)
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
			return 0;
		} else if (!NetworkUtils.isWifi(context)) {
			return 1;
		}
		return 2;
	}
}
