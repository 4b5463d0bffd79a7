package com.quamevo.zcsdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens values the platform server sends encrypted: AES/ECB/PKCS5Padding, the key being the MD5
 * digest of the UTF-8 key text, the cipher text in standard Base64.
 */
public class AESEncryptUtils {
	private final SecretKeySpec keySpec;

	public AESEncryptUtils(String key) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
		keySpec = new SecretKeySpec(digest, "AES");
	}

	/**
	 * Throws when the text is not Base64 or was not encrypted with this key.
	 */
	public String decrypt(String base64) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		byte[] plain = cipher.doFinal(Base64.decode(base64, Base64.DEFAULT));
		return new String(plain, StandardCharsets.UTF_8);
	}
}
