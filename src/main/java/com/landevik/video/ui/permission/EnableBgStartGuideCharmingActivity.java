/*
 * Shows a short guide screen with brand-specific text and a switch that flips off and back on
 * every second while the screen is resumed. It closes on the back key, on any dispatched touch, on
 * a home-key broadcast, or five seconds after creation. The receiver and the blinking switch start
 * in onResume and stop in onPause. The auto-close is posted in onCreate and removed in onDestroy.
 */
package com.landevik.video.ui.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.video.charming.R;

public class EnableBgStartGuideCharmingActivity extends AppCompatActivity {

    private HomeKeyReceiver homeKeyReceiver;
    private SwitchButton switchButton;
    /**
     * Resets the switch to off without animation, sets it on, then posts itself again after 1000
     * ms until onPause removes it.
     */
    private Runnable switchBlinker = new Runnable() {
        @Override
        public void run() {
            switchButton.setCheckedImmediately(false);
            switchButton.setChecked(true);
            switchButton.postDelayed(switchBlinker, 1000L);
        }
    };
    private Runnable autoFinishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS so that the home key can be detected.
     */
    private void registerHomeKeyReceiver(Context context) {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeKeyReceiver, filter);
    }

    /**
     * The null check makes a second call do nothing.
     */
    private void unregisterHomeKeyReceiver(Context context) {
        if (null != homeKeyReceiver) {
            context.unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }

    /**
     * Xiaomi is checked before vivo, and every other brand gets the oppo text.
     */
    private String getGuideText() {
        int resId;
        if (BrandUtils.isXiaomi()) {
            resId = R.string.fun_ad_scene_permission_guide_item_xiaomi;
        } else if (BrandUtils.isVivo()) {
            resId = R.string.fun_ad_scene_permission_guide_item_vivo;
        } else {
            resId = R.string.fun_ad_scene_permission_guide_item_oppo;
        }
        return getString(resId);
    }

    /**
     * Every key event is consumed, and only the back key closes the screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    /**
     * Any touch closes the screen and is consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_overlay_guide);
        TextView descView = findViewById(R.id.tv_pems_desc);
        descView.setText(getGuideText());
        switchButton = findViewById(R.id.switch_button);
        // The five-second auto-close counts from creation and keeps running across pause and
        // resume.
        switchButton.postDelayed(autoFinishRunnable, 5000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending auto-close so that it cannot call finish after the activity is
        // destroyed.
        switchButton.removeCallbacks(autoFinishRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterHomeKeyReceiver(this);
        switchButton.removeCallbacks(switchBlinker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerHomeKeyReceiver(this);
        switchButton.postDelayed(switchBlinker, 1000L);
    }

    /**
     * Only the "homekey" reason closes the screen; a broadcast with no reason is ignored.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason == null) {
                    return;
                }
                if ("homekey".equals(reason)) {
                    finish();
                }
            }
        }
    }

}
