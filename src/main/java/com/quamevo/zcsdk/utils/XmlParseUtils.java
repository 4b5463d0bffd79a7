/*
 * Reads and writes the account list in users.xml under the app's files directory. When the crypto
 * object reports itself available, the file passes through its cipher streams, keyed by a key
 * chain backed by SharedPreferences; otherwise it is a plain private file. Inside the file,
 * username and password go through EncryptUtils with seed, while uid, session, authkey and
 * timestamp are stored as given.
 */
package com.quamevo.zcsdk.utils;

import android.content.Context;
import android.util.Xml;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.quamevo.zcsdk.bean.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * xml解析工具类
 * 
 * 
 */
public class XmlParseUtils {

	/**
	 * Key passed to EncryptUtils for the username and password text of every entry. Parsing and
	 * saving must use the same value, or stored names no longer decrypt.
	 */
	private final static String seed = "ENCRYPT_SEED_KEY";

	/**
	 * 解析用户信息.xml文件
	 * 
	 * @param context
	 * @return
	 */
	public static List<UserInfo> parseXml(Context context) {
		InputStream is = null;
		List<UserInfo> lst = null;
		UserInfo curInfo = null;

		try {

			// The key chain keeps its key in the app's SharedPreferences, so clearing them leaves
			// an encrypted file unreadable.
			Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context),
					new SystemNativeCryptoLibrary());

			// The entity name given to the cipher stream here must match the one saveXml uses, or
			// reading the encrypted file fails.
			if (crypto.isAvailable()) {
				// 像平常一样读取文件，
				FileInputStream fileStream = new FileInputStream(new File(
						context.getFilesDir(), "users.xml"));

				// 得到一个输入流
				is = crypto.getCipherInputStream(fileStream, new Entity(
						"zhanyou"));

			} else {
				is = context.openFileInput("users.xml");
			}

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int type = parser.getEventType();

			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {

				case XmlPullParser.START_DOCUMENT:
					// The list exists from the document start, so a file with no user elements
					// yields an empty list, not null.
					lst = new ArrayList<UserInfo>();
					break;

				case XmlPullParser.START_TAG:
					if (parser.getName().equals("user")) {
						curInfo = new UserInfo();
					} else if (parser.getName().equals("username")) {
						// Steps from the start tag to its text event before reading the value.
						parser.next();
						curInfo.setUsername(EncryptUtils.decrypt(seed,
								parser.getText()));
					} else if (parser.getName().equals("password")) {
						parser.next();
						// The decrypted password is trimmed; the username is not.
						curInfo.setPassword(EncryptUtils.decrypt(seed,
								parser.getText()).trim());
					} else if (parser.getName().equals("uid")) {
						parser.next();
						curInfo.setUid(parser.getText());
					} else if (parser.getName().equals("session")) {
						parser.next();
						curInfo.setSession(parser.getText());
					} else if (parser.getName().equals("authkey")) {
						parser.next();
						curInfo.setAuthkey(parser.getText());
					} else if (parser.getName().equals("timestamp")) {
						parser.next();
						curInfo.setTimestamp(parser.getText());
					}
					break;

				case XmlPullParser.END_TAG:
					if (parser.getName().equals("user")) {
						// An entry is added only at its closing user tag, after all its child
						// fields are set.
						lst.add(curInfo);
					}
					break;
				}
				type = parser.next();
			}

			is.close();

			return lst;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CryptoInitializationException e) {
			e.printStackTrace();
		} catch (KeyChainException e) {
			e.printStackTrace();
		}
		// Reached for a missing file, broken XML, or an I/O or crypto failure; UserUtils treats
		// this null as a file to delete.
		return null;
	}

	/**
	 * 保存XML文件
	 * 
	 * @param context
	 * @param lst
	 * @return
	 */
	public static boolean saveXml(Context context, List<UserInfo> lst) {

		OutputStream os = null;

		try {

			// An empty list deletes the file instead of writing an empty users element, so no file
			// is left behind.
			if (lst.size() > 0) {
				Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(
						context), new SystemNativeCryptoLibrary());

				if (crypto.isAvailable()) {
					// 打开加密的文件输出流
					FileOutputStream baseOs = new FileOutputStream(new File(
							context.getFilesDir(), "users.xml"));
					os = crypto.getCipherOutputStream(baseOs, new Entity(
							"zhanyou"));

				} else {
					os = context.openFileOutput("users.xml",
							Context.MODE_PRIVATE);
				}

				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(os, "utf-8");
				serializer.startDocument("utf-8", true);
				serializer.startTag(null, "users");

				// Child tag names here must stay equal to those matched in parseXml, which ignores
				// any other tag.
				for (UserInfo info : lst) {

					serializer.startTag(null, "user");

					serializer.startTag(null, "username");
					serializer.text(EncryptUtils.encrypt(seed,
							info.getUsername()));
					serializer.endTag(null, "username");

					serializer.startTag(null, "password");
					serializer.text(EncryptUtils.encrypt(seed,
							info.getPassword()));
					serializer.endTag(null, "password");

					serializer.startTag(null, "uid");
					serializer.text(info.getUid());
					serializer.endTag(null, "uid");

					serializer.startTag(null, "session");
					serializer.text(info.getSession());
					serializer.endTag(null, "session");

					serializer.startTag(null, "authkey");
					serializer.text(info.getAuthkey());
					serializer.endTag(null, "authkey");

					serializer.startTag(null, "timestamp");
					serializer.text(info.getTimestamp());
					serializer.endTag(null, "timestamp");

					serializer.endTag(null, "user");
				}

				serializer.endTag(null, "users");
				serializer.endDocument();
				// Closing the stream flushes the serializer output and, on the encrypted path,
				// completes the cipher stream's output.
				os.close();
			} else {
				File file = new File(context.getFilesDir(), "users.xml");
				if (file.exists()) {
					file.delete();
				}
			}

			// Also returns true when the list was empty, whether or not a file existed.
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CryptoInitializationException e) {
			e.printStackTrace();
		} catch (KeyChainException e) {
			e.printStackTrace();
		}

		return false;
	}

}
