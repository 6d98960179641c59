/*
 * Draws three white ring outlines that grow from the view's center and fade out. Each ring runs on
 * its own endless 5-second animator, started a third of a cycle after the previous one, and onDraw
 * reads every ring's current progress. The rings start and stop together, following the view's
 * visibility or calls to startAnimations and stopAnimations.
 */
package com.landevik.video.ui.videochat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CallWaveView extends View {

    /**
     * Null only before setup assigns it; the guards in startAnimations and stopAnimations cover
     * calls made earlier.
     */
    private List<Wave> waves;
    private Paint paint;

    public CallWaveView(Context context) {
        super(context);
        setup();
    }

    public CallWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CallWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @TargetApi(21)
    public CallWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }
    
    private void setup() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        paint.setColor(Color.WHITE);

        waves = new ArrayList<>();
        // Delays of 0, 1666 and 3333 ms are about a third of the 5000 ms duration apart, so the
        // rings stay evenly spaced. A start delay applies only before the first run, so repeats
        // keep these offsets.
        waves.add(new Wave(0));
        waves.add(new Wave(1666L));
        waves.add(new Wave(3333L));
    }

    public void startAnimations() {
        if (waves == null) {
            return;
        }
        for (Wave wave : waves) {
            wave.start();
        }
    }

    public void stopAnimations() {
        if (waves == null) {
            return;
        }
        for (Wave wave : waves) {
            wave.cancel();
        }
    }

    /**
     * The radius is progress times half the width, and alpha falls linearly. With width 400 and
     * progress 0.5, the ring has radius 100 and alpha 127; at the start value 0.38 it has radius
     * 76 and alpha 158.
     */
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        float cx = width / 2f;
        float cy = height / 2f;
        canvas.drawColor(Color.TRANSPARENT);
        for (Wave wave : waves) {
            float radius = (wave.getProgress() * (width / 2));
            float alpha = 255 * (1 - wave.getProgress());
            paint.setAlpha((int) alpha);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    private class Wave {

        private ValueAnimator animator;
        private float progress;

        public Wave(long delay) {
            progress = 0;
            // Progress runs from 0.38 rather than 0, so each ring appears at 38% of the half-width
            // instead of at the center.
            animator = ValueAnimator.ofFloat(0.38f, 1f);
            animator.setDuration(5000);
            animator.setStartDelay(delay);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(Animation.INFINITE);
            animator.addUpdateListener(animation -> {
                progress = (float) animation.getAnimatedValue();
                // only the undelayed wave triggers redraws, which covers all waves
                if (delay == 0) {
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // A cancelled ring resets to progress 0, and for the first ring the view
                    // redraws.
                    progress = 0;
                    if (delay == 0) {
                        invalidate();
                    }
                }
            });
        }

        public void cancel() {
            animator.cancel();
        }

        public float getProgress() {
            return progress;
        }

        /**
         * isStarted is also true during the start delay, so the guard keeps a repeated call from
         * restarting a ring.
         */
        public void start() {
            if (animator.isStarted()) {
                return;
            }
            animator.start();
        }
    }

    /**
     * This runs for visibility changes of the view or of any ancestor, and receives the changed
     * view's new visibility.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE){
            startAnimations();
        }else {
            stopAnimations();
        }
    }
}
