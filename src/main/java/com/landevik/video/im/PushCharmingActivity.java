/*
 * Screen opened from a push notification. It clears all push-service notifications, reads the
 * extra query parameter from the launch URI, and always finishes itself.
 */
package com.landevik.video.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.landevik.video.ui.BaseActivity;

import io.rong.push.RongPushClient;

import org.json.JSONObject;

public class PushCharmingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RongPushClient.clearAllPushServiceNotifications(getApplicationContext());
        Intent intent = getIntent();
        // With no intent or no URI there is nothing to parse, so it finishes at once.
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }
        String extra = intent.getData().getQueryParameter("extra");
        // detect order message
        try {
            // A malformed extra is swallowed, and the finish below runs either way.
            if (!TextUtils.isEmpty(extra)) {
                JSONObject jsonObject = new JSONObject(extra);
                "ORDER".equals(new JSONObject(jsonObject.optString("message", "")).optString("domain"));
            }
        } catch (Exception e) {
        }
        finish();
    }
}
