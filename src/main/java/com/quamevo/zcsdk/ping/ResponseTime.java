/*
 * Mutable pair of a URL and its measured response time; PingManager collects and sorts these to
 * choose the fastest host.
 */
package com.quamevo.zcsdk.ping;

public class ResponseTime {
	private String url;
	private float responseTime;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public float getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(float responseTime) {
		this.responseTime = responseTime;
	}

	public ResponseTime(String url, float responseTime) {
		this.url = url;
		this.responseTime = responseTime;
	}

}
