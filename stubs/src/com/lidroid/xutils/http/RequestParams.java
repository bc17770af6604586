/* Stand-in for xUtils 2's RequestParams: the app creates it and adds nothing. */
package com.lidroid.xutils.http;

public class RequestParams {
}
