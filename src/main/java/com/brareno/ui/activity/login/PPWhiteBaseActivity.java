/*
 * Base screen for the white-themed login activities. onCreate runs the subclass init() first, so
 * it can switch to the web-view layout. It then inflates the subclass content, bottom and footer
 * layouts into the fixed containers of that layout. Loading is shown as a managed dialog tied to
 * one AsyncTask, and cancelling the dialog cancels the task. Failures go either back to the game
 * or to the PPError screen.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.activity.PPError;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.safedk.android.utils.Logger;

public abstract class PPWhiteBaseActivity extends PPBaseActivity {

    /**
     * Set only through setWebViewLayout; when true, bottomLayout and footerLayout are never looked
     * up and stay null.
     */
    boolean isWebView = false;
    protected LinearLayout baseLayout;
    protected LinearLayout contentLayout;
    protected LinearLayout bottomLayout;
    protected LinearLayout footerLayout;
    protected PPWhiteTitle titleView;
    protected int layoutId;
    /**
     * Held so that isLoading can check it and the dialog's cancel listener can cancel it; cleared
     * only on cancel.
     */
    AsyncTask<?, Integer, ?> loadingTask;

    protected abstract int getContentId();

    protected abstract int getBottomId();

    protected abstract int getFooterId();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        // Restores ResourceUtil's resource holder if it is missing, for example after the process
        // was recreated.
        if(ResourceUtil.getResource() == null) {
            ResourceUtil.init(getApplicationContext());
        }
        layoutId = R.layout.pp_white_base_screen;
        // init() must run before setContentView, because a subclass may call setWebViewLayout here
        // to change layoutId. If it throws, the error screen is launched but layout setup still
        // continues.
        try {
            init();
        } catch (Throwable t) {
            gotoError(t);
        }
        this.setContentView(layoutId);
        baseLayout = (LinearLayout) findViewById(R.id.pp_base_layout);
        titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
        Utility.setGlobalFont(titleView);

        contentLayout = (LinearLayout) findViewById(R.id.pp_white_content_body);
        LayoutInflater.from(getApplicationContext()).inflate(getContentId(), contentLayout);
        Utility.setGlobalFont(contentLayout);

        // The web layout has no bottom or footer containers, so this whole block, including the
        // keyboard-hiding touch listener, is skipped.
        if(!isWebView) {
            bottomLayout = (LinearLayout) findViewById(R.id.pp_white_content_bottom);
            int bottomId = getBottomId();
            // An id of 0 or below means the subclass has no bottom view; the empty container is
            // still kept.
            if (bottomId > 0)
                LayoutInflater.from(getApplicationContext()).inflate(bottomId, bottomLayout);
            Utility.setGlobalFont(bottomLayout);

            footerLayout = (LinearLayout) findViewById(R.id.pp_white_content_footer);
            int footerId = getFooterId();
            if (footerId > 0)
                LayoutInflater.from(getApplicationContext()).inflate(footerId, footerLayout);
            Utility.setGlobalFont(footerLayout);
            baseLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    UIHelper.hideKeyboard(getApplicationContext(), baseLayout.getWindowToken());
                    // Returning false leaves the touch unconsumed, so the base layout still gets
                    // its normal touch handling after the keyboard is hidden.
                    return false;
                }
            });
        }
    }

    protected void exit(final Activity activity) {
        UIHelper.exitToGame(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the exit code back with the same result and finishes, so every activity of this
        // type in the back stack closes in turn.
        if(resultCode == UIHelper.RESULT_EXIT_TO_GAME) {
            setResult(UIHelper.RESULT_EXIT_TO_GAME);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void setTitle(String title) {
        titleView.setText(title);
    }

    protected void setNoPadding() {
        contentLayout.setPadding(0, 0, 0, 0);
        // bottomLayout and footerLayout are null in web-view mode, so they are only padded outside
        // it.
        if(!isWebView) {
            bottomLayout.setPadding(0, 0, 0, 0);
            footerLayout.setPadding(0, 0, 0, 0);
        }
    }

    protected void setBasePadding(int l, int t, int r, int b) {
        contentLayout.setPadding(l, t, r, b);
        if(!isWebView) {
            bottomLayout.setPadding(l, t, r, b);
            footerLayout.setPadding(l, t, r, b);
        }
    }

    protected void hideKeyboard() {
        UIHelper.hideKeyboard(getApplicationContext(), contentLayout.getWindowToken());
    }

    protected void setContentLayoutFullParent() {
        // New params replace whatever the content container had from XML, including any weight,
        // with MATCH_PARENT in both directions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(params);
    }

    /**
     * Only takes effect if called from init(), before onCreate sets the content view.
     */
    protected void setWebViewLayout() {
        layoutId = R.layout.pp_white_base_web_screen;
        isWebView = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

//----------------------------------
//diag
//----------------------------------
    protected final int DIAG_LOADING = 914;

    /**
     * True only while a task has been registered and has not reached FINISHED; after a dialog
     * cancel the reference is null, so this returns false.
     */
    protected synchronized boolean isLoading() {
        return this.loadingTask != null && this.loadingTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    protected void showLoading(AsyncTask<?, Integer, ?> task) {
        this.loadingTask = task;
        // showDialog builds the dialog through onCreateDialog on first use and reuses the same
        // instance after that.
        showDialog(DIAG_LOADING);
    }

    public void stopLoading() {
        dismissDialogSafe(DIAG_LOADING);
    }

    protected void dismissDialogSafe(int id) {
        // dismissDialog throws IllegalArgumentException when no dialog with this id was ever
        // shown, so stopLoading can be called without first checking.
        try {
            this.dismissDialog(id);
        } catch (Throwable t) {

            PPLog.e("pplus", "dismissDialog exception:" , t);
        }
    }

    // Every dialog id gets the loading dialog
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = new Dialog(this, R.style.pp_dialog_full_loading_2);
        dialog.setContentView(R.layout.pp_diag_loading);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(loadingTask != null) {
                    // Cancels the task with thread interruption allowed, then drops the reference
                    // so isLoading and a later cancel do not see it.
                    loadingTask.cancel(true);
                    loadingTask = null;
                }
            }
        });
        return dialog;
    }

    //----------------------------------
    // Error Handling
    //----------------------------------
    protected void showErrorDiaglog(final Throwable t) {
        PPLog.d("pplus", "showErrorDiaglog");
        UIHelper.showAlertDialog(this, t);
    }

    public void gotoError(Throwable t) {
        PPLog.w("pplus", "error in activity!", t);

        // An expired token leaves the login flow and returns to the game instead of showing the
        // error screen.
        if(t instanceof TokenExpiredException) {
            UIHelper.exitToGame(this);

        } else {
            Intent intent = new Intent(this, PPError.class);
            if(t != null) {
                // The exception's class name is sent as the error type, and a null throwable is
                // sent as PPError.ERROR_TYPE_UNKNOWN.
                intent.putExtra("ERROR_TYPE", t.getClass().getName());
            } else {
                intent.putExtra("ERROR_TYPE", PPError.ERROR_TYPE_UNKNOWN);
            }

            intent.putExtra("view_kind", 0);

            // With REORDER_TO_FRONT, an existing PPError in the task is brought forward rather
            // than stacked again.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            PPWhiteBaseActivity.safeStartActivityForResult(this, intent, 1123888);
        }
    }

    public static void safeStartActivityForResult(PPWhiteBaseActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/brareno/ui/activity/login/PPWhiteBaseActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is ignored and nothing is started.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
