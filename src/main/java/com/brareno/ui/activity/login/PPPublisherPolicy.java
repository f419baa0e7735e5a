/*
 * Shows the publisher's game-service terms in a WebView, loaded by HTTP POST, and reports whether
 * the user agreed through the CHECK_TERM_AND_POLICY callback. onCreate chooses one of two
 * requests. When the SDK is already logged in, it posts the udid, access token and device country
 * to the base URL. Otherwise it appends the app id and query parameters to the URL and posts only
 * the optional nation code. Agreement is detected by intercepting a custom-scheme URL in
 * shouldOverrideUrlLoading. Load errors swap in a retry layout, and the retry re-posts the stored
 * targetUrl and postData.
 */
package com.brareno.ui.activity.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.util.PPLog;
import com.brareno.push.PPPushLocal;
import com.brareno.push.PPPushRemote;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PPPublisherPolicy extends PPWhiteBaseActivity {
	/**
	 * Built in code by initWebView and added to pp_web_layout, not inflated from the layout.
	 */
	WebView mWebView = null;
	private String targetUrl = "";
	/**
	 * UTF-8 bytes of the form body. It stays null if encoding throws, and the retry button reuses
	 * it unchanged.
	 */
	private byte[] postData = null;

	/**
	 * Lets only the first finished page remove the loading dialog; later navigations leave dialogs
	 * alone.
	 */
	boolean isFirstLoading = true;
	Button agreeBtn;
	View viewWeb = null;
	View viewUrlFail = null;

	Dialog jsAlert = null;

	Button btnWebRetry;
	private boolean useHttp = false;

	/**
	 * Handlers that arrive while the SSL popup is open are queued here, so a single user choice is
	 * applied to all of them.
	 */
	private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();

	/**
	 * Read from the extras but used only by the logged-out branch; the logged-in branch sends the
	 * device locale's country instead.
	 */
	private String nation_cd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			Bundle bd = intent.getExtras();
			nation_cd = bd.getString("nation_cd");
		}

		// The extras are read before this check, but nothing else runs if it fails: the activity
		// finishes before any widget or WebView exists.
		if (!Utility.checkValidInstance(false)) {
			finish();
			return;
		}

		PPLog.d("pplus_login", "PublisherEula onCreate");

		// setWidget must run first, because it finds btnWebRetry and creates mWebView, which
		// setListener and the postUrl calls below dereference.
		setWidget();
		setListener();

		if (PPCore.getInstance().isLoggedIn()) { // sdk 로그인 성공하면 (기존 약관
													// 갱신)
			targetUrl = makeURL();
			final StringBuffer buffer = new StringBuffer();
			buffer.append("udid=" + PPCore.getInstance().getUdid());
			buffer.append("&access_token=" + PPCore.getInstance().getAccessToken());
			buffer.append("&result_scheme_ver=2");
			buffer.append("&platform_cd=ANDROID"); // platform code for android
			try {
				// Sends the token after the space in the fixed version string. If that string had
				// no space, the index would throw and the parameter would simply be left out.
				buffer.append("&release_ymd=" + "1.8 240508".split(" ")[1]);
			} catch (Exception e) {
			}
			buffer.append("&nation_cd=" + Locale.getDefault().getCountry()); // 국가코드 추가

			try {
				postData = buffer.toString().getBytes("utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			PPLog.d("pplus_login", "publisher policy (game service policy) : " + targetUrl + ", post data : " + buffer);
			mWebView.postUrl(targetUrl, postData);

			// The loading dialog is shown 100 ms later and only in this branch; onPageFinished
			// removes it when the first page completes.
			mWebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					showDialog(DIAG_LOADING);
				}
			}, 100);
		} else {
			// Here the parameters travel in the query string. The app id becomes a path segment,
			// giving base + "/" + appId + "?result_scheme_ver=2&...".
			targetUrl = makeURL() + "/" + PPCore.getInstance().getConfig().appId + "?result_scheme_ver=2&platform_cd=ANDROID&release_ymd=" + "1.8 240508".split(" ")[1];

			StringBuffer buffer = new StringBuffer();
			// The body starts with "&", for example "&nation_cd=KR". It is empty when no nation
			// code was passed.
			if (nation_cd != null) { // 국가코드 추가
				buffer.append("&nation_cd=" + nation_cd);
			}

			try {
				postData = buffer.toString().getBytes("utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			PPLog.d("pplus_login", "publisher policy (game service policy) : " + targetUrl + ", post data : " + buffer);
			mWebView.postUrl(targetUrl, postData);
		}
	}

	private void setWidget() {
		setNoPadding();
		titleView.setVisibility(View.GONE);
		setContentLayoutFullParent();

		viewWeb = findViewById(R.id.pp_web_layout);
		viewUrlFail = findViewById(R.id.pp_web_fail_layout);
		initWebView();

		btnWebRetry = (Button) findViewById(R.id.pp_web_retry_btn);
	}

	private void setListener() {
		btnWebRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				webViewChangeHome();
			}
		});
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView() {
		mWebView = new WebView(this);
		LinearLayout mWebLayout = (LinearLayout) findViewById(R.id.pp_web_layout);
		mWebLayout.addView(mWebView);

		mWebView.setBackgroundColor(Color.rgb(40, 40, 40));
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webSettings.setBuiltInZoomControls(false);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {

			}

			@Override
			public boolean onJsAlert(WebView view, String url, String msg, final JsResult result) {
				// Replaces the browser alert with an app dialog. Confirm resolves the JsResult and
				// cancel rejects it, so the page's script is never left blocked; returning true
				// stops the default alert.
				jsAlert = UIHelper.makeConfirmDiag(PPPublisherPolicy.this, msg, false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						result.confirm();
					}
				}, R.string.pp_confirm);

				jsAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});

				// show() is allowed to fail silently; the result may then stay unresolved.
				try {
					jsAlert.show();
				} catch (Exception e) {
				}

				return true;
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				PPLog.d("pplus_login", "catch url : " + url);

				// A substring match: any URL that contains this marker anywhere counts as full
				// agreement.
				boolean checkAllAgree = url.contains("brareno://closeview?link=agree");
				if (checkAllAgree) {

					Utility.setAgreePolicyMobilePrivacy(true);
					PPPushRemote.Factory.getInstance().setPushAllow(true);
					PPPushLocal.Factory.getInstance().setPushAllow(true);

					// ad push setting
					final boolean isDay = url.contains("isDay=Y");
					if (url.contains("isNight")) {
						final boolean isNight = url.contains("isNight=Y");
						if (PPCore.getInstance().isLoggedIn()) {
							PPImpl.getInstanceIfValid().setAdvertisePolicy(isDay, isNight);
						} else {
							// When logged out, consent is stored locally with a timestamp in
							// seconds, and a toast echoes the choices.
							Utility.setAgreeAdvertise(isDay, isNight, System.currentTimeMillis() / 1000);
							UIHelper.makeEulaConfirmToast(PPCore.getInstance().getCtx(), isDay, isNight);
						}
					}

					// SDK로그인이 되었다면
					if (PPCore.getInstance().isLoggedIn()) {
						Toast.makeText(PPPublisherPolicy.this, "약관 동의 모두 완료.. if adult then 본인확인창으로",
								Toast.LENGTH_SHORT).show();
					}
					// getAndRemove makes the callback fire at most once. A success carries code 0
					// with the value "true".
					setResult(RESULT_OK);
					PPCallback cb = CallbackManager.getAndRemove(CallbackManager.CHECK_TERM_AND_POLICY);
					if (cb != null) {
						String json = JSONManager.composeDelegateMsgWithValue(0, String.valueOf(true));
						cb.onSuccess(json);
					}
					finish();
				} else { // 그 외 url 은 내부 브라우저로 연다.
					// Every other link opens in the internal browser. Returning true keeps this
					// WebView on the terms page.
					UIHelper.openUrlWithInternalBrowser(PPPublisherPolicy.this, url);
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (isFirstLoading) {
					removeDialog(DIAG_LOADING);
					isFirstLoading = false;
				}
			}

			// onReceivedError 을 재정의 하여 웹페이지 로딩 에러가 발생했을때의 동작을 추가한다.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error hides the page and shows the retry layout. The retry button calls
				// webViewChangeHome to reverse this.
				PPLog.d("pplus_login", "[" + "onReceivedError" + "] : " + String.format("errorCode:%d,  description:%s, failingUrl:%s", errorCode, description, failingUrl));
				super.onReceivedError(view, errorCode, description, failingUrl);
				webViewChangeError();
			}

			@Override
			public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError errType) {
				PPLog.d("pplus_login", String.format("errorCode:%s, description:%s", errType.getPrimaryError(), "onReceivedSslError"));

				// Ssl Error 가 발생하였을때 인증서를 믿고 진행할 경우 handler.proceed();로 처리가 가능하나
				// 일반적으로 마켓 리젝 사유가 되기 때문에, 사용자가 이슈를 인지함과 동시에 수락여부를 결정하게
				// 하여야하며 이과정에서 일정시간 loadUrl()이 블럭되기 때문에 해당 블럭처리로 Listener가 fail될
				// 경우를 대비하여 사용이 끝난 리스너 리스트를 캐시하여 사용자가 수락 거절 1회가 결정되었을때 적용하도록 한다.
				if (sslErrorHandlerList.isEmpty()) {
					sslErrorHandlerList.add(handler);

					Utility.clearWebView(view);

					Utility.showSSLErrorPopup(PPPublisherPolicy.this, errType, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The positive button proceeds every queued handler, and any other
							// button cancels them. The list is then emptied, so the next SSL error
							// opens a fresh popup.
							useHttp = which == DialogInterface.BUTTON_POSITIVE;

							for (SslErrorHandler handler : sslErrorHandlerList) {
								if (useHttp)
									handler.proceed();
								else
									handler.cancel();
							}

							sslErrorHandlerList.clear();
						}
					});
				} else {
					sslErrorHandlerList.add(handler);
				}
			}

		});
	}

	private void webViewChangeError() {
		viewWeb.setVisibility(View.GONE);
		viewUrlFail.setVisibility(View.VISIBLE);
	}

	private void webViewChangeHome() {
		viewWeb.setVisibility(View.VISIBLE);
		viewUrlFail.setVisibility(View.GONE);
		// Retries with the same URL and body that onCreate chose, so the logged-in state at
		// creation decides what is re-sent.
		mWebView.postUrl(targetUrl, postData);
	}

	private String makeURL() {
		RequestProcessor.ApiHost host = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
		// The DEV host uses plain HTTP with an explicit port. Every other host uses HTTPS on its
		// default port.
		RequestScheme scheme = (host == RequestProcessor.ApiHost.DEV) ? RequestScheme.HTTP : RequestScheme.HTTPS;

		String url = scheme.name() + "://" + host.host.toString();
		if (host == RequestProcessor.ApiHost.DEV) {
			url += ":" + host.port;
		}

		PPLog.e(host.host.toString());
		PPLog.e(String.valueOf(host.port));
		PPLog.e(scheme.name().toString());

		PPLog.e(url + host.urlPrefix + "/eula/6/game");

		url = url + host.urlPrefix + "/eula/6/game";

		PPLog.d("TermAndPolicy Url:" + url);

		// With the DSA option set, the two listed hosts get a fixed absolute URL in place of the
		// one built above. Other hosts keep the built URL.
		if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
			if (host == RequestProcessor.ApiHost.NEON_QA) {
				url = "https://qa-global.neonapi.com/api/eula/6/game";
			}

			if (host == RequestProcessor.ApiHost.NEON_REAL) {
				url = "https://global.neonapi.com/api/eula/6/game";
			}
		}

		return url;
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_diag_publisher_policy;
	}

	@Override
	public void onBackPressed() {
		// When logged in, back presses are ignored entirely. Otherwise an exit confirmation
		// appears, and its positive button cancels the activity and reports code 500 with "false".
		if (!PPCore.getInstance().isLoggedIn()) {
			UIHelper.makeConfirmDiag(PPPublisherPolicy.this, getResources().getString(R.string.pp_sdk_kill_message), true, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						setResult(RESULT_CANCELED);
						finish();
						PPCallback cb = CallbackManager.getAndRemove(CallbackManager.CHECK_TERM_AND_POLICY);
						if (cb != null) {
							String json = JSONManager.composeDelegateMsgWithValue(500,
									String.valueOf(false));
							cb.onError(json);
						}
					}
				}
			}, R.string.pp_exit).show();

		}

	}

	@Override
	protected void init() {
		// Called by the base activity; it only applies the WebView layout.
		setWebViewLayout();
	}

	@Override
	protected int getBottomId() {
		// Zero means no bottom view; getFooterId does the same for the footer.
		return 0;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}

}
