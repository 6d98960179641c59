/*
 * A three-second countdown overlay for gift combos. start shows it and runs the timer, and
 * triggerCombo restarts the full three seconds on each extra tap. stop and interruptCombo hide it
 * and cancel the timer. Only a timer that runs out reaches onFinish, which hides the view and
 * notifies the registered listener; cancelling the timer never notifies it.
 */
package com.landevik.video.ui.gift;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.charming.R;

public class ComboGiftView extends FrameLayout {
    private TextView countView;
    private ComboFinishListener listener;

    /**
     * Ticks every 100 ms over 3000 ms, and the label shows tenths of a second left, so 2950 ms
     * remaining shows 29.
     */
    private CountDownTimer timer = new CountDownTimer(3000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            countView.setText(String.valueOf(millisUntilFinished / 100));
            logState("onTick -- " + String.valueOf(millisUntilFinished / 100));
        }

        @Override
        public void onFinish() {
            countView.setText("");
            setVisibility(INVISIBLE);
            logState("onFinish");
            if (listener != null) {
                listener.onComboFinished();
            }
        }
    };

    public ComboGiftView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ComboGiftView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ComboGiftView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dialog_gift_box_combo, this);
        countView = findViewById(R.id.gift_box_combo_num);
    }

    private void logState(String message) {
    }

    public void interruptCombo() {
        // Acts only while visible, so calling it on an idle or finished view leaves the label and
        // timer alone.
        if (getVisibility() == VISIBLE) {
            countView.setText("");
            stop();
            logState("interruptCombo");
        }
    }

    public void start() {
        setVisibility(VISIBLE);
        timer.start();
        logState("start");
    }

    public void stop() {
        setVisibility(INVISIBLE);
        timer.cancel();
        logState("stop");
    }

    public void triggerCombo() {
        // Cancelling before starting makes each trigger restart the countdown from 3000 ms instead
        // of continuing the running one.
        timer.cancel();
        timer.start();
        logState("triggerCombo");
    }

    public void setCallback(ComboFinishListener listener) {
        this.listener = listener;
    }

    public interface ComboFinishListener {
        void onComboFinished();
    }
}
