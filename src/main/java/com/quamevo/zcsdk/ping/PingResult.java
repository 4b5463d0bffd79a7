package com.quamevo.zcsdk.ping;

import java.net.InetAddress;

/**
 * One try of a Ping: whether the host answered within the timeout, and how long the try took in
 * milliseconds (the whole timeout when it did not answer).
 */
public class PingResult {
	private final InetAddress address;
	private final boolean reachable;
	private final float timeTaken;

	public PingResult(InetAddress address, boolean reachable, float timeTaken) {
		this.address = address;
		this.reachable = reachable;
		this.timeTaken = timeTaken;
	}

	public float getTimeTaken() {
		return timeTaken;
	}

	@Override
	public String toString() {
		return "PingResult{" + address + ", reachable=" + reachable + ", " + timeTaken + " ms}";
	}
}
