package com.brareno.ui.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.LogLevel;
import com.brareno.core.PPCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.billing.onestore.OnestoreUtil;
import com.brareno.ui.internal.googleplay.PPBillingUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's shared rules: setProperties values, the kept policy agreements, instance checks,
 * unfinished purchases, and small view and JSON helpers.
 */
public final class Utility {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final String KEY_EULA_PRIVACY = "pp_eula_privacy";
	private static final String KEY_EULA_MOBILE_SERVICE = "pp_eula_mobile_service";
	private static final String KEY_AD_DAY = "pp_ad_day";
	private static final String KEY_AD_NIGHT = "pp_ad_night";
	private static final String KEY_AD_TIME = "pp_ad_time";

	private Utility() {
	}

	/** turns the setProperties values that name an enum constant into that constant; others stay as they are */
	public static Object checkEnumProperties(String key, Object value) {
		if (!(value instanceof String)) {
			return value;
		}
		String name = ((String) value).toUpperCase(Locale.ROOT);
		if ("target_server".equals(key)) {
			return PPConfig.ApiServer.valueOf(name);
		} else if ("log_level".equals(key)) {
			return LogLevel.valueOf(name);
		} else if ("android_screen_orientation".equals(key) || "android_csboard_orientation".equals(key)) {
			return PPConfig.ScreenOrientation.valueOf(name);
		} else if ("android_target_market".equals(key)) {
			return PPConfig.PG.valueOf(name);
		} else if ("external_platform_code".equals(key)) {
			return PlatformCode.valueOf(name);
		}
		return value;
	}

