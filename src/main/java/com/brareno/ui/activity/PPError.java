/*
 * Shows an error screen whose content depends on the exception class name passed in the ERROR_TYPE
 * extra. Timeout and connection errors get a reload button that returns RESULT_RELOAD to the
 * caller. Close and back both go through exit, which either returns to the caller with a close
 * notice or leaves through UIHelper.exitToGame.
 */
package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.net.ConnectException;

public class PPError extends PPBaseActivity {

	public static String ERROR_TYPE_UNKNOWN = "UNKNOWN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes at once when the shared instance check fails, before any window setup.
        if (!Utility.checkValidInstance(true)) {
            this.finish();
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        // Window features must be requested before setContentView, which initView calls next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle bundle = getIntent().getExtras();
        String errorType = bundle.getString("ERROR_TYPE");

        initView(errorType);
    }

    public void initView(String errorType) {
        setContentView(R.layout.pp_error);

        TextView txUserName = (TextView) findViewById(R.id.pp_top_status_text);
        // The user name is filled in only when the layout has that view and a user is logged in.
        if (txUserName != null && PPCore.getInstance().isLoggedIn()) {
            txUserName.setText(UIHelper.getUserName(getApplicationContext()));
        }

        ImageButton ibClose = (ImageButton)findViewById(R.id.pp_topstatus_close);
        ibClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // Compared with full class names, so ERROR_TYPE must carry the exception's class name; any
        // other type keeps the content text and shows no reload button.
        if (errorType.equals(TimeoutException.class.getName()) || errorType.equals(ConnectException.class.getName())) {
            View tvContent = findViewById(R.id.pp_error_tv_content);
            tvContent.setVisibility(View.GONE);

            Button btn = (Button) findViewById(R.id.pp_btn_reload);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tells the caller to retry instead of exiting.
                    setResult(PPLoadingActivity.RESULT_RELOAD);
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // WHITELABEL defaults to false. When it is set, the screen closes itself with
        // RESULT_EXIT_TO_GAME and reports view_kind, which Bundle.getInt reads as 0 if absent.
        if(getIntent().getExtras().getBoolean("WHITELABEL", false)) {
            setResult(UIHelper.RESULT_EXIT_TO_GAME);
            JSONManager.invokeOnViewClose(getIntent().getExtras().getInt("view_kind"));
            finish();
        } else {
            UIHelper.exitToGame(PPError.this);
        }
    }
}
