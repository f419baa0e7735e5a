/*
 * Turns SDK outcomes into JSON strings and delivers them to app code. The outcomes covered are
 * login, logout, server requests, profiles, purchases, subscriptions, localized prices,
 * invitations, contacts, inspection and member approval. Nearly every message has the shape
 * {"response_code":n,"value":...}, where 0 means success and failures get a numeric code chosen by
 * composeDelegateMsg(Throwable, Map) from the exception's class. Each dispatch method sends its
 * message either to a PPCallback (passed in or fetched from CallbackManager by a fixed key) or,
 * when there is none, to the PPDelegate held by PPImpl. Most dispatch methods first call
 * isMainDelegateValid and return silently when PPImpl has no valid instance or no delegate. Maps
 * go through makeData, which turns nested maps into JSON objects and leaves out keys whose value
 * is null.
 */
package com.brareno.ui.internal;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthException;
import com.brareno.core.PPCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.firebase.FirebaseErrorCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages messages from core to the main delegate.
 */
public class JSONManager {
	
	/**
	 * Sent as the top-level result_msg, next to the string code "000", in the subscription array
	 * message built by invokeOnSubscription.
	 */
	public static final String API_SERVER_OK = "API_OK";
	public static final String PP_KEY_RESULT_CODE = "result_code";
	public static final String PP_KEY_RESULT_MSG = "result_msg";
	public static final String PP_KEY_ERR_PARAMS = "error_params";
	public static final String PP_KEY_ERR_HOST = "error_host";
	public static final String PP_KEY_ERR_TIMESTAMP = "error_timestamp";
	public static final String PP_KEY_ERR_MESSAGE = "error_message";
	public static final String FIREBASE_AUTH_CONFLICT = "conflict_list";
	/**
	 * Key of the payload in every composed message; it holds an object, array, boolean, raw JSON
	 * text or JSON null depending on the method.
	 */
	private static final String PP_KEY_VALUE = "value";
	/**
	 * Key of the numeric outcome code: 0 success, 100 timeout, 200 request failure, 300 API
	 * failure (301 app auth), 400 market failure, 500 cancel or rejection, 600 unknown.
	 */
	private static final String PP_KEY_RESPONSE_CODE = "response_code";
	
	public static final String LOCAL_PRICE_PRODUCT_ID = "productId";
	public static final String LOCAL_PRICE = "price";
	/**
	 * Private because only composeDelegateMsg_LocalPrice writes it, as the currency field inside
	 * value.
	 */
	private static final String PRICE_CURRENCY_CODE = "price_currency_code";
	
	public static final String KEY_ERROR_CODE = "error_code";
	public static final String KEY_STORE_PRODUCT_TYPE = "store_product_type";
	public static final String KEY_PAY_ID = "pay_id";
	public static final String KEY_DEVELOPER_PAYLOAD = "developer_payload";
	public static final String KEY_USER_PAYLOAD = "user_payload";
	public static final String KEY_TRANSACTION_ID = "transaction_id";
	public static final String KEY_GOOGLE_PURCHASE_TOKEN = "google_purchase_token";
	public static final String KEY_PURCHASED_DATA = "purchase_data";
	public static final String KEY_IS_TOKEN_FINISH = "is_token_finish";
	public static final String KEY_WRONG_MEMBER = "wrong_member";
	public static final String KEY_PURCHASE_TOKEN = "purchase_token";
	public static final String KEY_STORE_INAPP_ID = "store_product_id";
	public static final String KEY_PURCHASED_TIME = "purchased_time";
	public static final String KEY_IS_ALREADY_PURCHASED = "is_already_purchased";
	public static final String KEY_PAY_LIMIT = "pay_limit";
	public static final String KEY_PAY_REMAINING_AMOUNT = "pay_remaining_amount";
	
	public static final String KEY_PURCHASE_ID = "purchase_id";
	public static final String KEY_ORDER_ID = "order_id";

	public static final String KEY_EXTRA_INFO = "extra_info";
	public static final String KEY_PATH = "path";
	
	public static final String KEY_MEMBERID = "memberId";
	public static final String KEY_APPID = "appId";
	public static final String KEY_INAPPID = "inappId";
	public static final String KEY_PAYID = "payId";
	public static final String KEY_PGCODE = "pgCode";
	public static final String KEY_RENEWALCOUNT = "renewalCount";
	public static final String KEY_PGTRANSACTIONCODE = "pgTransactionId";
	public static final String KEY_ORIGINALTRANSACTIONID = "originalTransactionId";
	public static final String KEY_PURCHASEDATE = "purchaseDate";
	public static final String KEY_EXPIRESDATE = "expiresDate";
	public static final String KEY_ACTIVE = "active";
	
	//sub
	public static final String SUBS_AUTO_RENEWING_YN = "subs_auto_renewing_yn";
	public static final String SUBS_START_DATETIME = "subs_start_datetime";
	public static final String SUBS_EXPIRE_DATETIME = "subs_expire_datetime";
	
	// show/hide view
	public static final String KEY_VIEW_KIND = "view_kind";
	
	/**
	 * Calls getInstanceIfValid twice and is true only when an instance exists and its delegate is
	 * non-null. getMainDelegate dereferences both without checking, so dispatch methods call this
	 * first.
	 */
	private static boolean isMainDelegateValid() {
		return PPImpl.getInstanceIfValid() != null && ((PPImpl) PPImpl.getInstanceIfValid()).getDelegate() != null;
	}

	/**
	 * Precondition: isMainDelegateValid() returned true; otherwise the cast result or
	 * getDelegate() is null and the call throws NullPointerException.
	 */
	private static PPDelegate getMainDelegate() {
		return ((PPImpl) PPImpl.getInstanceIfValid()).getDelegate();
	}
	
	/**
	 * The three keys are present but null. makeData passes each null to JSONObject.put, which
	 * removes the key, so on the plain error path these fields do not appear in the delivered
	 * value object.
	 */
	private static Map<String, Object> makeDefaultErrorData() {
		Map<String, Object> errData = new HashMap<String, Object>();
		errData.put(PP_KEY_ERR_PARAMS, null);
		errData.put(PP_KEY_RESULT_CODE, null);
		errData.put(PP_KEY_RESULT_MSG, null);
		return errData;
	}

	/**
	 * A value that is a Map becomes a nested JSONObject; every other value, including JSONObject,
	 * JSONArray, strings, boxed numbers and booleans, is put as it is. Null values are dropped by
	 * JSONObject.put. The try wraps the whole loop, so the first JSONException (for example a NaN
	 * double) stops the conversion and the partly filled object is returned after logging.
	 */
	private static JSONObject makeData(Map<String, Object> params) {
		JSONObject result = new JSONObject();
		try {
			for (String key : params.keySet()) {
				Object param = params.get(key);
				if(param!=null&&param instanceof Map) result.put(key, new JSONObject((Map)param));
				else result.put(key, param);
			}
		} catch (JSONException e) {
			PPLog.e("JSONException in makeData. e:", e + ", params:" + params.toString());
		}
		return result;
	} 
	
	/**
	 * Wraps the converted map under error_params. It returns null only if that single put throws.
	 */
	public static JSONObject makeErrorParams(Map<String, Object> message) {
		JSONObject result = null;
		try {		
			JSONObject errorParams = new JSONObject();
			errorParams.put(PP_KEY_ERR_PARAMS, makeData(message));
			result = errorParams;
		} catch (JSONException e) {
			PPLog.w("makeErrorParams", e);
		}
		return result;
	} 
		
