/*
 * Shows the customer-support web page in a WebView for the current user. onCreate reads optional
 * nation and language extras, checks that the SDK singletons exist, applies the configured
 * orientation, then builds a query string from login state, device and app data and loads it on a
 * host chosen from the configured server. The WebView client closes the screen on a close marker,
 * sends policy and popup links out through UIHelper, and holds SSL errors behind one shared
 * dialog. The chrome client feeds an image picker result back through onActivityResult, and every
 * finish notifies JSONManager that the view closed.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PPCustomerCenter extends PPBaseActivity {
    /**
     * Policy path fragments; any URL containing one of them is handed to UIHelper.openUrl instead
     * of loading inside this WebView.
     */
    private final static String EULA_TOS_INT = "/mobile/policies/tosINT";
    private final static String EULA_PRIVACY_INT = "/mobile/policies/privacyINT";
    private final static String EULA_TOS_GAMES = "/mobile/policies/tos";
    private final static String EULA_PRIVACY_GAMES = "/mobile/policies/privacy";
    private final static String EULA_OPERATION = "/mobile/policies/operation";

    /**
     * user_type value sent when there is no external session.
     */
    private final static String BRARENO = "BRARENO";

    private WebView webView;
    private boolean isLogin;
    /**
     * Static, so checkValidInstanceActivity sets them and the static getHost reads them; they hold
     * whatever the most recent check found.
     */
    private static PPImpl mPP;
    private static PPCore mCore;
    /**
     * Written into the payment inquiry form after that page loads, but only when non-empty.
     */
    private String mMarketId;
    /**
     * Pending file chooser callback from the WebView, held until the picker returns in
     * onActivityResult.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private boolean useHttp = false;
    /**
     * SSL handlers waiting on the single error dialog; while the list is non-empty, new errors are
     * queued instead of opening another dialog.
     */
    private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();
    /**
     * When null, the query may carry the force_lang/type_cd pair; when set, nation_cd is sent and
     * that pair is left out.
     */
    private String nationCd = null;
    /**
     * A non-null value also switches the loaded path to /mobile/help/cs.
     */
    private String forceLang = null;
    private String typeCd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //고객센터 나라 코드 지정
        Intent intent = getIntent();
        // Extras are read before the validity check so they are already in place if the activity
        // goes on.
        if (intent.getExtras() != null) {
            if (intent.hasExtra("nation_cd")) {
                nationCd = intent.getExtras().getString("nation_cd");
            }

            if (intent.hasExtra("force_lang")) {
                // force_lang is kept only when type_cd is also present, so a non-null forceLang
                // always comes with typeCd read too.
                if (intent.hasExtra("type_cd")) {
                    forceLang = intent.getExtras().getString("force_lang");
                    typeCd = intent.getExtras().getString("type_cd");
                }
            }
        }

        // Sets the static mPP and mCore; if the check fails, the activity finishes before any
        // layout or WebView exists.
        if (!checkValidInstanceActivity(this)) {
            this.finish();
            return;
        }

        UIHelper.doRotateScreen(this, mCore.getConfig().optionalConfig.csboardOrientation.configOrientation);

        // Captured once; the URL built below uses this value for member_id, user_name and
        // login_yn.
        isLogin = mPP.isLogin();

        setContentView(R.layout.pp_customer_center);
        // Must run before loadCustomerCenterUrl, which loads into the webView assigned here.
        setWidgets();

        loadCustomerCenterUrl();
    }

    /**
     * Looks up both singletons and records a separate error code for each missing case: both null,
     * only PPImpl null, or only PPCore null. Any exception during the lookup is recorded with its
     * message. Each record is keyed by the current time in milliseconds.
     */
    private static boolean checkValidInstanceActivity(Activity act) {
        try {
            mPP = (PPImpl) PPImpl.getInstanceIfValid();
            mCore = PPCore.getInstance();

            if (mPP == null && mCore == null) {
                Utility.saveErrorInfo(act.getApplicationContext(), String.valueOf(System.currentTimeMillis()), ErrorCode.API_ERR_PPCORE_PPIMPL_EMPTY.name(), ErrorCode.API_ERR_PPCORE_PPIMPL_EMPTY.code);
                return false;
            } else if (mPP == null) {
                Utility.saveErrorInfo(act.getApplicationContext(), String.valueOf(System.currentTimeMillis()), ErrorCode.API_ERR_PPIMPL_EMPTY.name(), ErrorCode.API_ERR_PPIMPL_EMPTY.code);
                return false;
            } else if (mCore == null) {
                Utility.saveErrorInfo(act.getApplicationContext(), String.valueOf(System.currentTimeMillis()), ErrorCode.API_ERR_PPCORE_EMPTY.name(), ErrorCode.API_ERR_PPCORE_EMPTY.code);
                return false;
            }
        } catch (Exception e) {
            Utility.saveErrorInfo(act.getApplicationContext(), String.valueOf(System.currentTimeMillis()), e.getMessage(), ErrorCode.API_ERR_VALIDINSTANCE_EXCEPTION.code);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that arrives with no pending chooser is ignored.
        if (mFilePathCallback == null) {
            return;
        }

        // Request code 0 is the one pickImage uses; parseResult turns the returned intent into the
        // Uri array the WebView expects.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            PPLog.d("Image Select Success");
            mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            mFilePathCallback = null;
        } else {
            PPLog.d("Image Select Error : " + requestCode);
        	// Passing null tells the WebView that no file was chosen.
        	mFilePathCallback.onReceiveValue(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and closes the activity only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void setWidgets() {
        webView = (WebView) this.findViewById(R.id.pp_customer_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                // This is a substring match anywhere in the URL, query included. Returning true
                // keeps the WebView from loading the URL, and finish also sends the close notice.
                if (url.contains("close=true")) {
                    finish();
                    return true;
                } else if (url.contains(EULA_TOS_INT) || url.contains(EULA_PRIVACY_INT) || url.contains(EULA_TOS_GAMES) || url.contains(EULA_PRIVACY_GAMES) || url.contains(EULA_OPERATION) || url.contains("popup=y")) {
                	UIHelper.openUrl(PPCustomerCenter.this, url);
                	return true;
                }

                return false;
            }

            public void onPageFinished(WebView view, String url) {
                // For example, with mMarketId "abc" the page runs a script that sets the
                // market_user_name field to abc; an empty or null id skips the script.
                if (url.contains("/help/inquiry/pay") && !TextUtils.isEmpty(mMarketId)) {
                	String str = "javascript:$('#market_user_name').val('" + mMarketId + "')";

                	webView.loadUrl(str);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sender, SslError error) {
                PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() + ", description:onReceivedSslError");
                if (useHttp) {
                    sender.proceed();
                } else {
                    // The first error queues its handler, clears the view and opens the dialog;
                    // errors that arrive while the dialog is open are only queued, so one answer
                    // decides them all.
                    if (sslErrorHandlerList.isEmpty()) {
                        sslErrorHandlerList.add(sender);
                        Utility.clearWebView(view);
                        Utility.showSSLErrorPopup(PPCustomerCenter.this, error, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button proceeds every queued handler and any other
                                // button cancels them all; the list is then cleared and the flag
                                // reset, so the next error opens a new dialog.
                                useHttp = (which == DialogInterface.BUTTON_POSITIVE);

                                for (SslErrorHandler handler : sslErrorHandlerList) {
                                    if (useHttp) {
                                        handler.proceed();
                                    } else {
                                        handler.cancel();
                                    }
                                }

                                sslErrorHandlerList.clear();
                                useHttp = false;
                            }
                        });
                    } else {
                        sslErrorHandlerList.add(sender);
                    }
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onShowFileChooser (WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            	// Stored so onActivityResult can answer it; returning true tells the WebView this
            	// callback will be called. The chooser params passed in are not used.
            	mFilePathCallback = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                pickImage(intent);

            	return true;
            }

        	// Replaces the WebView's alert with a non-cancelable dialog whose OK button confirms
        	// the JsResult so the page script can continue; returning true keeps the default alert
        	// from showing.
        	public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        	{
        		try {
        			new AlertDialog.Builder(PPCustomerCenter.this)
        			.setTitle(R.string.pp_alert)
        			.setMessage(message)
        			.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create().show();
	            } catch (Exception e) {
	            	PPLog.e("PPError", e.getMessage());
	            }

        		return true;
        	}
        });
    }

    private void loadCustomerCenterUrl() {
    	// A non-null external session id takes priority over the SDK's own login for both
    	// user_type and user_name.
    	boolean isExternalLogin = mCore.getExternalSessionId() != null;

        String pmgUserType = isExternalLogin ? mCore.getExternalPlatformCode() : BRARENO;

        String pmgUserName = "";

        // user_name is the external session id if there is one. Otherwise a logged-in member gives
        // the email, or, with no email, the member id with _ and the registration path appended
        // when one exists: id 123 with path G gives 123_G. Otherwise it stays empty.
        if (isExternalLogin) {
        	pmgUserName = mCore.getExternalSessionId();
        } else if (isLogin) {

            Member loginUser = mCore.getLoginMember();
            if (!TextUtils.isEmpty(loginUser.getEmail())) {
                pmgUserName = loginUser.getEmail();
            } else {
                pmgUserName = Long.toString(loginUser.getMemberId());
                if (!TextUtils.isEmpty(loginUser.getRegPath())) {
                    pmgUserName = pmgUserName + "_" + loginUser.getRegPath();
                }
            }

        }

        PPConfig.PG currentSelectedPG = mCore.getConfig().optionalConfig.pg;

        String locale = null;
        try {
            // If encoding fails, locale stays null and string concatenation puts the text null
            // into the query.
            locale = URLEncoder.encode(Locale.getDefault().toString(), "UTF-8");
            PPLog.w(locale);
        } catch (Exception e) {
            PPLog.e("PPError", e.getMessage());
        }

        String params = "";
        //고객센터 나라 코드 지정
        if (nationCd == null) {
            if (forceLang != null) {
                params = "type_cd="+typeCd+"&force_lang="+forceLang+"&";
            }
            params += "app_id=" + mCore.getConfig().appId +
                    "&member_id=" + (isLogin ? mCore.getMemerId() + "" : "") +
                    "&user_type=" + pmgUserType +
                    "&user_name=" + Uri.encode(pmgUserName) +
                    "&store_cd=" + currentSelectedPG.name() +
                    "&os_ver=" + Build.VERSION.RELEASE +
                    "&app_ver=" + Util.getAppVersion(this) +
                    "&locale=" + locale +
                    "&jailbreak_yn=" + mCore.isRootedDevice().name() +
                    "&device_name=" + Build.MODEL +
                    "&sdk_cd=ppg_neon" +
                    (isLogin ? "" : "&login_yn=N");
        } else {
            params = "app_id=" + mCore.getConfig().appId +
                    "&member_id=" + (isLogin ? mCore.getMemerId() + "" : "") +
                    "&user_type=" + pmgUserType +
                    "&user_name=" + Uri.encode(pmgUserName) +
                    "&store_cd=" + currentSelectedPG.name() +
                    "&os_ver=" + Build.VERSION.RELEASE +
                    "&app_ver=" + Util.getAppVersion(this) +
                    "&nation_cd=" + nationCd +
                    "&locale=" + locale +
                    "&jailbreak_yn=" + mCore.isRootedDevice().name() +
                    "&device_name=" + Build.MODEL +
                    "&sdk_cd=ppg_neon" +
                    (isLogin ? "" : "&login_yn=N");
        }

        PPLog.e("CustomerCenter : " + params);
        String host = getHost();
        // forceLang picks the endpoint, /mobile/help when unset and /mobile/help/cs when set, even
        // when nationCd kept the pair out of the query.
        if (forceLang == null) {
            PPLog.d("pplus", "url :" + host + "/mobile/help?" + params);
            webView.loadUrl(host + "/mobile/help?" + params);
        } else {
            PPLog.d("pplus", "url :" + host + "/mobile/help/cs?" + params);
            webView.loadUrl(host + "/mobile/help/cs?" + params);
		}
    }

    /**
     * Picks the web host from the configured target server. QA, REAL and any other value each
     * choose between a global host and a regular host by the isDsa flag, and unknown servers get
     * the same hosts as REAL; RDY has one fixed host.
     */
    private static String getHost() {
        PPConfig.ApiServer apiServer = mCore.getConfig().targetServer;
    		String host = "";

		if (apiServer == PPConfig.ApiServer.NEON_QA) {
            host = PPCore.getInstance().getConfig().optionalConfig.isDsa ? "https://qa-global.neonapi.com/www" : "https://qa-www.neonapi.com/www";
        } else if (apiServer == PPConfig.ApiServer.NEON_RDY) {
            host = "https://rdy-www.neonapi.com/www";
        } else if (apiServer == PPConfig.ApiServer.NEON_REAL) {
            host = PPCore.getInstance().getConfig().optionalConfig.isDsa ? "https://global.neonapi.com/www" : "https://www.neonapi.com/www";
        } else {
            host = PPCore.getInstance().getConfig().optionalConfig.isDsa ? "https://global.neonapi.com/www" : "https://www.neonapi.com/www";
        }

		return host;
    }

    @Override
    public void finish() {
        // Runs on every close path, including the close=true URL and back with no history left,
        // before the activity ends.
        JSONManager.invokeOnViewClose(3);
        super.finish();
    }

    /**
     * Limits the content picker to images and starts it with request code 0, which
     * onActivityResult checks for.
     */
    private void pickImage(Intent intent) {
        intent.setType("image/*");
        startActivityForResult(intent, 0);
    }
}
