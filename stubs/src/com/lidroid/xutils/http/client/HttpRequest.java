/* Stand-in for xUtils 2's HttpRequest: the method the app sends with. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only POST is defined, unlike xUtils's HttpMethod, which also has GET, PUT, DELETE and
		 * others.
		 */
		POST
	}
}
