package com.quamevo.zcsdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Opens values the platform server sends encrypted: EncryptUtils' AES cipher (the key being the
 * MD5 digest of the UTF-8 key text), the cipher text in standard Base64.
 */
public class AESEncryptUtils {
	private final String key;

	public AESEncryptUtils(String key) {
		this.key = key;
	}

	/**
	 * Throws when the text is not Base64 or was not encrypted with this key.
	 */
	public String decrypt(String base64) throws GeneralSecurityException {
		byte[] plain = EncryptUtils.cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(base64, Base64.DEFAULT));
		return new String(plain, StandardCharsets.UTF_8);
	}
}
