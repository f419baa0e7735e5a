/*
 * Holds one sub-request of a composite call: its id, path, string parameters, reply type and HTTP
 * method. Gson writes it into the composite payload as req_id, req_path and params. The reply type
 * is read back when the composite reply is decoded.
 */
package com.brareno.core.internal.request;

import com.google.gson.annotations.SerializedName;
import com.brareno.base.manager.PPGsonManager.JsonExclude;
import com.brareno.core.internal.util.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CompositeReqItem {
	@SerializedName("req_id")
	private String requestId = null;

	@SerializedName("req_path")
	private String reqPath = null;

	@JsonExclude
	private Type respType = null;

	@JsonExclude
	private HttpMethod method = null;

	private Map<String, String> params = null;

	public CompositeReqItem(String requestId, String reqPath, Map<String, ? super Object> param, Type respType, HttpMethod method) {
		super();
		this.requestId = requestId;
		// Values are stored as toString() text, so an Integer 5 becomes "5"; null values stay
		// null, and a null map leaves params empty.
		this.params = new HashMap<String, String>();

		if (param != null) {
			for (Map.Entry<String, ? super Object> entry : param.entrySet()) {
				Object value = entry.getValue();
				this.params.put(entry.getKey(), value == null ? null : value.toString());
			}
		}

		this.method = method;
		this.respType = respType;
		this.reqPath = reqPath;
	}

	/**
	 * Takes the path, reply type and method from a single request's package-private fields, so an
	 * existing endpoint definition can be batched.
	 */
	public CompositeReqItem(String requestId, BasicJsonUrlRequest basicReq, Map<String, ? super Object> param) {
		this(requestId, basicReq.getRawUrl(), param, basicReq.type, basicReq.method);
	}

	/**
	 * Rewrites reqPath in place from the current params. CompositeUrlRequest calls it after adding
	 * local_cd and device_cd, so those entries are present when the path is built.
	 */
	public void generateReqPath() {
		this.reqPath = Util.applyPathParam(reqPath, this.params, true);
	}

	public String getRequestId() {
		return requestId;
	}

	public String getReqPath() {
		return reqPath;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Type getRespType() {
		return respType;
	}

	public void setReqPath(String reqPath) {
		this.reqPath = reqPath;
	}

	public HttpMethod getMethod() {
		return method;
	}

	@Override
	public String toString() {
		return "CompositeReqItem [requestId=" + requestId + ", reqPath=" + reqPath + ", respType=" + respType + ", method=" + method + ", params="
				+ toStringParams(params) + "]";
	}

	private String toStringParams(Map<String, String> param) {
		StringBuilder strBuild = new StringBuilder();
		strBuild.append("{");

		Iterator<Map.Entry<String, String>> it = param.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pairs = it.next();
			strBuild.append(pairs.getKey());
			strBuild.append("=");
			// A value whose key Util.isSecureAttribute flags prints as ***, for example {id=7,
			// token=***} when token is flagged.
			strBuild.append(Util.isSecureAttribute(pairs.getKey()) ? "***" : pairs.getValue());
			if (it.hasNext()) {
				strBuild.append(", ");
			}
		}
		strBuild.append("}");
		return strBuild.toString();
	}

}
