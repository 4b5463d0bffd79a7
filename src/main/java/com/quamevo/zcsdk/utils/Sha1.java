package com.quamevo.zcsdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1 {

	/**
	 * Lower-case hex SHA-1 of the text's UTF-8 bytes; null counts as "".
	 */
	public static String encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					(text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
			return EncryptUtils.toHex(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
