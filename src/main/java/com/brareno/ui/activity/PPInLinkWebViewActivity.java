package com.brareno.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PPInLinkWebViewActivity extends PPBaseActivity implements View.OnClickListener {

    private WebView mWebView;

    private Button mBtnBack;
    private Button mBtnForward;
    private Button mBtnList;
    private Button mBtnClose;
    private ProgressBar mProgress;

    /**
     * Created in setWebViewSetting, so canGoForward must not run before that.
     */
    private ArrayList<String> mHistoryList;
    /**
     * One past the index of the current page: 0 before the first page finishes, 2 while the second
     * entry is shown.
     */
    private int mCurIndex = 0;
    /**
     * Set by the back and forward buttons and cleared by the next finished page, so that page is
     * not added to the list again.
     */
    private boolean mIsBackButtonPressed;
    private boolean mIsForwardButtonPressed;
    private boolean useHttp = false;
    private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Utility.checkValidInstance(false)) {
            this.finish();
            return;
        }

        setContentView(R.layout.pp_inlink_webview);

		// A missing bundle or url extra leaves url null, which is still passed to loadUrl.
		Bundle bundle = getIntent().getExtras();
        String url = null;
		if (bundle != null) {
			url = bundle.getString("url");
		}

		setWidget();
		setWebViewSetting(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Hardware back uses the same list-based step as the back button, or closes the screen
    	// when already at the first page.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    	    if (canGoback()) {
    	        onClick(mBtnBack);
    	    } else {
    	        finish();
    	    }
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewSetting(String url) {
		mHistoryList = new ArrayList<String>();

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setBuiltInZoomControls(false);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(false);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Parses the query into decoded key/value pairs and closes only when close equals
				// true. A pair without = throws, is logged and leaves the screen open. The link
				// itself is never loaded.
				if (url.startsWith("brareno://closeview?")) {
					// callback before page finished.

					try {
			            LinkedHashMap<String, Object> dic = new LinkedHashMap<String, Object>();
			            String params[] = url.substring(22, url.length()).split("&");
			            for (int idx = 0; idx < params.length; idx++) {
			                String param = params[idx];
			                int index = param.indexOf("=");
			                String key = URLDecoder.decode(param.substring(0, index), "UTF-8");
			                String value = URLDecoder.decode(param.substring(index + 1), "UTF-8");
			                dic.put(key, value);
			            }
			            if(dic.containsKey("close") && dic.get("close").equals(Boolean.toString(true))) {
			                PPInLinkWebViewActivity.this.finish();
			            }

			        } catch (Exception e) {
			            PPLog.d("pplus_ui", "parsingURLParams exception : " + e);
			        }

					return true;
				} else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					try {
						PPInLinkWebViewActivity.this.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						PPLog.d("pplus_ui", "no app for " + url);
					}
					return true;
				}

				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				PPLog.e("webView error - " + errorCode);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Both navigation buttons stay off while a page loads and are set again in
				// onPageFinished.
				mProgress.setVisibility(View.VISIBLE);

				mBtnBack.setEnabled(false);
				mBtnForward.setEnabled(false);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgress.setVisibility(View.GONE);
				ckButtonAndAddHistoryManage(url);
			}

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sender, SslError error) {
                PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() + ", description:onReceivedSslError");
                if (useHttp) {
                    sender.proceed();
                } else {
                    // The first error opens the dialog and later ones wait in the list; the chosen
                    // button proceeds or cancels all of them, and then the list is cleared.
                    if (sslErrorHandlerList.isEmpty()) {
                        sslErrorHandlerList.add(sender);
                        Utility.clearWebView(view);
                        Utility.showSSLErrorPopup(PPInLinkWebViewActivity.this, error, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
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

		mWebView.loadUrl(url);
	}

	private boolean canGoback() {
		// The first page sits at index 0, so going back needs a cursor of at least 2.
		return mCurIndex > 1;
	}

	private boolean canGoForward() {
		// True when entries exist past the current page.
		return mCurIndex < mHistoryList.size();
	}

	private void setWidget() {
		mWebView = (WebView) findViewById(R.id.webview);

		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnForward = (Button) findViewById(R.id.btn_forward);
		mBtnList = (Button) findViewById(R.id.btn_list);
		mBtnClose = (Button) findViewById(R.id.btn_close);

		mProgress = (ProgressBar) findViewById(R.id.progress);

		mBtnBack.setOnClickListener(this);
		mBtnForward.setOnClickListener(this);
		mBtnList.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btn_back) {
			if (canGoback()) {
				mIsBackButtonPressed = true;
				// Decremented twice, once to the current page and once to the one before. At
				// cursor 2 on [A,B] this loads A at index 0, and onPageFinished raises the cursor
				// back to 1.
				mCurIndex--;
				mCurIndex--;
				mWebView.loadUrl(mHistoryList.get(mCurIndex));
			}
		} else if (id == R.id.btn_forward) {
			if (canGoForward()) {
				mIsForwardButtonPressed = true;
				// Removing the entry just loaded lets onPageFinished insert it again at the same
				// index, so repeated presses add no duplicates. With [A,B] at cursor 1, B loads,
				// the list becomes [A] until B is inserted at index 1, and the cursor becomes 2.
				mWebView.loadUrl(mHistoryList.get(mCurIndex));

				// 중복해서 버튼이 눌릴 경우, 중복으로 리스트에 추가되는 경우가 있습니다.
				// 중복을 제거하기 위하여 현재의 URL/인덱스를 바탕으로 히스토리에서 삭제작업을 수행합니다.
				mHistoryList.remove(mCurIndex);
			}
		} else if (id == R.id.btn_list) {
			finish();
		} else if (id == R.id.btn_close) {
			finish();
		}
	}

	/**
	 * 1. 버튼활성화/비활성화 관리합니다. <br>
	 * 2. 중복되지 않은 히스토리를 저장합니다.
	 */
	private void ckButtonAndAddHistoryManage(String url) {
		// Read before any change, so after a back press it shows whether later entries remain, and
		// it drives the forward button.
		boolean canForward = canGoForward();

		if (mIsBackButtonPressed) {
			mIsBackButtonPressed = false;
		} else {
			if (mIsForwardButtonPressed) {
				mIsForwardButtonPressed = false;
			} else if (canForward) {
				int size = mHistoryList.size();

				for (int i = size - 1; i >= mCurIndex; i--) {
					mHistoryList.remove(i);
				}

				canForward = false;
			}

			// A normal page and a forward press both insert the URL at the cursor; only a back
			// press skips this.
			mHistoryList.add(mCurIndex, url);
		}

		mCurIndex++;

		mBtnBack.setEnabled(canGoback());
		mBtnForward.setEnabled(canForward);
	}
}
