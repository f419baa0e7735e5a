package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPTitle;

/**
 * Base for title-bar screens. Subclasses supply the content layout through getContentId() and do
 * their setup in init().
 */
public abstract class PPTitleActivity extends PPLoadingActivity {
    int layoutId = R.layout.pp_title_screen;
    PPTitle titleView;

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);

        setContentView(layoutId);

        if (useContent()) {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            LinearLayout contentLayout = (LinearLayout) findViewById(R.id.pp_title_screen_content);
            inflater.inflate(getContentId(), contentLayout);
        }

        if (useFooter()) {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            RelativeLayout footerLayout = (RelativeLayout) findViewById(R.id.pp_title_screen_footer);
            footerLayout.setVisibility(View.VISIBLE);
            // Subclasses that turn on useFooter() must also override getFooterId(). The default -1
            // is not a layout.
            inflater.inflate(getFooterId(), footerLayout);
        }

        // Sets titleView, so setTitle() only works after this point in onCreate.
        setStatusBar();

        ((ImageButton) findViewById(R.id.pp_topstatus_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit(PPTitleActivity.this);
            }
        });
        
        // Any Throwable from init() goes to the error screen instead of crashing the activity.
        try {
        	init();
        } catch (Throwable e) {
        	gotoError(e);
        }
    }

    protected void exit(Activity activity) {
        UIHelper.exitToGame(activity);
    }

    private void setStatusBar() {
        titleView = (PPTitle) findViewById(R.id.pp_title);

        TextView statusText = (TextView) findViewById(R.id.pp_top_status_text);
        // The user name is shown only when logged in. A failure leaves the text as it was.
        if (statusText != null && PPCore.getInstance().isLoggedIn()) {
            try {
                statusText.setText(UIHelper.getUserName(getApplicationContext()));
            } catch (Throwable e) {

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the exit-to-game result up the activity stack, so each title screen in the chain
        // closes too.
        if (resultCode == UIHelper.RESULT_EXIT_TO_GAME) {
            setResult(UIHelper.RESULT_EXIT_TO_GAME);
            this.finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    abstract void init();

    boolean useContent() {
        return true;
    }

    boolean useFooter() {
        return false;
    }

    public int getFooterId() {
        return -1;
    }

    abstract int getContentId();

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the name on return, since login state may have changed in the meantime.
        setStatusBar();
    }

}
