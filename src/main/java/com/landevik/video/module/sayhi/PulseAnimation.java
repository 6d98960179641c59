/*
 * Starts an endless pulse on a view: both scales go through 1.0, 1.1, 1.0, 0.95 and back to 1.0
 * over 1200 ms. The started animator is returned so the caller can cancel it.
 */
package com.landevik.video.module.sayhi;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * The five keyframes are evenly spaced, so each step takes 300 ms; because of the infinite repeat,
 * only cancel stops it.
 */
public final class PulseAnimation {
    /**
     * 启动动画，该动画会缩放视图
     *
     * @param view 用于播放动画的视图
     */
    public static final ObjectAnimator startPulseAnimation(View view) {
        // 创建属性值持有者，用于持有x轴的缩放动画
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.1f, 1.0f, .95f, 1.0f);
        // 创建属性值持有者，用于持有y轴的缩放动画
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.1f, 1.0f, .95f, 1.0f);
        // 创建对象动画，用于持有x和y轴的缩放动画
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        // 设置动画播放时间
        animator.setDuration(1200L);
        // 设置动画重复次数
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // 启动动画
        animator.start();
        // 返回动画，用于后续操作
        return animator;
    }
}
