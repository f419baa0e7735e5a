/*
 * Posts a profile update over HTTPS with token auth to a fixed path and decodes a JsonResult of a
 * string map. Unlike its parent, it sends through a MultiPartRequestHandler configured for UTF-8.
 */
package com.brareno.core.internal.request;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;

import java.io.File;
import java.util.HashMap;

public class ImageUploadRequest extends BasicJsonUrlRequest<HashMap<String, String>> {
	File tempFile = null;

	public ImageUploadRequest() {
		super(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/profile/2/update", new TypeToken<JsonResult<HashMap<String, String>>>() {
		}.getType(), ApiAuthType.TOKEN_AUTH);
	}

	@Override
	public PPHandler<String> getRequestHandler() {
		return new MultiPartRequestHandler("UTF-8", getMethod().name(), getAuthType());
	}

}
