package mail139.umcsdk.core;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

	public static String md5Hex(String str) {
		MessageDigest md;
		String result = "";
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes("UTF-8"));
			byte b[] = md.digest();

			int i;

			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			result = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public final static String sha1Hex(String s) {
		String str = "";
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
			messagedigest.update(s.getBytes());
			str = toHex(messagedigest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}
	  
	public static byte[] hmacSha256(byte[] key, byte[] data) {
		byte[] hmac = null;
		try {
			Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
			SecretKey secret_key = new SecretKeySpec(key, "HmacSHA256");
			sha256_HMAC.init(secret_key);
			hmac = sha256_HMAC.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return hmac;
	}
	
	public static String encryptByKey(String key, String password) {
		String result = null;
		try {
			result = new DesCipher(key).decrypt(password);
		} catch (Exception e) {
		}
		return result;
	}

	public static String decryptByKey(String key, String password) {
		String result = null;
		try {
			result = new DesCipher(key).encrypt(password);
		} catch (Exception e) {
		}
		return result;
	}
	
	public static byte[] rsaEncrypt(byte[] data, byte[] pubKey) throws Exception {
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKey);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey publicKey = keyFactory.generatePublic(keySpec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
	
	public static String toHex(byte[] buffer) {
		
        StringBuilder sb = new StringBuilder("");
        String s = null;
		if (buffer != null && buffer.length > 0) {
			
			for (int i = 0; i < buffer.length; i++) {
				s = Integer.toHexString(buffer[i] & 0xFF);
				if (s.length() < 2) {
					sb.append(0);
				}
				sb.append(s);
			}
			
			s = sb.toString();
		}
		
		return s;
    }
	 
}
