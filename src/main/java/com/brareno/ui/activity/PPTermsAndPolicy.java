/*
 * Shows the terms-and-policy web page in a WebView and reports when the screen closes. onCreate
 * reads the optional nation_cd and anchor extras, builds the page URL with makeURL and loads it,
 * keeping the loading layout visible until progress reaches 100. The WebViewClient turns the
 * custom closeview scheme into finish, hands mailto links to a mail app, and turns load errors
 * into a dialog that backs out. SSL errors are queued in sslErrorHandlerList so that one popup
 * decides every handler that arrived while it was open. Finishing the activity notifies
 * JSONManager of the view close when the instance check passes.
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
import android.webkit.WebSettings;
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
import com.safedk.android.utils.Logger;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PPTermsAndPolicy extends PPBaseActivity {
    private View loadingImage, loadingLayout;
    /**
     * Holds the SSL popup's answer only while its click handler resolves the queued handlers; it
     * is reset to false right afterwards, so a later SSL error shows the popup again.
     */
    private boolean useHttp = false;
    /**
     * Handlers waiting on the open SSL popup; a non-empty list means the popup is already showing,
     * and the click handler drains and clears it.
     */
    private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();

    /**
     * Optional query values from the launching intent; null leaves the matching parameter out of
     * the URL.
     */
    String nation_cd = null;
    String anchor = null;

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        
        Intent intent = getIntent();
        
        if(intent.hasExtra("nation_cd")) {
        	nation_cd = intent.getExtras().getString("nation_cd");
        }
        if(intent.hasExtra("anchor")) {
        	anchor = intent.getExtras().getString("anchor");
        }
        
        setContentView(R.layout.pp_terms_and_policy);

        // The loading views are optional in the layout; loadingImage stays null when either is
        // absent, which turns setLoading into a no-op.
        loadingLayout = findViewById(R.id.pp_loading_layout);
        if (loadingLayout != null) {
            loadingImage = loadingLayout.findViewById(R.id.pp_loading_progress);
        } else {
            loadingImage = null;
        }

        if (loadingImage != null)
            setLoading(true);

        final WebView webView = (WebView) findViewById(R.id.pp_policy_webview);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Reaching 100 percent is the only signal that hides the loading layout.
                if (newProgress == 100) {
                    setLoading(false);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the broken page and shows a failure dialog whose button leaves the screen
                // through onBackPressed, which finishes the activity.
                webView.setVisibility(View.GONE);
                UIHelper.showConfirmDiag(PPTermsAndPolicy.this, getString(R.string.pp_err_message_fail), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                });

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs with this prefix are handled as close commands and never loaded, because
                // true is returned either way.
                if (url.startsWith("brareno://closeview?")) {
                    try {
                        Map<String, String> params = new LinkedHashMap<String, String>();
                        // Splits the query into key=value pairs and URL-decodes both sides; a pair
                        // without '=' makes indexOf return -1 so substring throws, which the catch
                        // logs while the screen stays open.
                        for (String param : url.substring(22, url.length()).split("&")) {
                            int index = param.indexOf("=");
                            params.put(URLDecoder.decode(param.substring(0, index), "UTF-8"),
                                    URLDecoder.decode(param.substring(index + 1), "UTF-8"));
                        }
                        // Closes only when close equals the exact string "true"; any other value,
                        // or a missing key, keeps the page shown.
                        if (params.containsKey("close") && params.get("close").equals(Boolean.toString(true))) {
                            PPTermsAndPolicy.this.finish();
                        }
                    } catch (Exception e) {
                        PPLog.d("pplus_ui", "parsingURLParams exception : " + e);
                    }
                    return true;
                } else if (url.startsWith("mailto:")) {
                    // ACTION_SENDTO hands the mailto link to an external app; returning true stops
                    // the WebView from trying to load it.
                    Intent tIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivitySafely(PPTermsAndPolicy.this, tIntent);
                    return true;
                } else {
                    // Any other URL loads normally inside this WebView.
                    return false;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError sslError) {
                PPLog.d("pplus_login",  "errorCode:" +sslError.getPrimaryError() + ", description:" + "onReceivedSslError");
                if (useHttp) {
                    sslHandler.proceed();
                    return;
                }

                // true가 먼저 코드에서 이미 담겨져 있다는 것은 이미 Popup이 노출된 상태
                if (sslErrorHandlerList.isEmpty()) {
                    // sslErrorHandlerList에 sslHandler 미리 저장, Popup에서의 선택에 따라 상태 변화에 대응하기 위함
                    sslErrorHandlerList.add(sslHandler);

                    // Webview의 캐싱 파일 삭제
                    Utility.clearWebView(view);

                    // One popup serves every queued handler: its answer proceeds or cancels all of
                    // them at once.
                    Utility.showSSLErrorPopup(PPTermsAndPolicy.this, sslError, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            useHttp = which == DialogInterface.BUTTON_POSITIVE;
                            for (SslErrorHandler handler : sslErrorHandlerList) {
                                if (useHttp) {
                                    handler.proceed();
                                } else {
                                    handler.cancel();
                                }
                            }
                            // Emptying the list lets the next SSL error open a fresh popup.
                            sslErrorHandlerList.clear();
                            useHttp = false;
                        }
                    });
                } else {
                    // sslErrorHandlerList에 sslHandler 미리 저장, Popup에서의 선택에 따라 상태 변화에 대응하기 위함
                    sslErrorHandlerList.add(sslHandler);
                }
            }
            
            // Ignores a null intent and logs instead of crashing when no installed app can handle
            // it.
            public void startActivitySafely(PPTermsAndPolicy activity, Intent intent) {
    			Logger.d("SafeDK-Special|SafeDK: Call> Lcom/brareno/ui/activity/PPTermsAndPolicy;->startActivity(Landroid/content/Intent;)V");
    			if (intent == null) {
    				return;
    			}
    			try {
    				activity.startActivity(intent);
    			} catch (ActivityNotFoundException e) {
    				PPLog.d("pplus_ui", "no app for " + intent.getData());
    			}
    		}
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(getResources().getColor(R.color.pp_activity_bg));

        // makeURL reads nation_cd and anchor, so it has to run after the extras are read above.
        webView.loadUrl(makeURL());
    }

    @Override
    public void onBackPressed() {
        // Back only finishes, so the close notification in finish is sent on this path too.
        finish();
    }

    @Override
    public void finish() {
        super.finish();

        // When Utility.checkValidInstance(false) fails, the close callback is skipped but the
        // activity still finishes.
        if (!Utility.checkValidInstance(false))
            return;

        JSONManager.invokeOnViewClose(0);
    }

    private String makeURL() {

        RequestProcessor.ApiHost apiHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
        String resultUrl = apiHost.equals(RequestProcessor.ApiHost.DEV) ? RequestScheme.HTTP.name() : RequestScheme.HTTPS.name();
        resultUrl += "://";
        resultUrl += apiHost.host.toString();

        if (apiHost.equals(RequestProcessor.ApiHost.DEV))
            resultUrl += (":" + apiHost.port);
        long appId = PPCore.getInstance().getConfig().appId;

        resultUrl += (apiHost.urlPrefix);
        resultUrl += ("/mobile/global/terms");
        resultUrl += ("?popup=" + "N");
        resultUrl += ("&app_id=" + appId);
        resultUrl += ("&platform_cd=" + "ANDROID");

        // nation_cd and anchor are appended exactly as received, without URL encoding.
        if(nation_cd != null) {
        	resultUrl += ("&nation_cd=" + nation_cd);
        }
        if(anchor != null) {
        	resultUrl += ("&anchor=" + anchor);
        }
        
        PPLog.d("TermAndPolicy Url:" + resultUrl);
        return resultUrl;
    }

    /**
     * Does nothing when the loading image is absent; on hide it first scrolls the pp_loaded
     * ScrollView back to the top, then removes the loading layout.
     */
    private void setLoading(boolean isLoading) {
        if (loadingImage == null)
            return;

        if (isLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            
            ScrollView v = (ScrollView) findViewById(R.id.pp_loaded);
            
            if(v != null)
                v.fullScroll(ScrollView.FOCUS_UP);

            loadingLayout.setVisibility(View.GONE);
        }
    }
}
