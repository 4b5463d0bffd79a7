/*
 * Checks that PingManager reports to its listener a host that answers, using a local ServerSocket
 * as the only listening endpoint. It also checks that an empty string is reported once nothing
 * answers.
 */
package com.quamevo.zcsdk.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PingManagerTest {

	private static String bestOf(String... hosts) throws InterruptedException {
		// Capacity 1: a second onFinished call would make add throw, so the listener must be
		// called once.
		final BlockingQueue<String> reported = new ArrayBlockingQueue<String>(1);
		new PingManager(hosts).ping(new PingManager.PingManagerListener() {
			@Override
			public void onFinished(String url) {
				reported.add(url);
			}
		});
		// Waits up to 20 seconds; a null return means the listener never ran.
		return reported.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void reportsAnsweringHostOrEmpty() throws Exception {
		String[] hosts;
		try (ServerSocket server = new ServerSocket(0)) {
			// Both entries reach the same open port, so either one may be reported.
			hosts = new String[] { "127.0.0.1:" + server.getLocalPort(), "localhost:" + server.getLocalPort() };
			String best = bestOf(hosts);
			assertTrue(best, Arrays.asList(hosts).contains(best));
		}
		// The server is closed now: no try connects, so every host averages the full timeout.
		assertEquals("", bestOf(hosts));
	}
}
