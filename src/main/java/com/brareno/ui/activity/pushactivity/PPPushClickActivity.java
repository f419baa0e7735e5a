package com.brareno.ui.activity.pushactivity;

import android.app.Activity;
import android.content.Intent;

import com.brareno.PPReceiver;
import com.brareno.core.internal.util.PPLog;

/**
 * Push click activity processor
 * 이 Activity는 사용자가 푸쉬 메시지를 클릭 시 호출 되는 Activity이다.
 * onStart()가 호출되면 바로 종료되며, App에는 영향을 주지 않고 푸쉬 클릭에 대한
 * 처리를 위해 종료 시 PPReceiver(BroadcastReceiver)에게 전달만 해준다.
 */
public class PPPushClickActivity extends Activity {
    @Override
    protected void onStart() {
        super.onStart();
        PPLog.e("PPPushClickActivity is start");
        // Finishing in onStart means the activity never shows any UI.
        finish();
    }

    @Override
    protected void onDestroy(){
        // The broadcast is sent from onDestroy, after finish(). push_click_info is forwarded
        // unchanged and may be null.
        Intent in = new Intent(this, PPReceiver.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.setAction("com.brareno.push.click");
        in.putExtra("push_click_info", getIntent().getStringExtra("push_click_info"));

        sendBroadcast(in);

        PPLog.e("PPPushClickActivity is end");

        super.onDestroy();
    }
}
