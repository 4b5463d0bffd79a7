/*
 * Feeds the JsonUtils parsers sample server replies and checks the fields they map and the list
 * shapes some of them return. It also checks that each parser returns null for a body that is not
 * JSON.
 */
package com.quamevo.zcsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quamevo.zcsdk.bean.GameRecommendParams;
import com.quamevo.zcsdk.bean.LoginResponseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	@Test
	public void parsersReadReplyShapes() {
		// isGoogle and isFacebook map to the getIsBind getters, and the empty isFacebook stays an
		// empty string.
		LoginResponseResult login = JsonUtils.parseLoginResult("{\"code\":0,\"msg\":\"ok\",\"data\":"
				+ "{\"uId\":\"7\",\"session\":\"s\",\"authkey\":\"k\",\"isGoogle\":\"1\",\"isFacebook\":\"\"}}");
		assertEquals("7", login.getuId());
		assertEquals("s", login.getSession());
		assertEquals("k", login.getAuthkey());
		assertEquals("1", login.getIsBindGoogle());
		assertEquals("", login.getIsBindFacebook());

		// For an error reply parseResult keeps code and msg, but for a code 0 reply it returns
		// null.
		LoginResponseResult failed = JsonUtils.parseResult("{\"code\":20001,\"msg\":\"wrong password\"}");
		assertEquals(20001, failed.getCode());
		assertEquals("wrong password", failed.getMsg());
		assertNull(JsonUtils.parseResult("{\"code\":0,\"msg\":\"\",\"data\":{\"uId\":\"7\"}}"));

		List<Object> found = JsonUtils.parseFindUser("{\"code\":0,\"msg\":\"\",\"data\":{\"url\":\"u\",\"note\":\"n\"}}");
		// Both list parsers return code, msg, then the two data fields in order; here url "u" then
		// note "n".
		assertEquals(Arrays.<Object>asList(0, "", "u", "n"), found);
		List<Object> order = JsonUtils.parseGooglePlayParams(
				"{\"code\":0,\"msg\":\"\",\"data\":{\"orderId\":\"O1\",\"publicKey\":\"P\"}}");
		assertEquals(Arrays.<Object>asList(0, "", "O1", "P"), order);
		// parseWapPay puts 0 at index 0 even though this reply has no code field.
		assertEquals(0, JsonUtils.parseWapPay("{\"data\":{\"requestWapUrl\":\"w\"}}").get(0));

		// The two identical script URLs collapse into a single entry of the set.
		GameRecommendParams ball = JsonUtils.parseGameRecommend("{\"code\":0,\"msg\":\"\",\"data\":"
				+ "{\"isShow\":\"1\",\"msg\":\"Go\",\"workOrderJs\":[\"https://h/a.js\",\"https://h/a.js\"]}}");
		assertEquals("Go", ball.getButtonText());
		assertEquals(new HashSet<String>(Arrays.asList("https://h/a.js")), ball.getJsSet());
		GameRecommendParams noJs = JsonUtils.parseGameRecommend("{\"code\":0,\"msg\":\"\",\"data\":{}}");
		// A reply without workOrderJs still yields an empty HashSet, not null.
		assertTrue(noJs.getJsSet() instanceof HashSet && noJs.getJsSet().isEmpty());

		// For this non-JSON body every parser must return null rather than throw.
		String broken = "<html>502</html>";
		assertNull(JsonUtils.parseLoginResult(broken));
		assertNull(JsonUtils.parseResult(broken));
		assertNull(JsonUtils.parseCode(broken));
		assertNull(JsonUtils.parseFindUser(broken));
		assertNull(JsonUtils.parseGooglePlayParams(broken));
		assertNull(JsonUtils.parseWapPay(broken));
		assertNull(JsonUtils.parseGameRecommend(broken));
	}
}
