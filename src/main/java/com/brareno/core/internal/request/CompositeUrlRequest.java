/*
 * Batches several CompositeReqItems into one POST to /composite and splits the JSON reply back
 * into one result per request id. Items are added before sending. makeCompositeReqParam must then
 * be called to stamp each item with the locale and device code, fill its path and serialize the
 * list into the req parameter. handleResponse first hands a top-level error_params reply to
 * RequestHelper.processError, then decodes each keyed sub-reply with the type its item declared,
 * and shouldAllRequestSuccess chooses between escalating a failed sub-request and recording it as
 * a failed entry.
 */
package com.brareno.core.internal.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicInteger;

public class CompositeUrlRequest implements UrlRequest<Map<String, CompositeRespItem>, String> {
	private List<CompositeReqItem> reqList;
	/**
	 * Method of the inner requests, sent as req_method; the composite call itself always uses
	 * POST.
	 */
	private HttpMethod reqMethod;
	private boolean shouldAllRequestSuccess = true;
	private int reqId;

	/**
	 * Shared by all instances: each new request atomically takes the next value (0, 1, 2 and so
	 * on) across threads, and that value tags its log lines.
	 */
	private static final AtomicInteger REQ_COUNT = new AtomicInteger();
	private static final String url = "/composite";

	public CompositeUrlRequest(List<CompositeReqItem> reqList, HttpMethod reqMethod) {
		super();
		this.reqList = reqList;
		this.reqMethod = reqMethod;

		this.reqId = REQ_COUNT.getAndIncrement();
	}

	public CompositeUrlRequest(HttpMethod reqMethod) {
		this(new ArrayList<CompositeReqItem>(), reqMethod);
	}

	public boolean isShouldAllRequestSuccess() {
		return shouldAllRequestSuccess;
	}

	public void setShouldAllRequestSuccess(boolean shouldAllRequestSuccess) {
		this.shouldAllRequestSuccess = shouldAllRequestSuccess;
	}

	public List<CompositeReqItem> getReqList() {
		return this.reqList;
	}

	public void setReqList(List<CompositeReqItem> reqList) {
		this.reqList = reqList;
	}

	public void addReqItem(CompositeReqItem item) {
		this.reqList.add(item);
	}

	@Override
	public Map<String, CompositeRespItem> handleResponse(String respBody) throws Exception {
		PPLog.printRemovedSecureLog(respBody);
		JsonObject responseObj = new JsonParser().parse(respBody).getAsJsonObject();
		Gson gson = Util.getGson();

		// error params는 값이 2개이상으로 Map<String, String>이 아닌 JsonResult<Object> 으로 처리함
		if (responseObj.has("error_params")) {
			JsonResult<Object> errorResult = gson.fromJson(respBody,
					new TypeToken<JsonResult<Object>>() {
					}.getType());

			RequestHelper.processError(errorResult);
		}

		// Maps each req_id to its declared reply type; a response key with no matching item gets a
		// null type.
		Map<String, Type> typeMap = Util.newMap();

		for (CompositeReqItem eachReq : reqList) {
			typeMap.put(eachReq.getRequestId(), eachReq.getRespType());
		}

		Map<String, CompositeRespItem> respMap = Util.newMap();

		Iterator<Map.Entry<String, JsonElement>> iterator = responseObj.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, JsonElement> entry = iterator.next();
			String key = entry.getKey();

			try {
				Type type = typeMap.get(key);

				// result exception handling
				JsonObject subObject = entry.getValue().getAsJsonObject();
				// Each sub-reply must be a JSON object with result_code. Otherwise the exception
				// lands in the generic catch below and that key is recorded as failed.
				String result_code_of_value = subObject.get("result_code").getAsString();

				CompositeRespItem<Object> item;

				// case1. 요청 성공 (subValue 의 result_code == API_OK) --> CompositeRespItem 구성 후 put
				if (result_code_of_value.equals(ErrorCode.API_OK.code)) {
					// Decoded with that item's own type, such as JsonResult<LoginResult>, and
					// wrapped as a success.
					JsonResult<Object> jsonResult = gson.fromJson(entry.getValue(), type);
					item = CompositeRespItem.create(jsonResult, true);
				} else {
					// case2. 요청 실패 (subValue 의 result_code != API_OK) -->
					// a.shouldAllRequestSuccess == true--> exception 발생
					// b.shouldAllRequestSuccess == false--> CompositieRespItem 구성
					// 후 put

					item = CompositeRespItem.create(null, false);
					// When every request must succeed, the error fields are read from the
					// sub-reply and passed to processError as for a single failed call. A missing
					// field makes get return null, and the resulting NullPointerException falls
					// into the generic catch.
					if (shouldAllRequestSuccess) {
						String error_host_of_value = subObject.get("error_host").getAsString();
						String error_timestamp_of_value = subObject.get("error_timestamp").getAsString();
						String error_message_of_value = subObject.get("error_message").getAsString();
						String error_message_detail_of_value = subObject.get("error_message_detail").getAsString();

						String result_msg_of_value = subObject.get("result_msg").getAsString();

						// get Jsonobject of key error params
						JsonResult<Object> jsonErrorResult = new JsonResult<Object>(result_code_of_value, result_msg_of_value,
								getErrorParamMap(subObject), error_host_of_value, error_timestamp_of_value, error_message_of_value,
								error_message_detail_of_value);

						RequestHelper.processError(jsonErrorResult);
					}
				}
				respMap.put(key, item);
			} catch (ApiFailException e) {
				throw e;
			} catch (Exception e) {
				PPLog.e("pplus_network", "[" + key + "]exception in composite req ", e);
				CompositeRespItem<Object> item = new CompositeRespItem<Object>(null, false);
				respMap.put(key, item);
			}

		}

