/*
 * The static launchers start this screen, putting the page's class name, its arguments and an
 * origin id in the intent. On creation the screen builds the page from that name inside a plain
 * FrameLayout. The page is added once under a fixed tag; after re-creation the fragment manager
 * restores it and the same tag finds it, so no second copy is made. The activity's lifecycle steps
 * reach a BaseMeFragment page as onPageShow, onPageResume, onPageHide and onPageLeave. A loading
 * dialog covers the time until the page's view exists.
 */
package com.landevik.video.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.ui.BaseActivity;
import com.landevik.video.ui.BaseMeFragment;
import com.landevik.video.ui.dialog.BindingDialog;
import com.video.charming.R;

/**
 * Hosts one page of the "me" area (usually a BaseMeFragment) given by class, with the Bundle as
 * its arguments. Back and permission results go to the page; a BaseMeFragment page closes the
 * screen through playDefaultAnim, or through closePage when it keeps the default back.
 */
public class MEContainerCharmingActivity extends BaseActivity {

    /**
     * Extras read by onCreate: the page's fully qualified class name and its arguments Bundle.
     */
    static final String EXTRA_PAGE = "me_container_page";
    static final String EXTRA_ARGS = "me_container_args";
    /**
     * Put in by launch only; startForResult leaves it out.
     */
    static final String EXTRA_FROM = "me_container_from";
    private static final String PAGE_TAG = "me_container_page";

    private BindingDialog loadingDialog;
    /**
     * Makes sure onPageLeave runs once, however often finish is called.
     */
    private boolean pageLeft;

    /** Opens the page; without an activity it is started from the application in a new task. */
    public static void launch(Activity activity, Class<? extends Fragment> page, Bundle args, int fromId) {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is
        // why the flag is added only when the application is used.
        Context context = activity != null ? activity : MeetCharmingApp.getInstance();
        Intent intent = intentFor(context, page, args).putExtra(EXTRA_FROM, fromId);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Activity activity, Class<? extends Fragment> page, Bundle args) {
        launch(activity, page, args, 0);
    }

    public static void start(Activity activity, Class<? extends Fragment> page, Bundle args) {
        launch(activity, page, args, 0);
    }

    public static void start(Activity activity, Class<? extends Fragment> page, Bundle args, int fromId) {
        launch(activity, page, args, fromId);
    }

    /** Opens the page for a result, which the activity gets back under requestCode. */
    public static void startForResult(Activity activity, Class<? extends Fragment> page, Bundle args, int requestCode) {
        // activity must not be null here, because a result needs a calling activity.
        activity.startActivityForResult(intentFor(activity, page, args), requestCode);
    }

    private static Intent intentFor(Context context, Class<? extends Fragment> page, Bundle args) {
        // Only the class name travels in the intent, and onCreate rebuilds the page from it.
        return new Intent(context, MEContainerCharmingActivity.class)
                .putExtra(EXTRA_PAGE, page.getName())
                .putExtra(EXTRA_ARGS, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // A fixed id lets the fragment manager put a restored page back into this container after
        // re-creation.
        container.setId(R.id.me_container);
        setContentView(container);
        // Non-null only when the page was restored. In that case none of the setup below runs and
        // no loading dialog is shown.
        Fragment page = getCurrentFragment();
        if (page == null) {
            String pageClass = getIntent().getStringExtra(EXTRA_PAGE);
            if (pageClass == null) {
                // Without a page class there is nothing to show, so the screen closes at once.
                finish();
                return;
            }
            // The loading dialog stays up until the page's view exists.
            showLoading();
            // The fragment factory builds the page by reflection, so the class needs a public
            // no-argument constructor.
            page = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), pageClass);
            page.setArguments(getIntent().getBundleExtra(EXTRA_ARGS));
            // The callback fires when any top-level fragment's view is created, and the page is
            // the only fragment this code adds. Passing false leaves out child fragments.
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle state) {
                    dismissLoading();
                }
            }, false);
            // commitNow adds the page at once, so getCurrentFragment finds it before onCreate
            // returns.
            getSupportFragmentManager().beginTransaction().add(R.id.me_container, page, PAGE_TAG).commitNow();
        }
        // Runs for both a new and a restored page, so a restored page is attached to the new
        // activity too.
        if (page instanceof BaseMeFragment) {
            ((BaseMeFragment) page).attachContainer(this);
        }
    }

    /** The page this screen hosts, or null before it is added. */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(PAGE_TAG);
    }

    private BaseMeFragment mePage() {
        Fragment page = getCurrentFragment();
        return page instanceof BaseMeFragment ? (BaseMeFragment) page : null;
    }

    private void showLoading() {
        // The dialog is built once and reused, and the isShowing check keeps repeated calls from
        // showing it again.
        if (loadingDialog == null) {
            BindingDialog.Builder builder = new BindingDialog.Builder(this);
            builder.setLayoutRes(R.layout.meet_dialog_loading);
            builder.setHeight(300);
            builder.setWidth(300);
            builder.setCancelOnTouchOutside(false);
            loadingDialog = builder.build();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The default back of a BaseMeFragment page (BaseMeFragment.onBackPressed): the loading
     * dialog goes and the screen closes.
     */
    public void closePage() {
        dismissLoading();
        finish();
    }

    /** Back goes to the page first; a page that is no BaseMeFragment gets the plain back. */
    @Override
    public void onBackPressed() {
        BaseMeFragment page = mePage();
        if (page != null) {
            page.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        BaseMeFragment page = mePage();
        if (page != null) {
            page.onPageShow();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        BaseMeFragment page = mePage();
        if (page != null) {
            page.onPageResume();
        }
    }

    @Override
    protected void onStop() {
        // The page hears onPageHide before the activity's own stop.
        BaseMeFragment page = mePage();
        if (page != null) {
            page.onPageHide();
        }
        super.onStop();
    }

    @Override
    public void finish() {
        BaseMeFragment page = mePage();
        // onPageLeave runs before the activity finishes, and only for a BaseMeFragment page.
        if (page != null && !pageLeft) {
            pageLeft = true;
            page.onPageLeave();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window.
        dismissLoading();
        super.onDestroy();
    }

    /** Results of permission requests made with this activity go to the page. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment page = getCurrentFragment();
        if (page != null) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
