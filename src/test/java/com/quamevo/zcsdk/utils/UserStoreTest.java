/*
 * Saves users through UserUtils and reads them back with XmlParseUtils. Saving a username again
 * replaces its older entry, and users come back ordered by timestamp, newest first. The second
 * test round-trips the app key through Config.
 */
package com.quamevo.zcsdk.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quamevo.zcsdk.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserStoreTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savedUsersReadBackNewestFirst() {
		// alice is saved twice; the second save, with session s3 and timestamp 300, must replace
		// the first.
		UserUtils.saveUserInfo(context, new UserInfo("alice", "pw-a 1", "u1", "s1", "k1", "100"), false);
		UserUtils.saveUserInfo(context, new UserInfo("bob", "pw-b", "u2", "s2", "k2", "200"), false);
		UserUtils.saveUserInfo(context, new UserInfo("alice", "pw-a 2", "u1", "s3", "k3", "300"), false);
		UserUtils.saveUserInfo(context, new UserInfo("carol", "pw-c", "u3", "s4", "k4", "3000000000"), false); // over 2^31 ms newer

		List<UserInfo> users = XmlParseUtils.parseXml(context);
		// Three users, because alice's two saves leave one entry.
		assertEquals(3, users.size());
		// carol's 3000000000 is above alice's 300, and putting her first needs timestamps compared
		// beyond int range.
		assertEquals("carol", users.remove(0).getUsername());
		assertEquals("alice", users.get(0).getUsername());
		assertEquals("pw-a 2", users.get(0).getPassword());
		assertEquals("s3", users.get(0).getSession());
		// bob, with timestamp 200, comes after alice at 300.
		assertEquals("bob", users.get(1).getUsername());
		assertEquals("pw-b", users.get(1).getPassword());
		assertEquals("200", users.get(1).getTimestamp());
	}

	@Test
	public void appKeyReadsBack() {
		Config.getInstance().setKey(context, "app-key-1");
		assertEquals("app-key-1", Config.getInstance().getKey(context));
	}
}
