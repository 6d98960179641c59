/*
 * Draws a draggable floating entry with a countdown over a FragmentActivity and opens
 * BenefitDialog when it is tapped. It uses the window manager handed in by FloatWindowManager.
 * onAttach binds to the activity-scoped BenefitViewModel: while the first-visit flag is true the
 * view is added and follows the countdown, and when it turns false the view is removed and the
 * timer stopped. Dragging updates the window's layout params and the stored position. onShow
 * registers the entry under BenefitTag, so a successful benefit payment can dismiss it.
 */
package com.landevik.video.ui.benefit;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.im.image.PayCallbacks;
import com.landevik.video.membership.model.MembershipStatus;
import com.landevik.video.ui.widget.FloatWindowManager;
import com.landevik.video.utils.ScreenUtil;
import com.video.charming.R;

import java.lang.ref.WeakReference;

public class FloatTag extends FloatWindowManager.FloatWindow<FragmentActivity> implements View.OnTouchListener, PayCallbacks.DismissListener {
    /**
     * Weak, so this object does not keep the activity reachable.
     */
    private WeakReference<FragmentActivity> ownerRef;
    private WindowManager windowManager;
    private View floatView;
    /**
     * Touch point inside the view at ACTION_DOWN, subtracted from raw positions while dragging.
     */
    private int downX = 0;
    private int downY = 0;
    private boolean isDrag = false;
    private int downRawX = 0;
    private int downRawY = 0;
    /**
     * Movement of more than 10 dp from the down point turns a touch into a drag.
     */
    private int touchSlop = ScreenUtil.dpToPx(MeetCharmingApp.getInstance(), 10.0f);

    private TextView timerView;
    private Observer<String> timerObserver;
    private BenefitViewModel viewModel;

    public FloatTag(String fromPage) {
        // Passes the screen width and three fifths of the screen height to the base window.
        super(ScreenUtil.getScreenWidth(MeetCharmingApp.getInstance()), ScreenUtil.getScreenHeight(MeetCharmingApp.getInstance()) * 3 / 5);
    }

    /**
     * When MembershipStatus.isNewer() is true, the entry is removed instead of opening the dialog;
     * otherwise tryShow still applies its own checks.
     */
    private void onFloatClicked(View v) {
        if (ownerRef != null && ownerRef.get() != null) {
            if (!MembershipStatus.isNewer()) {
                BenefitDialog.tryShow(ownerRef.get(), null, "ca_m_benefit_entrance");
            } else {
                //是会员就 移除本次浮窗
                removeFloatView();
            }
        }
    }

    private void moveView(View view, int x, int y) {
        // Once the first-visit flag is cleared, the next drag step removes the entry instead of
        // moving it.
        if (!BenefitManager.isFirstVisitAd()) {
            removeFloatView();
            return;
        }
        if (view != null && view.getParent() != null) {
            layoutParams.x = x;
            layoutParams.y = y;
            windowManager.updateViewLayout(view, layoutParams);
        }
        // The position is saved even when the view is detached, so the dialog-flag observer can
        // reapply it later.
        position.setX(x);
        position.setY(y);
    }

    private void observeCountdown(FragmentActivity activity) {
        // Subscribes once per instance, with the activity as lifecycle owner.
        if (timerObserver == null) {
            timerObserver = time -> {
                if (timerView != null) {
                    timerView.setText(time);
                }
            };
            viewModel.getCountdown().observe(activity, timerObserver);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX = (int) event.getX();
                downY = (int) event.getY();
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                // Returns false so the view can still receive a click if no drag follows.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isDrag) {
                    if (Math.abs(downRawX - event.getRawX()) > touchSlop ||
                            Math.abs(downRawY - event.getRawY()) > touchSlop
                    ) {
                        isDrag = true;
                    }
                }
                if (isDrag) {
                    // Subtracting the down offset keeps the finger on the same spot of the view. A
                    // down at (20, 30) followed by a raw move to (300, 500) places the window at
                    // (280, 470).
                    moveView(view, (int) event.getRawX() - downX, (int) event.getRawY() - downY);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isDrag) {
                    isDrag = false;
                    // Consuming the up event after a drag stops the click listener from firing.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                isDrag = false;
                break;
            }
        }
        return false;
    }

    private void removeFloatView() {
        // Removes only an attached view, so repeated calls do nothing extra.
        if (windowManager != null && floatView != null && floatView.getParent() != null) {
            windowManager.removeView(floatView);
        }
    }

    private void onViewAttached() {

    }

    @Override
    protected void onAttach(final FragmentActivity activity, WindowManager wm) {
        viewModel = ViewModelProviders.of(activity).get(BenefitViewModel.class);
        // False stops the countdown; true reapplies the last saved position.
        viewModel.getDialogFlag().observe(activity, flag -> {
            if (!flag) {
                viewModel.stopCountdown();
            } else {
                if (floatView != null && position != null) {
                    moveView(floatView, position.getX(), position.getY());
                }
            }
        });
        viewModel.getFirstVisit().observe(activity, firstVisit -> {
            if (firstVisit) {
                onShow();
                observeCountdown(activity);
            } else {
                //移除浮窗
                removeFloatView();
                viewModel.stopCountdown();
            }
        });
        ownerRef = new WeakReference<>(activity);
        windowManager = wm;
        // Starts loading the product before any tap, unless one is already held or loading.
        BenefitManager.getInstance().fetchBenefit();
    }

    @Override
    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected boolean shouldDisplay() {
        // Needs both the config switch and the first-visit flag, which BenefitDialog sets when it
        // builds its view.
        return BenefitManager.isConfigEnabled()
                // 是否为首次引导界面
                && BenefitManager.isFirstVisitAd();
    }

    @Override
    protected View createView() {
        // Inflated with the application context and no parent, because it is added straight to the
        // window manager.
        floatView = LayoutInflater.from(MeetCharmingApp.getInstance()).inflate(R.layout.layout_new_user_benefit_floatinging_view, null, false);
        timerView = floatView.findViewById(R.id.timer);
        floatView.setOnClickListener(this::onFloatClicked);
        floatView.setOnTouchListener(this);
        return floatView;
    }

    @Override
    public void onShow() {
        // The view is added only when not already attached. Registering under BenefitTag is what
        // FloatWindowManager.dismissByTarget(BenefitTag.class) reaches after a benefit payment.
        if (windowManager != null && floatView != null) {
            if (floatView.getParent() == null) {
                windowManager.addView(floatView, this.layoutParams);
                onViewAttached();
                FloatWindowManager.getInstance().registerDismissTarget(this, BenefitTag.class);
            }
        }
    }

    @Override
    public void onDismiss() {
        //当主动调取关闭接口的时候 移除浮窗
        removeFloatView();
    }
}
