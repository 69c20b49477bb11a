/*
 * Encrypts and decrypts strings with DES, keyed from the UTF-8 bytes of a string key, and carries
 * ciphertext as Base64 text. Each call builds a fresh Cipher through getCipher. Both directions
 * return "" instead of throwing when anything fails, so the caller cannot tell an error from empty
 * input.
 */
package com.lib;

import android.text.TextUtils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密工具，密文以Base64文本保存
 */
public class DesUtil {

	private static final String DES = "DES";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private DesUtil() {
	}

	/**
	 * 加密
	 * @param key 密钥
	 * @param text 明文
	 * @return Base64密文，失败返回""
	 */
	public static String encode(String key, String text) {
		// Null plaintext is encrypted as empty text rather than failing.
		if (text == null) {
			text = "";
		}
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
			byte[] data = cipher.doFinal(text.getBytes(UTF8));
			return new String(Base64.encode(data), UTF8);
		} catch (Exception e) {
			Log.e("DesUtil", "encode error:" + e.getMessage(), e);
			return "";
		}
	}

	/**
	 * 解密
	 * @param key 密钥
	 * @param text Base64密文
	 * @return 明文，失败返回""
	 */
	public static String decode(String key, String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		try {
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
			byte[] data = Base64.decode(text);
			return new String(cipher.doFinal(data), UTF8);
		} catch (Exception e) {
			Log.e("DesUtil", "decode error:" + e.getMessage(), e);
			return "";
		}
	}

	private static Cipher getCipher(int mode, String key) throws Exception {
		// DESKeySpec uses the first 8 key bytes and throws when there are fewer than 8. That
		// error, and a null key, end up in the callers' catch blocks.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes(UTF8));
		SecretKey secretKey = SecretKeyFactory.getInstance(DES).generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance(DES);
		cipher.init(mode, secretKey);
		return cipher;
	}
}
