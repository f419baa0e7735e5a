/*
 * Shows the personal-information policy page in a WebView whose URL is built from the core config,
 * with a loading overlay that hides once progress reaches 100. The WebViewClient intercepts a
 * close link and mailto links, replaces the page with an error dialog when loading fails, and
 * queues SSL error handlers so that one dialog answers all of them. Every exit, whether by back
 * key, close link or error dialog, goes through finish, which also notifies JSONManager with 0
 * when Utility.checkValidInstance(false) passes.
 */
package com.brareno.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/********************************************************
 * ##
 * # 개인정보 정책보기 페이지
 * #
 * ################################################### */
public class PPPersonalPolicy extends PPBaseActivity {

	/**
	 * Set from the SSL dialog's answer and cleared again at the end of the same click, so outside
	 * that click onReceivedSslError takes the queueing branch.
	 */
	private boolean useHttp = false;
	/**
	 * Handlers waiting on the single open SSL dialog; the first one opens the dialog, later ones
	 * only join the list, and all are answered and cleared together.
	 */
	private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();
	/**
	 * Appended to the page URL as nation_cd only when not null.
	 */
	String nation_cd = null;

	/** 로딩중 레이아웃 */
	private View loadingLayout;

	/** 로딩중 이미지 */
	private View loadingImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_terms_and_policy);

		loadingLayout = findViewById(R.id.pp_loading_layout);
		// loadingImage can be non-null only if loadingLayout was found, so setLoading needs to
		// check loadingImage alone.
		loadingImage = (loadingLayout != null) ? loadingLayout.findViewById(R.id.pp_loading_progress) : null;

		if (loadingImage != null) {
			setLoading(true);
		}

		WebView webView = (WebView) findViewById(R.id.pp_policy_webview);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a complete load hides the overlay; partial progress leaves it visible.
				if (newProgress == 100)
					setLoading(false);
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Hides the page so only the failure dialog shows; confirming the dialog goes
				// through onBackPressed to finish.
				webView.setVisibility(View.GONE);
				UIHelper.showConfirmDiag(PPPersonalPolicy.this, getString(R.string.pp_err_message_fail), false,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onBackPressed();
							}
						});
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 닫기 버튼이 눌렸을때 처리하는 부분
				if (url.startsWith("brareno://closeview?")) {
					try {
						Map<String, String> readParams = new LinkedHashMap<String, String>();
						// Parameters are read from fixed offset 22, split on & and then at the
						// first = of each pair; a pair with no = makes indexOf return -1,
						// substring throws, and the catch below logs it without closing.
						for (String param : url.substring(22, url.length()).split("&")) {
							int splitIndex = param.indexOf("=");
							readParams.put(URLDecoder.decode(param.substring(0, splitIndex), "UTF-8"),
									URLDecoder.decode(param.substring(splitIndex + 1), "UTF-8"));
						}
						if (readParams.containsKey("close")) {
							// Only the exact decoded value "true" closes the screen; close=true
							// finishes, while close=1 or close=TRUE does not.
							if (readParams.get("close").equals(Boolean.toString(true))) {
								finish();
							}
						}
					} catch (Exception e) {
						PPLog.d("pplus_ui", "parsingURLParams exception : " + e);
					}
					// Returning true keeps the WebView from loading the custom scheme itself, even
					// when parsing failed.
					return true;
					// 메일보내기 태그 처리
				} else if (url.startsWith("mailto:")) {
					// ACTION_SENDTO with the mailto URI hands the address to an email app; if none
					// exists the exception is logged and the page stays.
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						PPLog.d("pplus_ui", "no app for " + url);
					}
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError()
						+ ", description:" + "onReceivedSslError");

				if (useHttp) {
					handler.proceed();
					return;
				} else {

					// An empty list means no dialog is open yet, so this handler opens one after
					// the WebView is cleared.
					if (sslErrorHandlerList.isEmpty()) {
						sslErrorHandlerList.add(handler);

						Utility.clearWebView(view);
						Utility.showSSLErrorPopup(PPPersonalPolicy.this, error, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// BUTTON_POSITIVE proceeds every queued handler; any other button
								// cancels them all.
								useHttp = (which == DialogInterface.BUTTON_POSITIVE);
								for (SslErrorHandler item : sslErrorHandlerList) {
									if (useHttp) {
										item.proceed();
									} else {
										item.cancel();
									}
								}
								sslErrorHandlerList.clear();
								useHttp = false;
							}
						});

					} else {
						sslErrorHandlerList.add(handler);
					}

				}
			}


		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(getResources().getColor(R.color.pp_activity_bg));
		webView.loadUrl(makeURL());
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// super.finish has already run, so the activity closes even when this check fails and no
		// close event is sent.
		if (!Utility.checkValidInstance(false)) {
			return;
		}
		JSONManager.invokeOnViewClose(0);
	}

	private String makeURL() {
		RequestProcessor.ApiHost apiHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
		RequestScheme scheme = (apiHost == RequestProcessor.ApiHost.DEV) ? RequestScheme.HTTP : RequestScheme.HTTPS;

		String realUrl = scheme.name() + "://" + apiHost.host.toString();
		if (apiHost == RequestProcessor.ApiHost.DEV) {
			realUrl += ":" + apiHost.port;
		}

		long appId = PPCore.getInstance().getConfig().appId;
		realUrl += apiHost.urlPrefix + "/mobile/global/personal?";
		realUrl += "popup=N&";
		realUrl += "app_id=" + appId + "&";
		realUrl += "platform_cd=ANDROID";
		if (nation_cd != null) {
			realUrl += "&nation_cd=" + nation_cd;
		}

		PPLog.d("PrivacyPolicy Url:" + realUrl);
		return realUrl;
	}

	private void setLoading(boolean loading) {
		if (loadingImage == null) {
			return;
		}

		if (loading) {
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			// When loading ends, the pp_loaded scroll view is moved to the top before the overlay
			// is hidden.
			ScrollView scrollView = (ScrollView) findViewById(R.id.pp_loaded);
			if (scrollView != null) {
				scrollView.fullScroll(View.FOCUS_UP);
			}

			loadingLayout.setVisibility(View.GONE);
		}
	}

}