		PPLog.i("pplus_network", "[" + reqId + "]composite json request success");
		return respMap;
	}

	@Override
	public ApiAuthType getAuthType() {
		return ApiAuthType.TOKEN_AUTH;
	}

	@Override
	public String getRawUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "CompositeUrlRequest [reqList=" + reqList + ", reqMethod=" + reqMethod + ", shouldAllRequestSuccess=" + shouldAllRequestSuccess + ", reqId="
				+ reqId + "]";
	}

	@Override
	public RequestScheme getScheme() {
		return RequestScheme.HTTPS;
	}

	@Override
	public boolean isExternalRequest () {
		return false;
	}

	@Override
	public boolean isStaticRequest () {
		return false;
	}

	public int getReqId() {
		return this.reqId;
	}

	@Override
	public HttpMethod getMethod() {
		// Always POST whatever reqMethod is, because the batch travels in the body that
		// BasicRequestHandler writes only for POST.
		return HttpMethod.POST;
	}

	public void makeCompositeReqParam(Map<String, Object> reqParam) {
		// local_cd is expected as a String; if it is missing, null is put into every item.
		String localCd = (String) reqParam.get(BasicRequestHandler.PARAM_LOCAL_CD);
		// 각 리퀘스트마다 locale을 알아야 하므로 각 리퀘스트에 동일한 로케일값을 넣어준다.
		for (CompositeReqItem eachItem : reqList) {
			eachItem.getParams().put(BasicRequestHandler.PARAM_LOCAL_CD, localCd);
			eachItem.getParams().put(BasicRequestHandler.PARAM_DEVICE_CD, BasicRequestHandler.PARAM_DEVICE_CD_VAL);

			eachItem.generateReqPath();
		}

		reqParam.put("req_method", reqMethod.name());
		// Serialized only after the loop, so the JSON carries the updated params and generated
		// paths.
		reqParam.put("req", Util.getGson().toJson(reqList));
	}

	private Map<String, Object> getErrorParamMap(JsonObject object) {
		Map<String, Object> errorParamMap = Util.newMap();

		// A JSON null error_params gives an empty map; each value is read as text with
		// getAsString.
		if (!object.get("error_params").isJsonNull()) {

			JsonObject errorParamObject = object.get("error_params").getAsJsonObject();

			// iterate through error params
			Iterator<Entry<String, JsonElement>> it = errorParamObject.entrySet().iterator();

			while (it.hasNext()) {
				Entry<String, JsonElement> errorParamEntry = it.next();
				String errorParamKey = errorParamEntry.getKey();
				String errorParamValue = errorParamEntry.getValue().getAsString();
				errorParamMap.put(errorParamKey, errorParamValue);
			}

		}

		return errorParamMap;
	}

	@Override
	public PPHandler<String> getRequestHandler() {
		return new BasicRequestHandler(getMethod().name(), getAuthType());
	}
}
