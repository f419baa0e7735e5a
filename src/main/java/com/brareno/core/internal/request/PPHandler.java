/*
 * Sends parameters over an HttpURLConnection and turns the reply into a Response.
 */
package com.brareno.core.internal.request;

import java.net.HttpURLConnection;
import java.util.Map;

public interface PPHandler<Response> {
	Response sendAndRecv(HttpURLConnection connection, Map<String, Object> param) throws Throwable;
}
