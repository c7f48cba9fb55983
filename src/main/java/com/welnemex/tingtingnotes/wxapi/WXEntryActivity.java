/*
 * Relays the Intent that started this activity to receivers in this app, as the "intent" extra of
 * a broadcast, then finishes without drawing any UI.
 */
package com.welnemex.tingtingnotes.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXEntryActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = getIntent();
            Intent action = new Intent();
            action.setAction("com.hector.nativewechat.ACTION_REDIRECT_INTENT");
            // Limits delivery to receivers in this app's own package, so other apps do not get the
            // launch intent.
            action.setPackage(getPackageName());
            action.putExtra("intent", intent);
            sendBroadcast(action);
            finish();
        } catch (Exception e) {
           e.printStackTrace();
        }

    }
}
