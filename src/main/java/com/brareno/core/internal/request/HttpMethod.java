/*
 * Request verbs; each name() is sent as the HTTP method string.
 */
package com.brareno.core.internal.request;

public enum HttpMethod {
	GET,
	
	POST
}
