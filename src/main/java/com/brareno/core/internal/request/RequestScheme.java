/*
 * Two request schemes, each paired with its default port.
 */
package com.brareno.core.internal.request;

public enum RequestScheme {
	HTTP(80),
	HTTPS(443);

	public int port;

	RequestScheme(int port) {
		this.port = port;
	}
}