	/**
	 * Copies just error_params, result_code and result_msg from value, then chooses the response
	 * code from the exception's class. The first matching branch wins, so the order of the
	 * instanceof checks decides the code. Example: an ApiFailException whose resultMsg is
	 * "API_ERR_AUTH_APP" gives {"response_code":301,"value":{...}} with host, timestamp and
	 * message taken from the exception.
	 */
	public static String composeDelegateMsg(Throwable e, Map<String, Object> value) {
		// response codes: 100 timeout, 200 request fail, 300 api fail (301 app auth fail), 400 market fail, 600 unknown
		if (value == null) 
			value = Util.newMap();
		Map<String, Object> errData = Util.newMap(
				PP_KEY_ERR_PARAMS, value.get(PP_KEY_ERR_PARAMS),
				PP_KEY_RESULT_CODE, value.get(PP_KEY_RESULT_CODE),
				PP_KEY_RESULT_MSG, value.get(PP_KEY_RESULT_MSG));
		// The SDK's own TimeoutException and the java.util.concurrent one are both reported as
		// 100.
		if (e instanceof TimeoutException || e instanceof java.util.concurrent.TimeoutException) {
			return composeDelegateMsg(100, errData);
		} else if (e instanceof RequestFailException || e instanceof IOException) {
			return composeDelegateMsg(200, errData);
		} else if (e instanceof MarketFailException) {
			// The copied data is replaced wholesale. error_params supplied by the caller wins over
			// the exception's own params (see getErrorParamsFromAE).
			errData = getErrorParamsFromAE(e, value);
			return composeDelegateMsg(400, errData);
		} else if (e instanceof TokenExpiredException) {
			errData = getErrorParamsFromAE(e, value);
			return composeDelegateMsg(300, errData);
		} else if (e instanceof ApiFailException) {
			ApiFailException ape = (ApiFailException) e;
			int responseCode = 300;
			// Only this exact resultMsg raises the code from 300 to 301; every other API failure
			// stays 300.
			if(ape.resultMsg.equals("API_ERR_AUTH_APP"))
				responseCode = 301;
			errData = getErrorParamsFromAE(e, value);
			return composeDelegateMsg(responseCode, errData);
		} else if (e instanceof FirebaseAuthException) {
			// Reads result_code, result_msg and conflict_list from the caller's map, so the
			// conflict list that makeErrorMessageFirebaseEx places there reaches the delegate.
			errData = getErrorParamsFromFirebase(value);
			return composeDelegateMsg(300, errData);
		} else if (e instanceof PPException) {
			// Reached by any PPException not matched above; it keeps the three copied fields
			// unchanged.
			return composeDelegateMsg(300, errData);
		} else if (e == null) {
			// Do nothing...
		} else {
			// For an unrecognised throwable only its message is kept, under result_msg;
			// caller-supplied fields are discarded.
			errData = Util.newMap(PP_KEY_RESULT_MSG, e.getMessage());

			JSONObject data = new JSONObject();
			try {
				// Builds a telemetry record with app id, message, code 600, SDK level, OS type and
				// device model, and sends it as the custom event "NeonUnKnownError". Any exception
				// while doing so is caught and only a stack trace is printed, so the 600 message
				// is still returned.
				data.put("app_id", PPCore.getInstance().getConfig().appId);
				data.put(JSONManager.PP_KEY_ERR_MESSAGE, e.getMessage());
				data.put(JSONManager.KEY_ERROR_CODE, 600);
				data.put("os_ver", Build.VERSION.SDK_INT);
				data.put("os_type", "ANDROID");
				data.put("device_model", android.os.Build.MODEL);

				PPCore.getInstance().executeElk_CustomSend("NeonUnKnownError", data.toString());
			} catch (Exception ex) {
				e.printStackTrace();
			}
			return composeDelegateMsg(600, errData);
		}
		return composeDelegateMsg(600, errData);
	}

	/**
	 * Builds an error message with a caller-chosen response code. status goes to result_code and
	 * errorMsg to result_msg; error_params is null and so is dropped by makeData.
	 */
	public static String makeErrorMessage(int responseCode, String status, String errorMsg){
		Map<String, Object> errData = Util.newMap();
		errData.put(JSONManager.PP_KEY_RESULT_CODE, status);
		errData.put(JSONManager.PP_KEY_RESULT_MSG, errorMsg);				
		errData.put(JSONManager.PP_KEY_ERR_PARAMS, null);
		return JSONManager.composeDelegateMsg(responseCode, errData);
	}
	
	/**
	 * result_code is FirebaseErrorCode's mapping of the Firebase error code string, and result_msg
	 * is that raw string. The response code is chosen from task.getException(), not from e. If the
	 * task's exception is a FirebaseAuthException, the Firebase branch carries all three fields
	 * with code 300. Otherwise the general branches copy only error_params, result_code and
	 * result_msg, so conflict_list is lost.
	 */
	public static String makeErrorMessageFirebaseEx(Task<AuthResult> task, FirebaseAuthException e, JSONArray jsonArray) {
		Map<String, Object> errData = Util.newMap();
		errData.put(JSONManager.PP_KEY_RESULT_CODE, FirebaseErrorCode.getErrorCode(e.getErrorCode()));
		errData.put(JSONManager.PP_KEY_RESULT_MSG, e.getErrorCode());
		errData.put(JSONManager.FIREBASE_AUTH_CONFLICT, jsonArray);
		return JSONManager.composeDelegateMsg(task.getException(), errData);
	}
	
	/**
	 * args must be non-null. composeDelegateMsg guarantees this by replacing a null map before
	 * calling here.
	 */
	public static Map<String, Object> getErrorParamsFromFirebase(Map<String, Object> args) {
		Map<String, Object> errData = Util.newMap( 
				PP_KEY_RESULT_CODE, args.get(PP_KEY_RESULT_CODE), 
				PP_KEY_RESULT_MSG, args.get(PP_KEY_RESULT_MSG),
				FIREBASE_AUTH_CONFLICT, args.get(FIREBASE_AUTH_CONFLICT));

		return errData;
	}
	
	/**
	 * The cast requires e to be an ApiFailException or a subclass of it. The returned map holds
	 * error params, host, timestamp, message, result code and result message.
	 */
	private static Map<String, Object> getErrorParamsFromAE(Throwable e, Map<String, Object> args){
		ApiFailException ape = (ApiFailException)e;
		// The cast means a caller-supplied error_params must be a JSONObject. The purchase and
		// price failure paths therefore pass makeData(...) rather than a raw map. When the caller
		// gives none, the exception's own params are used.
		Object errorParams = (JSONObject)args.get(PP_KEY_ERR_PARAMS);
		if(errorParams == null)
			errorParams = ape.getErrorParams();
		Map<String, Object> errData = Util.newMap(
				PP_KEY_ERR_PARAMS, errorParams,
				PP_KEY_ERR_HOST, ape.getErrorHost(),
				PP_KEY_ERR_TIMESTAMP, ape.getErrorTimestamp(),
				PP_KEY_ERR_MESSAGE, ape.getErrorMessage(),
				PP_KEY_RESULT_CODE, ape.resultCode,
				PP_KEY_RESULT_MSG, ape.resultMsg);
		
		return errData;
	}
	
