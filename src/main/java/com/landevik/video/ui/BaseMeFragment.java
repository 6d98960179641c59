/*
 * Base for pages hosted in MEContainerCharmingActivity. onAttach rejects any other host and stores
 * it in containerActivity, onDetach clears it, and attachContainer can set it directly and then
 * notify onContainerAttached. The page hooks onPageShow, onPageHide, onPageResume and onPageLeave
 * are empty for subclasses to override. playPresentAnim dismisses the container's loading and runs
 * one of four enter animations chosen by an int. showLoading lazily builds a loading dialog, which
 * onPause dismisses and discards.
 */
package com.landevik.video.ui;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.ui.dialog.BindingDialog;
import com.landevik.video.ui.guide.MEContainerCharmingActivity;
import com.landevik.video.utils.AnimationHelper;
import com.landevik.video.utils.LogUtils;
import com.video.charming.R;

public abstract class BaseMeFragment extends BaseFragment {
    public static final String TAG = BaseMeFragment.class.getSimpleName();

    /**
     * Null before onAttach or attachContainer and again after onDetach.
     */
    protected MEContainerCharmingActivity containerActivity = null;

    private BindingDialog loadingDialog;

    protected void showToastRes(@StringRes int stringId) {
        // Returns silently when the host is gone, so a call made after the page closed shows
        // nothing.
        if (isContainerGone()) return;
        Toast.makeText(MeetCharmingApp.getContext(), stringId, Toast.LENGTH_SHORT).show();
    }

    protected void dismissLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    public void playDefaultAnim() {
        // Subclasses pick the animation by overriding getAnimType; the default of 1 gives the
        // fade-in.
        playPresentAnim(getAnimType());
    }

    protected int getAnimType() {
        return 1;
    }

    public void playPresentAnim(int type) {
        // Does nothing without a live container; with one, the container's loading is dismissed
        // even when the type matches no animation.
        if (containerActivity != null && !containerActivity.isFinishing()) {
            containerActivity.dismissLoading();
            // Mapping: 1 fade in, 2 slide left, 3 slide up, 4 scale in, and any other value plays
            // nothing; each animation failure is only logged and never reaches the caller.
            switch (type) {
                case 1:
                    try {
                        AnimationHelper.playFadeIn(containerActivity);
                    } catch (Throwable e) {
                        LogUtils.error(TAG, "Present anim error.", e);
                    }
                    break;
                case 2:
                    try {
                        AnimationHelper.playSlideLeft(containerActivity);
                    } catch (Throwable e) {
                        LogUtils.error(TAG, "Present anim error.", e);
                    }
                    break;
                case 3:
                    try {
                        AnimationHelper.playSlideUp(containerActivity);
                    } catch (Throwable e) {
                        LogUtils.error(TAG, "Present anim error.", e);
                    }
                    break;
                case 4:
                    try {
                        AnimationHelper.playScaleIn(containerActivity);
                    } catch (Throwable e) {
                        LogUtils.error(TAG, "Present anim error.", e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    protected void onContainerAttached(MEContainerCharmingActivity container) {

    }

    public final void attachContainer(MEContainerCharmingActivity container) {
        containerActivity = container;
        onContainerAttached(container);
    }

    public final boolean isContainerGone() {
        // True if containerActivity is missing or finishing, the fragment is detached, or
        // getActivity is missing or finishing; the two host references are checked separately
        // because attachContainer can set a container other than getActivity.
        return containerActivity == null ||
                containerActivity.isFinishing() ||
                isDetached() ||
                getActivity() == null ||
                getActivity().isFinishing();
    }

    public void onPageShow() {

    }

    public void onPageHide() {

    }

    public void onPageResume() {

    }

    public void onPageLeave() {

    }

    public void onBackPressed() {
        if (containerActivity != null && !containerActivity.isFinishing()) {
            containerActivity.closePage();
        }
    }

    protected void showLoading() {
        // Built at most once between pauses, with containerActivity as its context, so a container
        // must be attached when this first runs.
        if (loadingDialog == null) {

            BindingDialog.Builder builder = new BindingDialog.Builder(containerActivity);
            builder.setLayoutRes(R.layout.meet_dialog_loading);
            builder.setHeight(300);
            builder.setWidth(300);
            builder.setCancelOnTouchOutside(false);
            loadingDialog = builder.build();
        }

        // Repeated calls do not show the same dialog twice.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Fails fast at attach time, so every subclass can only be added to
        // MEContainerCharmingActivity.
        if (!(context instanceof MEContainerCharmingActivity)) {
            throw new RuntimeException(
                    "base fragment can only attached to ZayhuContainerActivity, got: " + context);
        }

        containerActivity = (MEContainerCharmingActivity) context;
        containerActivity.findViewById(android.R.id.content);
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so isContainerGone already reports true while detaching.
        containerActivity = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the reference after dismiss makes the next showLoading build a fresh dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }
}
