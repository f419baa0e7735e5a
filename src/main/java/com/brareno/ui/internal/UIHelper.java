package com.brareno.ui.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPInLinkWebViewActivity;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dialogs, toasts, keyboard and screen helpers of the SDK's screens.
 */
public final class UIHelper {
	private static final String SDK_VERSION = "1.8 240508";
	/** result that closes the SDK's screens back to the game (PPTitleActivity, PPError pass it on) */
	public static final int RESULT_EXIT_TO_GAME = 1123899;

	private UIHelper() {
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	/** each screen applies the configured orientation itself (doRotateScreen): nothing is kept to reset */
	public static void resetScreenOrientation() {
	}

	public static void doRotateScreen(Activity activity, int configOrientation) {
		switch (configOrientation) {
			case 1:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 3:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
			default:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		}
	}

	public static void displaySDKVersion(boolean display) {
		if (display) {
			Toast.makeText(PPCore.getInstance().getCtx(), "BrareNo SDK " + SDK_VERSION, Toast.LENGTH_LONG).show();
		}
	}

	public static AlertDialog makeConfirmDiag(Activity activity, String msg, boolean withCancel,
			DialogInterface.OnClickListener listener) {
		return makeConfirmDiag(activity, msg, withCancel, listener, R.string.pp_confirm);
	}

	public static AlertDialog makeConfirmDiag(Activity activity, String msg, boolean withCancel,
			DialogInterface.OnClickListener listener, int positiveText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.pp_alert).setMessage(msg)
				.setPositiveButton(positiveText, listener);
		if (withCancel) {
			builder.setNegativeButton(R.string.pp_close, listener);
		}
		return builder.show();
	}

	public static void showConfirmDiag(Activity activity, String msg, boolean withCancel,
			DialogInterface.OnClickListener listener) {
		makeConfirmDiag(activity, msg, withCancel, listener);
	}

	public static void showAlertDialog(Activity activity, Throwable t) {
		makeConfirmDiag(activity, activity.getString(R.string.pp_err_message_fail) + "\n" + t.getMessage(), false, null);
	}

	public static void makeEulaConfirmToast(Context context, boolean day, boolean night) {
		String date = DateFormat.getDateInstance().format(new Date());
		Toast.makeText(context, "Advertising notifications " + (day ? "agreed" : "refused") + ", at night "
				+ (night ? "agreed" : "refused") + " (" + date + ")", Toast.LENGTH_LONG).show();
	}

	public static void makeEulaConfirmToast(Context context, boolean day, boolean night, String nationCd) {
		makeEulaConfirmToast(context, day, night);
	}

	public static boolean isHideKeyboard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm != null && imm.hideSoftInputFromWindow(windowToken, 0);
	}

	public static void hideKeyboard(Context context, IBinder windowToken) {
		isHideKeyboard(context, windowToken);
	}

	public static void exitToGame(Activity activity) {
		activity.setResult(RESULT_EXIT_TO_GAME);
		activity.finish();
	}

	public static String getUserName(Context context) {
		Member member = PPCore.getInstance().getLoginMember();
		if (member == null) {
			return "";
		}
		return TextUtils.isEmpty(member.getNickname()) ? member.getEmail() : member.getNickname();
	}

	public static void openUrl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void openUrlWithInternalBrowser(Activity activity, String url) {
		activity.startActivity(new Intent(activity, PPInLinkWebViewActivity.class).putExtra("url", url));
	}

	/** forgets the Facebook web login of the previous member */
	public static void clearFacebookCookie(Context context, Member member) {
		CookieManager cookieManager = CookieManager.getInstance();
		String url = "https://www.facebook.com";
		String cookies = cookieManager.getCookie(url);
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				cookieManager.setCookie(url, cookie.split("=")[0].trim() + "=; Max-Age=0");
			}
		}
	}
}