	/**
	 * Builds {"response_code":responseCode,"value":{...}}. A null map gives "value":null, which
	 * differs from an empty map giving "value":{}. The whole message is logged pretty-printed with
	 * an indent of 4. If a put throws, whatever was built so far is returned.
	 */
	public static String composeDelegateMsg(int responseCode, Map<String, Object> args) {
		JSONObject global = new JSONObject();
		try {
			global.put(PP_KEY_RESPONSE_CODE, responseCode);
			if (args == null) {
				global.put(PP_KEY_VALUE, JSONObject.NULL);
			} else {
				global.put(PP_KEY_VALUE, makeData(args));
			}
			PPLog.i("compose result :  \n" + global.toString(4));
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}
		return global.toString();
	}
	
	/**
	 * Same envelope as composeDelegateMsg, with the array stored directly under value and a
	 * numeric response code.
	 */
	public static String composeDelegateArrayMsg(int responseCode, JSONArray jArray) {
		JSONObject global = new JSONObject();
		try {
			global.put(PP_KEY_RESPONSE_CODE, responseCode);
			global.put(PP_KEY_VALUE, jArray);
			PPLog.i("compose result :  \n" + global.toString(4));
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}
		return global.toString();
	}

	/**
	 * Unlike the other composers, the response code here is a string (for example "000") and
	 * result_msg sits at the top level beside value.
	 */
	public static String composeDelegateArrayMsgResult(String resultCode, JSONArray jArray, String resultMsg) {
		JSONObject global = new JSONObject();
		try {
			global.put(PP_KEY_VALUE, jArray);
			global.put(PP_KEY_RESPONSE_CODE, resultCode);
			global.put(PP_KEY_RESULT_MSG,resultMsg);
			PPLog.i("compose result :  \n" + global.toString(4));
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}
		return global.toString();
	}	

	/**
	 * args is read as consecutive triples of product id, price and old price, so its length is
	 * expected to be a multiple of three. Each element is converted with toString. Example: [A,
	 * "1.00", "2.00", B, "3.00", "4.00"] visits indexes 0 and 3 and gives price
	 * {"A":"1.00","B":"3.00"} and price_old {"A":"2.00","B":"4.00"}, under value with
	 * price_currency_code set to currency.
	 */
	public static String composeDelegateMsg_LocalPrice(int responseCode, ArrayList args, String currency) {
		JSONObject global = new JSONObject();
		JSONObject value = new JSONObject();
		JSONObject price = new JSONObject();
		JSONObject price_old = new JSONObject();

		// args holds triples of product id, price and old price
		for(int index = 0; index < args.size() - 1; index+=3) {
			// The try sits inside the loop, so a failing entry is logged and skipped while later
			// triples are still added.
			try {
				price.put(args.get(index).toString(), args.get(index+1).toString());
				price_old.put(args.get(index).toString(), args.get(index+2).toString());
			} catch (JSONException e) {
				PPLog.w("composeDeleageMessage", e);
			}
		}

		try {
			value.put(PRICE_CURRENCY_CODE, currency);
			value.put("price", price);
			value.put("price_old", price_old);
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}

		try {
			global.put(PP_KEY_VALUE, value);
			global.put(PP_KEY_RESPONSE_CODE, responseCode);

			PPLog.i("compose result :  \n" + global.toString(4));
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}
		return global.toString();
	}