	public static Map<String, Object> convertJSONStrimg(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject object = new JSONObject(json);
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				map.put(key, object.get(key));
			}
		} catch (Exception e) {
			PPLog.w("pplus", "request params are no JSON object: " + json);
		}
		return map;
	}

	// policy agreements, kept on the device ---------------------------------

	public static void setAgreePolicyMobilePrivacy(boolean agree) {
		PPDataCacheManager.putBoolean(KEY_EULA_PRIVACY, agree);
		PPDataCacheManager.putBoolean(KEY_EULA_MOBILE_SERVICE, agree);
	}

	public static boolean isAgreePrivacyEula() {
		return PPDataCacheManager.getBoolean(KEY_EULA_PRIVACY, false);
	}

	public static boolean isAgreeMobileServiceEula() {
		return PPDataCacheManager.getBoolean(KEY_EULA_MOBILE_SERVICE, false);
	}

	public static boolean isAgreeAllEula() {
		return isAgreePrivacyEula() && isAgreeMobileServiceEula();
	}

	public static void setAgreeAdvertise(boolean day, boolean night, long agreedAtSec) {
		PPDataCacheManager.putBoolean(KEY_AD_DAY, day);
		PPDataCacheManager.putBoolean(KEY_AD_NIGHT, night);
		PPDataCacheManager.putLong(KEY_AD_TIME, agreedAtSec);
	}

	/** the same agreement, kept only on the device (not sent to the server) */
	public static void setAgreeAdvertiseLocal(boolean day, boolean night, long agreedAtSec) {
		setAgreeAdvertise(day, night, agreedAtSec);
	}

	public static boolean isAdvertiseTerm() {
		return PPDataCacheManager.getBoolean(KEY_AD_DAY, false);
	}

	public static boolean isAdvertiseNightTerm() {
		return PPDataCacheManager.getBoolean(KEY_AD_NIGHT, false);
	}

	public static void setSnsOAuthProvider(String key, String provider) {
		PPDataCacheManager.putString(key, provider);
	}

	public static void removeSnsOAuthProvider(String key) {
		PPDataCacheManager.remove(key);
	}

	public static void setDeviceUsed(boolean used) {
		PPCore.getInstance().setUsedDevice(used);
	}

	public static String getPref(Context ctx, String key) {
		return prefs(ctx).getString(key, null);
	}

	public static void setPref(Context ctx, String key, String value) {
		prefs(ctx).edit().putString(key, value).apply();
	}

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("pp_shared", Context.MODE_PRIVATE);
	}

	/** kept for PPCore.setConfig, which sends it as an ANRReport at the next start */
	public static void saveErrorInfo(Context ctx, String time, String message, String code) {
		ctx.getSharedPreferences("instance_anr", Context.MODE_PRIVATE).edit().putString("error_time", time)
				.putString("error_message", message).putString("error_code", code).apply();
	}

	// instance checks --------------------------------------------------------

	/** true where the SDK is initialized, and, with needLogin, a member is logged in */
	public static boolean checkValidInstance(boolean needLogin) {
		return PPImpl.getInstanceIfValid() != null && PPCore.getInstance() != null
				&& (!needLogin || PPCore.getInstance().isLoggedIn());
	}

	public static boolean checkValidInstance_activity(Activity activity) {
		if (checkValidInstance(false)) {
			return true;
		}
		saveErrorInfo(activity.getApplicationContext(), String.valueOf(System.currentTimeMillis()),
				ErrorCode.API_ERR_PPIMPL_EMPTY.name(), ErrorCode.API_ERR_PPIMPL_EMPTY.code);
		return false;
	}

	public static String checkNetworkStatus() {
		ConnectivityManager cm = (ConnectivityManager) PPCore.getInstance().getCtx().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
	}

	// unfinished purchases ---------------------------------------------------

	private static PPDelegate delegate() {
		PPImpl impl = (PPImpl) PPImpl.getInstanceIfValid();
		return impl == null ? null : impl.getDelegate();
	}

	public static void checkUnfinishedTransaction() {
		if (delegate() != null) {
			delegate().onRetryUnfinishedPurchaseStart();
		}
		switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
			case GOOGLEPLAY:
				PPBillingUtil.retryUnfinishedTransaction();
				break;
			case ONESTORE:
				OnestoreUtil.retryUnfinishedTransaction();
				break;
			default:
				callDelegateOnRetryUnfinishedPurchaseEnd();
				break;
		}
	}

	public static void checkUnfinishedTransaction(PPCallback callback) {
		switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
			case GOOGLEPLAY:
				PPBillingUtil.retryUnfinishedTransaction(callback);
				break;
			case ONESTORE:
				OnestoreUtil.retryUnfinishedTransaction(callback);
				break;
			default:
				JSONManager.invokeOnRetryPurchase(null, callback);
				break;
		}
	}

	public static void callDelegateOnRetryUnfinishedPurchaseEnd() {
		if (delegate() != null) {
			delegate().onRetryUnfinishedPurchaseEnd();
		}
	}

	public static void callDelegateOnUnfinishedPurchaseItemCount(long count) {
		if (delegate() != null) {
			delegate().onUnfinishedPurchaseItemCount(count);
		}
	}

	/** adds one store purchase (its JSON and signature) to the orders sent for verification */
	public static JSONArray getAccArrayParamsOne(JSONArray orders, String purchaseData, String signature) {
		JSONArray array = orders == null ? new JSONArray() : orders;
		try {
			array.put(new JSONObject().put("purchase_data", purchaseData).put("signature", signature));
		} catch (JSONException e) {
			PPLog.e("pplus", "order not added", e);
		}
		return array;
	}

	/** the verification request's signedData for one purchase; "" where it can't be made */
	public static String convertToGoogleOrder(String purchaseData, String signature) {
		try {
			return new JSONObject().put("orders", getAccArrayParamsOne(null, purchaseData, signature)).toString();
		} catch (JSONException e) {
			return "";
		}
	}

	// views --------------------------------------------------------------------

	/** the value of an android: attribute of a widget's XML, a string resource resolved */
	public static String getString(Resources res, AttributeSet attrs, String name) {
		int id = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
		return id != 0 ? res.getString(id) : attrs.getAttributeValue(ANDROID_NS, name);
	}

	/** the SDK ships no font of its own: views keep the system font */
	public static void setGlobalFont(View view) {
	}

	public static void clearWebView(WebView view) {
		view.stopLoading();
		view.loadUrl("about:blank");
	}

	public static void showSSLErrorPopup(Activity activity, SslError error, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity).setTitle(R.string.pp_alert)
				.setMessage(activity.getString(R.string.pp_err_message_fail) + " (SSL " + error.getPrimaryError() + ")")
				.setPositiveButton(R.string.pp_confirm, listener).setCancelable(false).show();
	}

	public static void setListViewHeightBasedOnChildren(ListView listView, boolean rowsHaveSameHeight) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.UNSPECIFIED);
			if (rowsHaveSameHeight) {
				height = item.getMeasuredHeight() * adapter.getCount();
				break;
			}
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static String getLastPlayedTxt(Date date) {
		return date == null ? "" : DateFormat.getDateInstance().format(date);
	}
}
