// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls.
package com.lidroid.xutils.http.client;

/** Holds the request method enum; the app sends POST only. */
public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		/**
		 * Only POST exists here. xUtils' HttpMethod also lists GET, PUT, DELETE and the other HTTP
		 * verbs.
		 */
		POST
	}
}
