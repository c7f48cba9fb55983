/*
 * Does the same relay for its own launch intent: wraps it as the "intent" extra of a broadcast
 * sent within this app, then finishes with no UI shown.
 */
package com.welnemex.tingtingnotes.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = getIntent();
            Intent action = new Intent();
            action.setAction("com.hector.nativewechat.ACTION_REDIRECT_INTENT");
            action.setPackage(getPackageName());
            action.putExtra("intent", intent);
            sendBroadcast(action);
            // This runs only if every step above threw nothing; on an exception the stack trace is
            // printed and finish is skipped.
            finish();
        } catch (Exception e) { 
            e.printStackTrace();
        }
    }
}