   /**
    * The string value is interpreted: null gives JSON null, and "true" or "false" in any case
    * gives a JSON boolean. Anything else is parsed as a JSON object. Text that is not an object
    * throws JSONException, which is caught and logged, so the result then holds only
    * response_code.
    */
   public static String composeDelegateMsgWithValue(int responseCode, String value) {
        JSONObject global = new JSONObject();
        try {
            global.put(PP_KEY_RESPONSE_CODE, responseCode);
            if (value == null) {
                global.put(PP_KEY_VALUE, JSONObject.NULL);
            } else if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                global.put(PP_KEY_VALUE, Boolean.parseBoolean(value));
            } else {
                global.put(PP_KEY_VALUE, new JSONObject(value));
            }

            PPLog.i("compose result :  \n" + global.toString(4));
        } catch (JSONException e) {
            PPLog.w("composeDeleageMessage", e);
        }
        return global.toString();
    }	
	
	
	/**
	 * Shorthand for a success message, response code 0.
	 */
	public static String composeDelegateMsg(Map<String, Object> args) {
		return composeDelegateMsg(0, args);
	}
	
	/**
	 * Assembled by hand, so path and extra are inserted between quotes without JSON escaping, and
	 * a null extra becomes JSON null. value is expected to be JSON text with a "value" field.
	 * Android's getString coerces that field to a string. If the string starts with [ or { and
	 * contains a quoted pair such as {"a":"b"}, it is embedded as raw JSON; otherwise, as with
	 * "ok", it is written as a quoted string.
	 */
	public static String composeDelegateMsgForRequest(String path, String extra, String value) {
		JSONObject json;
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("{\"" + PP_KEY_RESPONSE_CODE + "\":" + 0 + ",");
		sb.append("\"" + KEY_PATH + "\":\"" + path + "\",");
		if(extra != null){
			sb.append("\"" + KEY_EXTRA_INFO + "\":\"" + extra + "\",");
		}else{
			sb.append( "\"" + KEY_EXTRA_INFO + "\":"  +  "null,");			
		}		
		
		try {
			json = new JSONObject(value);
			if((json.getString(PP_KEY_VALUE).startsWith("[") || json.getString(PP_KEY_VALUE).startsWith("{")) && json.getString(PP_KEY_VALUE).contains("\":\"") ){
				sb.append("\"" + PP_KEY_VALUE + "\":" + json.getString(PP_KEY_VALUE) + "}");				
			}else{
				sb.append("\"" + PP_KEY_VALUE + "\":\"" + json.getString(PP_KEY_VALUE) + "\"}");
			}
		} catch (JSONException e) {
			// When value cannot be parsed or lacks a value field, the raw text is appended
			// unquoted and the success log below is skipped.
			return sb.append("\"" + PP_KEY_VALUE + "\":" + value + "}").toString();
		}
		
		PPLog.i("[composeDelegateMsgForRequest_success]\n" + sb.toString());
		return sb.toString();
	}
	
	/**
	 * Chooses the code like composeDelegateMsg, but ApiFailException and MarketFailException are
	 * matched by exact class. A subclass of either, and any IOException, therefore falls to 600. e
	 * must be non-null, because getClass() is called on it once the timeout and request checks
	 * fail.
	 */
	public static String composeDelegateMsgForRequest(Throwable e, String path, String extra) {
		int responseCode;
		Map<String, Object> errorParam = null;
		String resultCode = null;
		String resultMsg = null;
		String errorHost = null;
		String errorTimestamp = null;
		String errorMessage = null;

		if (e instanceof TimeoutException || e instanceof java.util.concurrent.TimeoutException) {
			responseCode = 100;
		} else if (e instanceof RequestFailException) {
			responseCode = 200;
		} else if (e.getClass().equals(ApiFailException.class)) {
			responseCode = 300;			
			errorParam = ((ApiFailException) e).getErrorParams();
			resultCode = ((ApiFailException) e).resultCode;
			resultMsg = ((ApiFailException) e).resultMsg;
			errorHost = ((ApiFailException) e).getErrorHost();
			errorTimestamp = ((ApiFailException) e).getErrorTimestamp();
			errorMessage = ((ApiFailException) e).getErrorMessage();
		} else if (e.getClass().equals(MarketFailException.class)) {
			responseCode = 400;
			// The market branch takes only params, result code and result message; host, timestamp
			// and error message stay null.
			errorParam = ((ApiFailException) e).getErrorParams();
			resultCode = ((ApiFailException) e).resultCode;
			resultMsg = ((ApiFailException) e).resultMsg;
		} else {
			responseCode = 600;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("{\"" + PP_KEY_RESPONSE_CODE + "\":" + responseCode + ",");
		sb.append("\"" + KEY_PATH + "\":\"" + path + "\",");

		if(extra != null){
			sb.append("\"" + KEY_EXTRA_INFO + "\":\"" + extra + "\",");
		}else{
			sb.append( "\"" + KEY_EXTRA_INFO + "\":"  +  "null,");
		}	
		JSONObject json  = new JSONObject();
		
		try {
			// Nulls are written as JSONObject.NULL, so all six keys appear explicitly as null. The
			// maps in the other composers drop such keys instead.
			json.put(PP_KEY_ERR_PARAMS, errorParam == null?JSONObject.NULL:makeData(errorParam));
			json.put(PP_KEY_RESULT_CODE,  resultCode==null?JSONObject.NULL:resultCode);
			json.put(PP_KEY_RESULT_MSG, resultMsg==null?JSONObject.NULL:resultMsg);
			json.put(PP_KEY_ERR_HOST, errorHost==null?JSONObject.NULL:errorHost);
			json.put(PP_KEY_ERR_TIMESTAMP, errorTimestamp==null?JSONObject.NULL:errorTimestamp);
			json.put(PP_KEY_ERR_MESSAGE, errorMessage==null?JSONObject.NULL:errorMessage);
			
			sb.append("\"" + PP_KEY_VALUE + "\":" + json );
			sb.append("}");
		} catch (JSONException e1) {
			PPLog.e("[composeDelegateMsgForRequest]", e);
		}
		
		PPLog.i("[composeDelegateMsgForRequest_fail]\n" + sb.toString());
		return sb.toString();
	}
	
	
	
	/**
	 * Converts one flat level only: nested maps are put as they are, not wrapped as in makeData.
	 * The try is per key, so one bad entry is logged and the rest are still written.
	 */
	public static String makeParams(Map<String, Object> params) {
		JSONObject json = new JSONObject();
		
		for(String key : params.keySet()){
			try {
				json.put(key, params.get(key));
			} catch (JSONException e) {
				PPLog.e("[makeParams]", e);
			}
		}
		return json.toString();
	}
	
	/**
	 * Delivers {"response_code":0,"value":{"view_kind":view_kind}} to the delegate's onViewClose.
	 */
	public static void invokeOnViewClose(int view_kind){
        if (!isMainDelegateValid()) {
            return;
        }
        Map<String, Object> param = Util.newMap(KEY_VIEW_KIND, view_kind);
        String jsonString = JSONManager.composeDelegateMsg(param);
        getMainDelegate().onViewClose(jsonString);
    }
	
	/**
	 * Goes to the Unity main object through UnityMessageSender, with no delegate check. code and
	 * value are pasted in raw, so code must be a number literal and value already valid JSON text.
	 */
	public static void invokeOnForceClose(String value, String code) {
        UnityMessageSender.UnityMessageToMain("onForceClose",
                "{\"" + PP_KEY_RESPONSE_CODE + "\":" + code + ",\"" + PP_KEY_VALUE + "\":" + value + "}");
    }	

	/**
	 * Reports one change per call. A non-null nickname wins; otherwise a non-null profileImageUrl
	 * is written into the feeling field; with both null, profile_image_changed becomes true.
	 * Unchanged fields keep the login member's current values. JSONObject.quote escapes nickname
	 * and feeling, while the flag is written as a bare true or false.
	 */
	public static void invokeOnProfileChange(String nickname, String profileImageUrl, boolean clientProfileUpdated) {
		if (!isMainDelegateValid()) {
			return;
		}
		Member member = PPCore.getInstance().getLoginMember();
		String curNick = member.getNickname();
		String curFeeling = member.getFeeling();
		
		String changedNick = curNick;
		String changedFeeling = curFeeling;
		String changedImage = "false";
		
		if(nickname != null){
			changedNick = nickname;
		}else if(profileImageUrl != null){
			changedFeeling = profileImageUrl;
		}else {
			changedImage = "true";			
		}
		String jsn = new StringBuffer(512).append("{\"").append(PP_KEY_RESPONSE_CODE).append("\":")
				.append("0").append(",\"").append(PP_KEY_VALUE)
				.append("\":{")
				.append("\"nickname\":").append(JSONObject.quote(changedNick)).append(",")
				.append("\"feeling\":").append(JSONObject.quote(changedFeeling)).append(",")
				.append("\"profile_image_changed\":").append(changedImage)
				.append("}}").toString();
		
		getMainDelegate().onProfileChange(jsn);
	}

	
	/**
	 * Sends one of two fixed messages with kill_app and inspection both Y or both N and
	 * result_code "000". getMainDelegate is called without the isMainDelegateValid guard, so a
	 * delegate must already exist.
	 */
	public static void invokOnInspection(boolean inspection){
		if(inspection){
			getMainDelegate().onInspection("{\"value\":{\"kill_app\":\"Y\",\"result_code\":\"000\",\"inspection\":\"Y\"},\"response_code\":0}");
		}else{
			getMainDelegate().onInspection("{\"value\":{\"kill_app\":\"N\",\"result_code\":\"000\",\"inspection\":\"N\"},\"response_code\":0}");
		}
	}
		
	/**
	 * title and msg are escaped with JSONObject.quote. kill_app, inspection, start_dt and end_dt
	 * are placed between quotes as they are, and result_code is always "000". This method also has
	 * no delegate guard.
	 */
	public static void invokOnInspection(String kill_app, String inspection, String start_dt, String end_dt, String title, String msg){
		String jsn = new StringBuffer(512)
					.append("{\"").append(PP_KEY_RESPONSE_CODE).append("\":")
					.append("0").append(",\"")
					.append(PP_KEY_VALUE).append("\":{")
					.append("\"kill_app\":\"").append(kill_app).append("\",")
					.append("\"").append(PP_KEY_RESULT_CODE).append("\":").append("\"000").append("\",")
					.append("\"inspection\":").append("\"").append(inspection).append("\",")
					.append("\"title\":").append(JSONObject.quote(title)).append(",")
					.append("\"body\":").append(JSONObject.quote(msg)).append(",")
					.append("\"start_dt\":\"").append(start_dt).append("\",")
					.append("\"end_dt\":\"").append(end_dt).append("\"")
					.append("}}").toString();
		
		getMainDelegate().onInspection(jsn);
	}
			
	/**
	 * The stored login result is embedded raw as value, so it must already be JSON text. The
	 * message goes to the one-shot LOGIN callback when one is registered, and to onLogin
	 * otherwise.
	 */
	public static void invokeOnLogin() {
		if (!isMainDelegateValid()) {
			return;
		}
		String jsonLoginResult = PPCore.getInstance().getJsonLoginResult();
		StringBuffer sb = new StringBuffer(512);
		sb.append("{\"");
		sb.append(PP_KEY_RESPONSE_CODE);
		sb.append("\":");
		sb.append("0");
		sb.append(",\"");
		sb.append(PP_KEY_VALUE);
		sb.append("\":");
		sb.append(jsonLoginResult);
		sb.append("}");

		// The debug logging and token toast below run only when the target server is neither REAL
		// nor REAL_GLOBAL.
		if (PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.REAL
				|| PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.REAL_GLOBAL) {
			// dont print access token on real servers
		} else {
			PPLog.d("pplus", "jsonLoginResult value : " + sb.toString());
			// test code just for debugging
			JSONObject jObjLoginResult;
			try {
				jObjLoginResult = new JSONObject(jsonLoginResult);
				String access_token = jObjLoginResult.getString("access_token");
				PPLog.d("pplus_login", "onLogin verify....\nvalue : "
						+ jsonLoginResult + "\ngetAccessToken : " + access_token);
				// Toast.makeText needs a thread with a Looper, such as the main thread. If parsing
				// or access_token lookup fails, a different toast is shown and the login message
				// is still delivered afterwards.
				Context ctx = PPCore.getInstance().getCtx();
				Toast.makeText(ctx, "access_token\n" + access_token,
						Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				PPLog.e("pplus_login", "login result json parsing error... " + e);
				Context ctx = PPCore.getInstance().getCtx();
				Toast.makeText(ctx, "access_token parsing fail...\n show logcat",
						Toast.LENGTH_LONG).show();
			}
		}

		String saveResult = sb.toString();
		// Fetched through getAndRemove with the LOGIN key. A registered callback receives the
		// message instead of the delegate, never both.
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (callback == null) {
			getMainDelegate().onLogin(saveResult);
		} else {
			callback.onSuccess(saveResult);
		}
	}

	public static void invokeOnLoginFail(Throwable e) {
		if (!isMainDelegateValid()) {
			return;
		}
		// Maps the throwable to a response code through composeDelegateMsg with all three default
		// fields null.
		String errMessage = JSONManager.composeDelegateMsg(e, makeDefaultErrorData());
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (callback == null) {
			getMainDelegate().onLoginFail(errMessage);
		} else {
			callback.onError(errMessage);
		}
	}
	
	/**
	 * Builds the same failure string as invokeOnLoginFail without dispatching it or checking for a
	 * delegate.
	 */
	public static String getLoginFailString(Throwable e) {
		return JSONManager.composeDelegateMsg(e, makeDefaultErrorData());
	}
	
	/**
	 * Passes an already composed error string through unchanged.
	 */
	public static void invokeOnLoginFail(String errMessage) {
		if (!isMainDelegateValid()) {
			return;
		}
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (callback == null) {
			getMainDelegate().onLoginFail(errMessage);
		} else {
			callback.onError(errMessage);
		}
	}
	
	public static void invokeOnLoginFailByCancel() {
		if (!isMainDelegateValid()) {
			return;
		}
		// Cancellation is reported as response code 500 with empty error fields.
		String errMessage = JSONManager.composeDelegateMsg(500, makeDefaultErrorData());
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (callback == null) {
			getMainDelegate().onLoginFail(errMessage);
		} else {
			callback.onError(errMessage);
		}
	}
	
	public static void invokeOnLoginFailByUnknownError() {
		if (!isMainDelegateValid()) {
			return;
		}
		// Uses the API-failure code 300 rather than 600, with empty error fields.
		String errMessage = JSONManager.composeDelegateMsg(300, makeDefaultErrorData());
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (callback == null) {
			getMainDelegate().onLoginFail(errMessage);
		} else {
			callback.onError(errMessage);
		}
	}
	
	
	/**
	 * Success carries "value":null and is routed through the LOGOUT callback key.
	 */
	public static void invokeOnLogout() {
		if (!isMainDelegateValid()) {
			return;
		}
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGOUT);
		if (callback == null) {
			getMainDelegate().onLogout("{\"" + PP_KEY_RESPONSE_CODE + "\":" + 0 + ",\"" + PP_KEY_VALUE + "\":null}");
		} else {
			callback.onSuccess("{\"" + PP_KEY_RESPONSE_CODE + "\":" + 0 + ",\"" + PP_KEY_VALUE + "\":null}");
		}
	}
	
	public static void invokeOnLogoutFail(Throwable e) {
		if (!isMainDelegateValid()) {
			return;
		}
		String errMessage = JSONManager.composeDelegateMsg(e, makeDefaultErrorData());
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGOUT);
		if (callback == null) {
			getMainDelegate().onLogoutFail(errMessage);
		} else {
			callback.onError(errMessage);
		}
	}
	
	public static void invokeOnLogoutfail(String errMessage) {
		if (!isMainDelegateValid()) {
			return;
		}
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGOUT);
		if (callback == null) {
			getMainDelegate().onLogoutFail(errMessage);
		} else {
			callback.onError(errMessage);
		}
	}

	/**
	 * The callback is supplied by the caller rather than taken from CallbackManager; null means
	 * the delegate's onRequest gets the message.
	 */
	public static void invokeOnRequest(String path, String extra, String value, PPCallback callback) {
		if (!isMainDelegateValid()) {
			return;
		}
		String msg = composeDelegateMsgForRequest(path, extra, value);
		if (callback == null) {
			getMainDelegate().onRequest(msg);
		} else {
			callback.onSuccess(msg);
		}
	}

	/**
	 * See the throwable overload of composeDelegateMsgForRequest for the exact-class code mapping
	 * and its non-null requirement on e.
	 */
	public static void invokeOnRequestFail(String path, String extra, Throwable e, PPCallback callback) {
		if (!isMainDelegateValid()) {
			return;
		}
		String errMessage = JSONManager.composeDelegateMsgForRequest(e, path, extra);
		if (callback == null) {
			getMainDelegate().onRequestFail(errMessage);
		} else {
			callback.onError(errMessage);
		}
	}
	
	/**
	 * Builds {"response_code":0,"value":exportTime}, with the long written as a bare number.
	 */
	public static void invokeOnExportContacts(long exportTime, PPCallback callback){
		if (!isMainDelegateValid()) {
			return;
		}
		String msg = String.format("{\"%s\":%d,\"%s\":%d}", PP_KEY_RESPONSE_CODE, 0, PP_KEY_VALUE, exportTime);
		if (callback == null) {
			getMainDelegate().onExportContacts(msg);
		} else {
			callback.onSuccess(msg);
		}
	}
	
	
	public static void invokeOnExportContactsFail(Throwable e, PPCallback callback) {
		if (!isMainDelegateValid()) {
			return;
		}
		String errMessage = JSONManager.composeDelegateMsg(e, makeDefaultErrorData());
		if (callback == null) {
			getMainDelegate().onExportContactsFail(errMessage);
		} else {
			callback.onError(errMessage);
		}
	}
	
	/**
	 * profile_type is inserted between quotes unescaped, and value is embedded raw, so value must
	 * be JSON text.
	 */
	public static void invokeOnProfile(String profileType, String value, PPCallback callback) {
		if (!isMainDelegateValid()) {
			return;
		}
		String msg = "{\"" + PP_KEY_RESPONSE_CODE + "\":" + 0 + ",\"profile_type\":\"" + profileType + "\",\"" + PP_KEY_VALUE + "\":" + value + "}";
		if (callback == null) {
			getMainDelegate().onProfile(msg);
		} else {
			callback.onSuccess(msg);
		}
	}
	
	/**
	 * isCanceled takes priority: the code is then 500 and e is ignored. Otherwise
	 * composeDelegateMsg maps e.
	 */
	public static void invokeOnProfileFail(String profileType, boolean isCanceled, Throwable e, PPCallback callback) {
		if (!isMainDelegateValid()) {
			return;
		}
		Map<String, Object> errParam = makeDefaultErrorData();
		String errMessage;
		if (isCanceled) {
			errMessage = JSONManager.composeDelegateMsg(500, errParam);
		} else {
			errMessage = JSONManager.composeDelegateMsg(e, errParam);
		}
		// composeDelegateMsg returns JSONObject.toString(), which starts with "{". Dropping that
		// brace and prefixing the profile_type pair gives, for a cancel,
		// {"profile_type":"x","response_code":500,"value":{}}.
		errMessage = "{\"profile_type\":\"" + profileType + "\"," + errMessage.substring(1);
		if (callback == null) {
			getMainDelegate().onProfileFail(errMessage);
		} else {
			callback.onError(errMessage);
		}
	}
	
	/**
	 * value is embedded raw under value with code 0, so it must be JSON text.
	 */
	public static void invokeOnProfileAll(String value, PPCallback callback) {
		if (!isMainDelegateValid()) {
			return;
		}
		String msg = "{\"" + PP_KEY_RESPONSE_CODE + "\":" + 0 + ",\"" + PP_KEY_VALUE + "\":" + value + "}";
		if (callback == null) {
			getMainDelegate().onProfileAll(msg);
		} else {
			callback.onSuccess(msg);
		}
	}
	
	public static void invokeOnProfileAllFail(Throwable e, PPCallback callback) {
		if (!isMainDelegateValid()) {
			return;
		}
		String errMessage = JSONManager.composeDelegateMsg(e, makeDefaultErrorData());
		if (callback == null) {
			getMainDelegate().onProfileAllFail(errMessage);
		} else {
			callback.onError(errMessage);
		}
	}
	
	/**
	 * Packs the purchase fields into one flat map and sends it as a code-0 message to onPurchase.
	 * purchasedTime and isAlreadyPurchased are boxed, and any null string field is left out of the
	 * JSON.
	 */
	public static void invokeOnPurchase(String inAppId, String transactionId, String type, String payId,  
			String devPayload, String userPayload, String purchaseToken, long purchasedTime, String autorenewing_yn, String start_datetme, String expire_datetime, boolean isAlreadyPurchased) {
		if (!isMainDelegateValid()) {
			return;
		}
		Map<String, Object> param = Util.newMap(KEY_STORE_INAPP_ID, inAppId, KEY_PURCHASE_TOKEN, purchaseToken, KEY_TRANSACTION_ID, transactionId, KEY_STORE_PRODUCT_TYPE, type, 
				KEY_PAY_ID, payId, KEY_DEVELOPER_PAYLOAD, devPayload, KEY_USER_PAYLOAD, userPayload, KEY_PURCHASED_TIME, purchasedTime, KEY_IS_ALREADY_PURCHASED, isAlreadyPurchased,
				SUBS_AUTO_RENEWING_YN, autorenewing_yn, SUBS_START_DATETIME, start_datetme, SUBS_EXPIRE_DATETIME, expire_datetime);
		String jsonString = JSONManager.composeDelegateMsg(param);
		getMainDelegate().onPurchase(jsonString);
	}

	/**
	 * Checks only the callback, not the delegate, and does nothing without one. A null list yields
	 * an empty array. Each map goes through makeData, so nested maps become objects. The result
	 * carries response_code "000" and result_msg API_OK.
	 */
	public static void invokeOnSubscription(List<Map<String, Object>> subList, PPCallback callback){
		if(callback == null){
			return;
		}
		JSONArray mArray = new JSONArray();

		if(subList != null){
			for(Map<String, Object> item : subList){
				JSONObject jObj  = makeData(item);
				mArray.put(jObj);
			}
		}
		String jsonString = JSONManager.composeDelegateArrayMsgResult("000", mArray, API_SERVER_OK);
		callback.onSuccess(jsonString);
	}
	
	/**
	 * Same list handling as invokeOnSubscription, but wrapped with the numeric response code 0 and
	 * no result_msg.
	 */
	public static void invokeOnRetryPurchase(List<Map<String, Object>> purchaseList, PPCallback callback){
		if(callback == null){
			return;
		}
		JSONArray mArray = new JSONArray();
		
		if(purchaseList != null){
			for(Map<String, Object> item : purchaseList){
				JSONObject jObj  = makeData(item);
				mArray.put(jObj);
			}
		}
		
		String jsonString = JSONManager.composeDelegateArrayMsg(0, mArray);
		callback.onSuccess(jsonString);
	}
	
	/**
	 * Builds a flat map with the purchase fields plus purchase_id and order_id.
	 */
	public static Map<String, Object> makePurchaseItem_onestore(String inAppId, String transactionId, String type, String payId,  
			String devPayload, String userPayload, String purchaseToken, long purchasedTime, boolean isAlreadyPurchased, String order_id, String pchase_id, String wrongMember, String errorCode) {
		return Util.newMap(KEY_STORE_INAPP_ID, inAppId, KEY_PURCHASE_TOKEN, purchaseToken, KEY_PURCHASE_ID, pchase_id, KEY_TRANSACTION_ID, transactionId, KEY_STORE_PRODUCT_TYPE, type, 
				KEY_PAY_ID, payId, KEY_DEVELOPER_PAYLOAD, devPayload, KEY_USER_PAYLOAD, userPayload, KEY_PURCHASED_TIME, purchasedTime, KEY_IS_ALREADY_PURCHASED, isAlreadyPurchased,
				KEY_ORDER_ID, order_id);
	}

	/**
	 * Same payload as makePurchaseItem_onestore, delivered to onPurchase.
	 */
	public static void invokeOnPurchase_onestore(String inAppId, String transactionId, String type, String payId,  
			String devPayload, String userPayload, String purchaseToken, Long purchasedTime, boolean isAlreadyPurchased, String order_id, String pchase_id) {
		if (!isMainDelegateValid()) {
			return;
		}
		Map<String, Object> param = Util.newMap(KEY_STORE_INAPP_ID, inAppId, KEY_PURCHASE_TOKEN, purchaseToken, KEY_PURCHASE_ID, pchase_id, KEY_TRANSACTION_ID, transactionId, KEY_STORE_PRODUCT_TYPE, type, 
				KEY_PAY_ID, payId, KEY_DEVELOPER_PAYLOAD, devPayload, KEY_USER_PAYLOAD, userPayload, KEY_PURCHASED_TIME, purchasedTime, KEY_IS_ALREADY_PURCHASED, isAlreadyPurchased,
				KEY_ORDER_ID, order_id);
		String jsonString = JSONManager.composeDelegateMsg(param);
		getMainDelegate().onPurchase(jsonString);
	}
	
	/**
	 * Same payload as invokeOnPurchase_onestore, delivered to onRetryPurchase instead.
	 */
	public static void invokeOnRetryPurchase_onestore(String inAppId, String transactionId, String type, String payId,  
			String devPayload, String userPayload, String purchaseToken, Long purchasedTime, boolean isAlreadyPurchased, String order_id, String pchase_id, String wrongMember, String errorCode) {
		if (!isMainDelegateValid()) {
			return;
		}
		Map<String, Object> param = Util.newMap(KEY_STORE_INAPP_ID, inAppId, KEY_PURCHASE_TOKEN, purchaseToken, KEY_PURCHASE_ID, pchase_id, KEY_TRANSACTION_ID, transactionId, KEY_STORE_PRODUCT_TYPE, type, 
				KEY_PAY_ID, payId, KEY_DEVELOPER_PAYLOAD, devPayload, KEY_USER_PAYLOAD, userPayload, KEY_PURCHASED_TIME, purchasedTime, KEY_IS_ALREADY_PURCHASED, isAlreadyPurchased,
				KEY_ORDER_ID, order_id);
		String jsonString = JSONManager.composeDelegateMsg(param);
		getMainDelegate().onRetryPurchase(jsonString);
	}

	/**
	 * Builds one flat map under the camelCase KEY_ constants. The Long arguments may be null, in
	 * which case makeData leaves those keys out.
	 */
	public static Map<String, Object> makeSubscribeItem(Long memberId, int appId, String inappId, int payId, String pgCode, int renewalCount, String pgTransactionId, String originalTransactionId, Long purchaseDate, Long expiresDate, boolean active){
		return Util.newMap(KEY_MEMBERID, memberId, KEY_APPID, appId, KEY_INAPPID, inappId, KEY_PAYID, payId, KEY_PGCODE, pgCode, KEY_RENEWALCOUNT, renewalCount, KEY_PGTRANSACTIONCODE, pgTransactionId,
				KEY_ORIGINALTRANSACTIONID, originalTransactionId, KEY_PURCHASEDATE, purchaseDate, KEY_EXPIRESDATE, expiresDate, KEY_ACTIVE, active);
	}

	
	/**
	 * Like the retry payload: purchase fields plus the Google token, token-finish flag,
	 * result_code, error_code and wrong_member.
	 */
	public static Map<String, Object> makePurchaseItem(String inAppId, String transactionId, String type, String payId,
			String devPayload, String userPayload, String purchaseToken, long purchasedTime, boolean isAlreadyPurchased, String errorCode, String wrongMember, String googlepurchase_token, boolean is_token_finish, String resultCode) {
		return Util.newMap(KEY_STORE_INAPP_ID, inAppId, KEY_PURCHASE_TOKEN, purchaseToken, KEY_GOOGLE_PURCHASE_TOKEN, googlepurchase_token, KEY_TRANSACTION_ID, transactionId, KEY_IS_TOKEN_FINISH, is_token_finish,
				KEY_STORE_PRODUCT_TYPE, type, KEY_PAY_ID, payId, KEY_DEVELOPER_PAYLOAD, devPayload, KEY_USER_PAYLOAD, userPayload, KEY_PURCHASED_TIME, purchasedTime, KEY_IS_ALREADY_PURCHASED, isAlreadyPurchased,
				PP_KEY_RESULT_CODE, resultCode, KEY_ERROR_CODE, errorCode, KEY_WRONG_MEMBER, wrongMember);
	}


	/**
	 * The composed message is logged to Graylog at level 5 under "RETRY_PURCHASE", with the SDK
	 * version attached, before it is delivered to onRetryPurchase.
	 */
	public static void invokeOnRetryPurchase(String inAppId, String transactionId, String type, String payId,
			String devPayload, String userPayload, String purchaseToken, long purchasedTime, boolean isAlreadyPurchased, String errorCode, String wrongMember, String google_purchase_data, boolean is_token_finish, String resultCode) {
		if (!isMainDelegateValid()) {
			return;
		}
		Map<String, Object> param = Util.newMap(KEY_STORE_INAPP_ID, inAppId, KEY_PURCHASE_TOKEN, purchaseToken, KEY_GOOGLE_PURCHASE_TOKEN, google_purchase_data, KEY_IS_TOKEN_FINISH, is_token_finish,
				KEY_TRANSACTION_ID, transactionId, KEY_STORE_PRODUCT_TYPE, type, KEY_PAY_ID, payId, KEY_DEVELOPER_PAYLOAD, devPayload, KEY_USER_PAYLOAD, userPayload,
				KEY_PURCHASED_TIME, purchasedTime, KEY_IS_ALREADY_PURCHASED, isAlreadyPurchased, KEY_ERROR_CODE, errorCode, PP_KEY_RESULT_CODE, resultCode, KEY_WRONG_MEMBER, wrongMember);
		
		String jsonString = JSONManager.composeDelegateMsg(param);
		PPCore.getInstance().executeGraylog(5, "RETRY_PURCHASE", jsonString,
				Util.newMap("SDKVERSION", UIHelper.getSDKVersion()));

		getMainDelegate().onRetryPurchase(jsonString);
	}
	
	/**
	 * error_params always holds the product id and purchase time. For a MarketFailException it
	 * also gets description, errcode and errmsg from the exception's params, each only when
	 * non-null. Example: a market failure whose params hold errcode 3 gives error_params
	 * {"store_product_id":...,"purchased_time":...,"errcode":3} under code 400.
	 */
	public static void invokeOnPurchaseFail(String inAppId, long purchasedTime, Throwable e) {
		if (!isMainDelegateValid()) {
			return;
		}
		
		Map<String, Object> errData = Util.newMap(KEY_STORE_INAPP_ID, inAppId, KEY_PURCHASED_TIME, purchasedTime);
		
		if (e instanceof MarketFailException) {
			Map<String, Object> errorparam = ((MarketFailException) e).getErrorParams();
			if (errorparam != null) {
				if (errorparam.get("description") != null)
					errData.put("description", errorparam.get("description"));
				if (errorparam.get("errcode") != null)
					errData.put("errcode", errorparam.get("errcode"));
				if (errorparam.get("errmsg") != null)
					errData.put("errmsg", errorparam.get("errmsg"));
			}
		}
		// The map is converted with makeData first because getErrorParamsFromAE casts a
		// caller-supplied error_params to JSONObject.
		String errMessage = JSONManager.composeDelegateMsg(e, Util.newMap(PP_KEY_ERR_PARAMS, makeData(errData)));
		getMainDelegate().onPurchaseFail(errMessage);
	}
	
	/**
	 * Same enrichment as invokeOnPurchaseFail, keyed by product id only, and delivered to
	 * onPriceLocalizationFail.
	 */
	public static void invokeOnLocalPriceFail(String product_id, Throwable e){
		if (!isMainDelegateValid()) {
			return;
		}

		Map<String, Object> errData = Util.newMap(KEY_STORE_INAPP_ID, product_id);

		if (e instanceof MarketFailException) {
			Map<String, Object> errorparam = ((MarketFailException) e).getErrorParams();
			if (errorparam != null) {
				if (errorparam.get("description") != null)
					errData.put("description", errorparam.get("description"));
				if (errorparam.get("errcode") != null)
					errData.put("errcode", errorparam.get("errcode"));
				if (errorparam.get("errmsg") != null)
					errData.put("errmsg", errorparam.get("errmsg"));
			}
		}
		String errMessage = JSONManager.composeDelegateMsg(e, Util.newMap(PP_KEY_ERR_PARAMS, makeData(errData)));
		getMainDelegate().onPriceLocalizationFail(errMessage);
	}
	
	/**
	 * Delivers the localized prices first, then reparses the same string to refresh the cache. The
	 * refresh runs when PRICE_SET_TIME is missing or at least 86,400,000 ms (one day) old.
	 * Example: stored 1,000,000 and now 87,400,000 differ by exactly 86,400,000, so the refresh
	 * runs.
	 */
	public static void invokeOnLocalPrice(ArrayList productIds, String currency_code){
		if (!isMainDelegateValid()) {
			return;
		}
		String jsonString = JSONManager.composeDelegateMsg_LocalPrice(0, productIds, currency_code);
		
		getMainDelegate().onPriceLocalization(jsonString); 
		
		try {
			final JSONObject jObj = new JSONObject(jsonString);
			Context ctx = PPCore.getInstance().getCtx();
			String priceTime  = Utility.getPref(ctx,"PRICE_SET_TIME");
			Long curtime = System.currentTimeMillis();
			// refresh the cached prices at most once a day
			if (priceTime == null || curtime - Long.valueOf(priceTime) >= (1000L*60L*60L*24L)) {
				PPImpl.getInstanceIfValid().setPriceLocalizationCache(new PPCallback() {
		            @Override
		            public void onSuccess(String result) {
		            	PPLog.e("setPriceLocalizationCache success: " + result);
		            	// The timestamp is saved only on success, so after a failed refresh the
		            	// next call tries again.
		            	Utility.setPref(ctx,"PRICE_SET_TIME", String.valueOf(curtime));
		            }

		            @Override
		            public void onError(String result) {
		            	PPLog.e("setPriceLocalizationCache fail: " + result);
		            }
		        }, jObj);
			}
		} catch (Exception e) {
			// Parse errors and a non-numeric stored time both end here, logged only; the delegate
			// has already received the prices.
			PPLog.e(e.getMessage());
		}
	}
	
	/**
	 * The pay limit and remaining amount join the product id and time in error_params. The
	 * response code still comes from the throwable's class.
	 */
	public static void invokeOnPurchaseFailPayLimit(String inAppId, long purchasedTime, long payLimit, long payRemainingAmount, Throwable e) {
		if (!isMainDelegateValid()) {
			return;
		}
		
		Map<String, Object> errData = Util.newMap(KEY_STORE_INAPP_ID, inAppId, KEY_PURCHASED_TIME, purchasedTime,KEY_PAY_LIMIT, payLimit, KEY_PAY_REMAINING_AMOUNT, payRemainingAmount);
		
		//paylimit
		JSONObject errPrm = makeData(errData);
		
		String errMessage = JSONManager.composeDelegateMsg(e, Util.newMap(PP_KEY_ERR_PARAMS, errPrm));
		
		getMainDelegate().onPurchaseFail(errMessage);		
	}
	
	/**
	 * Success carries "value":null, routed through the SEND_INVITATION callback key.
	 */
	public static void invokeOnSendInvitation() {
		if (!isMainDelegateValid()) {
			return;
		}
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
		if (callback == null) {
			getMainDelegate().onSendInvitation("{\"" + PP_KEY_RESPONSE_CODE + "\":" + 0 + ",\"" + PP_KEY_VALUE + "\":null}");
		} else {
			callback.onSuccess("{\"" + PP_KEY_RESPONSE_CODE + "\":" + 0 + ",\"" + PP_KEY_VALUE + "\":null}");
		}
	}
	
	public static void invokeOnSendInvitationFailByCancel() {
		if (!isMainDelegateValid()) {
			return;
		}
		String errMessage = JSONManager.composeDelegateMsg(500, makeDefaultErrorData());
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
		if (callback == null) {
			getMainDelegate().onSendInvitationFail(errMessage);
		} else {
			callback.onError(errMessage);
		}
	}
	
	public static void invokeOnSendInvitationFail(Throwable e) {
		if (!isMainDelegateValid()) {
			return;
		}
		String errMessage = JSONManager.composeDelegateMsg(e, makeDefaultErrorData());
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
		if (callback == null) {
			getMainDelegate().onSendInvitationFail(errMessage);
		} else {
			callback.onError(errMessage);
		}
	}
	
	/**
	 * The message holds only response_code with the given number; there is no value field.
	 */
	public static void invokeOnSendInvitationFail(int errorCode) {
		if (!isMainDelegateValid()) {
			return;
		}
		String errMessage = "{\"" + PP_KEY_RESPONSE_CODE + "\":" + errorCode + "}";
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
		if (callback == null) {
			getMainDelegate().onSendInvitationFail(errMessage);
		} else {
			callback.onError(errMessage);
		}
	}
	
	/**
	 * Success carries "value":null, routed through the SHARE_INVITATION callback key.
	 */
	public static void invokeOnShareInvitation() {
		if (!isMainDelegateValid()) {
			return;
		}
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.SHARE_INVITATION);
		if (callback == null) {
			getMainDelegate().onShareInvitation("{\"" + PP_KEY_RESPONSE_CODE + "\":" + 0 + ",\"" + PP_KEY_VALUE + "\":null}");
		} else {
			callback.onSuccess("{\"" + PP_KEY_RESPONSE_CODE + "\":" + 0 + ",\"" + PP_KEY_VALUE + "\":null}");
		}
	}
	
	public static void invokeOnShareInvitationFail(Throwable e) {
		if (!isMainDelegateValid()) {
			return;
		}
		String errMessage = JSONManager.composeDelegateMsg(e, makeDefaultErrorData());
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.SHARE_INVITATION);
		if (callback == null) {
			getMainDelegate().onShareInvitationFail(errMessage);
		} else {
			callback.onError(errMessage);
		}
	}

	/**
	 * cancel_code is written as a bare boolean and value is embedded raw, so value must be JSON
	 * text. This path has no callback route.
	 */
	public static void invokeOnCheckDeviceContacts(String value, boolean canceled) {
		if (!isMainDelegateValid()) {
			return;
		}
		String msg = "{\"" + PP_KEY_RESPONSE_CODE + "\":" + 0 + ",\"cancel_code\":" + canceled + ",\"" + PP_KEY_VALUE + "\":" + value + "}";
		PPLog.d("invokeOnCheckDeviceContacts onSuccess: " + msg);
		getMainDelegate().onCheckDeviceContacts(msg);
	}
	
	public static void invokeOnCheckDeviceContactsFail(Throwable e) {
		if (!isMainDelegateValid()) {
			return;
		}

		// Builds the same all-null fields as makeDefaultErrorData, so they are dropped from the
		// output.
		Map<String, Object> errParam = new HashMap<>();
		errParam.put(JSONManager.PP_KEY_ERR_PARAMS, null);
		errParam.put(JSONManager.PP_KEY_RESULT_MSG, null);
		errParam.put(JSONManager.PP_KEY_RESULT_CODE, null);
		
		String errMessage = JSONManager.composeDelegateMsg(e, errParam);
		
		getMainDelegate().onCheckDeviceContactsFail(errMessage);
	}

	public static void invokeonMemberApproved(boolean result) {
		if (!isMainDelegateValid()) {
			return;
		}
		// true maps to code 0 and false to 500; value repeats the boolean itself.
		String msg = "{\"" + PP_KEY_RESPONSE_CODE + "\":" + ((result == true)?0:500) + ",\"" + PP_KEY_VALUE + "\":" + result + "}";
		getMainDelegate().onMemberApproved(msg);
	}

	public static void invokeonMemberApprovedFail(String errorMsg) {
		if (!isMainDelegateValid()) {
			return;
		}
		
		Map<String, Object> errData = new HashMap<>();
		errData.put(JSONManager.PP_KEY_ERR_PARAMS, null);
		errData.put(JSONManager.PP_KEY_RESULT_MSG, errorMsg);
		errData.put(JSONManager.PP_KEY_RESULT_CODE, null);

		// Only result_msg survives makeData, since the other two are null. Example: errorMsg "x"
		// gives {"response_code":300,"value":{"result_msg":"x"}}. A null errorMsg leaves value as
		// {}.
		String msg = "{\"" + PP_KEY_RESPONSE_CODE + "\":" + 300 + ",\"" + PP_KEY_VALUE + "\":" + makeData(errData) + "}";
		
		getMainDelegate().onMemberApprovedFail(msg);
	}
	
	public static void invokeonMemberApprovedFail(Throwable e) {
		if (!isMainDelegateValid()) {
			return;
		}

		Map<String, Object> errData = new HashMap<>();
		errData.put(JSONManager.PP_KEY_ERR_PARAMS, null);
		errData.put(JSONManager.PP_KEY_RESULT_MSG, null);
		errData.put(JSONManager.PP_KEY_RESULT_CODE, null);

		// Unlike the string overload, the code here comes from the throwable's class, not a fixed
		// 300.
		String msg = JSONManager.composeDelegateMsg(e, errData);

		getMainDelegate().onMemberApprovedFail(msg);
	}
}
