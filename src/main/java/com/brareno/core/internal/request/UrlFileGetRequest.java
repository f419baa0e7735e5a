/*
 * A GET request for a file at a fixed URL. It uses the URL as given and asks for no auth. It marks
 * itself external so no common parameters are added. FileGetRequestHandler reads the body, and the
 * resulting File is wrapped together with its source URL in a UrlFile.
 */
package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.UrlFile;

import java.io.File;

public class UrlFileGetRequest implements UrlRequest<UrlFile, File> {

	private String url;

	public UrlFileGetRequest(String url) {
		this.url = url;
	}

	@Override
	public String getRawUrl() {
		return url;
	}

	@Override
	public UrlFile handleResponse(File response) throws Exception {
		return new UrlFile(response, url);
	}

	@Override
	public ApiAuthType getAuthType() {
		return ApiAuthType.NO_AUTH;
	}

	@Override
	public RequestScheme getScheme() {
		return RequestScheme.HTTP;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	public PPHandler<File> getRequestHandler() {
		return new FileGetRequestHandler();
	}

	@Override
	public boolean isExternalRequest() {
		return true;
	}

	@Override
	public boolean isStaticRequest() {
		return false;
	}

}
