/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key and IV taken
 * from constant strings; ciphertext travels as Base64 text. encrypt and decrypt must use the same
 * key, IV and mode to round-trip, and both return null instead of throwing when any step fails.
 */
package com.gartezo.wifisecu.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("TrulyRandom")
public class AES {
	private static final String CipherMode = "AES/CBC/PKCS5Padding";
	private static final String key = "AES_KEY_16_BYTES";
	private static  String  IV = "AES_KEY_16_BYTES";
	/**
	 * AES加密字符串
	 * @param content
	 *            需要以AES加密的字符串
	 * @return 以AES加密过的字符串
	 */
	@SuppressLint("NewApi")
	public static String encrypt(String content) {
		try {
			// The key bytes come from getBytes in the platform charset; AES accepts only 16, 24 or
			// 32 bytes, and any other length makes init throw, so the method returns null.
			SecretKeySpec seckey = new SecretKeySpec(
					(key).getBytes(), "AES");
			// The IV must be exactly 16 bytes for AES-CBC, and the same IV must be used when
			// decrypting.
			IvParameterSpec iv = new IvParameterSpec(IV.getBytes());// 使用CBC模式，需要一个向量iv，可增加加密算法的强度
			Cipher cipher = Cipher.getInstance(CipherMode);
			cipher.init(Cipher.ENCRYPT_MODE, seckey, iv);
			byte[] encryptStr = cipher.doFinal(content.getBytes());
			// Base64.DEFAULT inserts line breaks and a trailing newline; Base64.decode in decrypt
			// accepts them, so the output can be passed back unchanged.
			return Base64.encodeToString(encryptStr, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * AES解密字符串
	 *
	 * @param content
	 *            待解密内容
	 * @return 解密之后的内容
	 */
	@SuppressLint("NewApi")
	public static String decrypt(String content) {
		byte[] originBytes = null;
		try {
			SecretKeySpec seckey = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance(CipherMode);
			cipher.init(Cipher.DECRYPT_MODE, seckey, new IvParameterSpec(
					IV.getBytes()));
			// Malformed Base64, a wrong key or corrupt padding throws here or in doFinal and is
			// caught, which leaves originBytes null.
			byte[] content_b = Base64.decode(content.getBytes(), Base64.DEFAULT);
			originBytes = cipher.doFinal(content_b);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null signals any decryption failure to the caller.
		if (originBytes == null)
			return null;
		String originStr = null;
		try {
			originStr = new String(originBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return originStr;
	}

}
