/*
 * Describes a request's URL template, method, scheme, auth, host choice and handler, and turns the
 * handler's response into the result.
 */
package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;

public interface UrlRequest<Result, Response> {

	String getRawUrl();

	Result handleResponse(Response response) throws Exception;

	ApiAuthType getAuthType();

	RequestScheme getScheme();

	HttpMethod getMethod();

	PPHandler<Response> getRequestHandler();

	boolean isExternalRequest();

	boolean isStaticRequest();

}
