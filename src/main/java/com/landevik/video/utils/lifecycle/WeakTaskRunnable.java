/*
 * Runnable base that holds its target weakly and calls onAlive() only while the target still
 * lives. For a Fragment, it must be neither detached nor removing and its Activity must not be
 * finishing. For an Activity, that Activity must not be finishing.
 */
package com.landevik.video.utils.lifecycle;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * 防止内存泄漏
 *
 * 目标已被回收、Fragment 已分离或正在移除、Activity 已结束时不执行任务。
 */
public abstract class WeakTaskRunnable<T> implements Runnable {
    private final WeakReference<T> target;

    public WeakTaskRunnable(T target) {
        this.target = new WeakReference<>(target);
    }

    public T getTarget() {
        return target.get();
    }

    public abstract void onAlive();

    @Override
    public void run() {
        final T t = target.get();
        if (t != null) {
            Activity activity = null;
            if (t instanceof Fragment) {
                Fragment fragment = (Fragment) t;
                if (!fragment.isDetached() && !fragment.isRemoving()) {
                    activity = fragment.getActivity();
                }
                else {
                    return;
                }
            }
            else if (t instanceof Activity) {
                activity = (Activity) t;
            }
            // A target of any other type leaves activity null, so onAlive() never runs for it; a
            // Fragment whose getActivity() is null is skipped the same way.
            if (activity != null && !activity.isFinishing()) {
                onAlive();
            }
        }
    }
}
