package com.quamevo.zcsdk.ping;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Measures how fast a server answers. The address is what the SDK later uses as its https host:
 * a bare "host" is pinged (an echo request), "host:port" is timed by a TCP connect to that port.
 * A try that gets no answer counts as the whole timeout. doPing runs on the calling thread.
 */
public class Ping {
	private final InetAddress address;
	private final int port;
	private int timeOutMillis = 1000;
	private int times = 1;

	private Ping(InetAddress address, int port) {
		this.address = address;
		this.port = port;
	}

	public interface PingListener {
		void onResult(PingResult pingResult);

		void onFinished(float avgTime);
	}

	/**
	 * Resolves the host now, so an unknown host throws here.
	 */
	public static Ping onAddress(String address) throws UnknownHostException {
		String host = address;
		int port = -1;
		int colon = address.lastIndexOf(':');
		if (colon > 0 && colon == address.indexOf(':')) {
			host = address.substring(0, colon);
			try {
				port = Integer.parseInt(address.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new UnknownHostException(address);
			}
		}
		return new Ping(InetAddress.getByName(host), port);
	}

	public Ping setTimeOutMillis(int timeOutMillis) {
		this.timeOutMillis = timeOutMillis;
		return this;
	}

	public Ping setTimes(int times) {
		this.times = times;
		return this;
	}

	/**
	 * Makes the tries one after another, reports each through onResult, then the average time of
	 * all tries in milliseconds through onFinished.
	 */
	public void doPing(PingListener listener) {
		float total = 0;
		for (int i = 0; i < times; i++) {
			PingResult result = tryOnce();
			total += result.getTimeTaken();
			listener.onResult(result);
		}
		listener.onFinished(total / times);
	}

	private PingResult tryOnce() {
		long start = System.nanoTime();
		boolean reachable;
		try (Socket socket = new Socket()) {
			if (port < 0) {
				reachable = address.isReachable(timeOutMillis);
			} else {
				socket.connect(new InetSocketAddress(address, port), timeOutMillis);
				reachable = true;
			}
		} catch (IOException e) {
			reachable = false;
		}
		float timeTaken = reachable ? (System.nanoTime() - start) / 1000000f : timeOutMillis;
		return new PingResult(address, reachable, timeTaken);
	}
}
