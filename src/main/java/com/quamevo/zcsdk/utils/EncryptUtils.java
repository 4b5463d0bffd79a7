package com.quamevo.zcsdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing and the SDK's local ciphers. encrypt/decrypt use AES with a key made from a seed and
 * give hex text; the conceal pair uses the SDK's own fixed key, so the same input always gives the
 * same text and stored values can be looked up by their encrypted form.
 */
public class EncryptUtils {
	private static final String CONCEAL_SEED = "com.quamevo.zcsdk.conceal";

	public static String MD5(String text) {
		return toHex(md5(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String encrypt(String seed, String text) {
		if (text == null)
			return "";
		try {
			return toHex(cipher(Cipher.ENCRYPT_MODE, seed).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The text that encrypt made, or "" when the input is empty or not such a text.
	 */
	public static String decrypt(String seed, String hex) {
		if (hex == null || hex.isEmpty() || hex.length() % 2 != 0)
			return "";
		try {
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			return new String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(data), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | NumberFormatException e) {
			LogUtils.e(e);
			return "";
		}
	}

	public static String concealEncrypt(String text) {
		return encrypt(CONCEAL_SEED, text);
	}

	public static String concealDecrypt(String hex) {
		return decrypt(CONCEAL_SEED, hex);
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static Cipher cipher(int mode, String seed) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(md5(String.valueOf(seed).getBytes(StandardCharsets.UTF_8)), "AES"));
		return cipher;
	}
}
