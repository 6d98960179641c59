/*
 * Shows floating windows on chosen activities and fires dismiss listeners by tag class. When an
 * activity is created, the Installer callback builds a FloatTag for three activity types and hands
 * it to show, then to display. display attaches the window to the activity's WindowManager, swaps
 * in a position shared per window class, calls createView, builds the layout params and calls
 * onShow only when shouldDisplay agrees. The single manager instance keeps two maps: one holds a
 * position object per window class name, the other maps weakly held dismiss listeners to the tag
 * class that triggers them.
 */
package com.landevik.video.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.im.ConversationCharmingActivity;
import com.landevik.video.im.image.PayCallbacks;
import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.baby.BabyInfoCharmingActivity;
import com.landevik.video.ui.benefit.BenefitTag;
import com.landevik.video.ui.benefit.FloatTag;
import com.landevik.video.utils.ActivityLifecycleAdapter;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class FloatWindowManager
{
    /**
     * Base for a window floated over a context of type T. display calls its hooks in this order:
     * onAttach, createView, getX, getY, getWidth and getHeight for the layout params,
     * shouldDisplay, then onShow.
     */
    public static abstract class FloatWindow<T extends Context>
    {
        protected WindowManager.LayoutParams layoutParams;
        /**
         * cachePosition may replace this with an object shared by every window of the same class.
         * Changing it through the FloatPosition setters therefore moves the stored position for
         * later windows of that class too.
         */
        protected FloatPosition position;

        public FloatWindow(int x, int y)
        {
            this.position = new FloatPosition(x, y);
        }

        protected abstract View createView();

        protected abstract boolean shouldDisplay();

        protected abstract void onAttach(T activity, WindowManager windowManager);

        protected abstract void onShow();

        /**
         * createLayoutParams sets this before shouldDisplay and onShow run, so both can read
         * layoutParams.
         */
        public void setLayoutParams(WindowManager.LayoutParams layoutParams)
        {
            this.layoutParams = layoutParams;
        }

        public void setPosition(FloatPosition position)
        {
            this.position = position;
        }

        protected abstract int getHeight();

        public FloatPosition getPosition()
        {
            return position;
        }

        protected abstract int getWidth();

        public int getX()
        {
            return position.getX();
        }

        public int getY()
        {
            return position.getY();
        }
    }

    public static class FloatPosition
    {
        private int x;
        private int y;

        public FloatPosition(int x, int y)
        {
            this.x = x;
            this.y = y;
        }

        public int getX()
        {
            return x;
        }

        public void setX(int x)
        {
            this.x = x;
        }

        public int getY()
        {
            return y;
        }

        public void setY(int y)
        {
            this.y = y;
        }
    }

    /**
     * Keys are held weakly, so registering does not keep a listener alive; once it is collected
     * its entry drops out. Registering the same listener again replaces its target.
     */
    private WeakHashMap<PayCallbacks.DismissListener, Class<? extends BenefitTag>> dismissTargets = new WeakHashMap<>();
    /**
     * Keyed by window class name, not tag text, so the three FloatTag windows from Installer share
     * one position object.
     */
    private Map<String, FloatPosition> positionCache = new ArrayMap<>();

    private View buildView(Activity activity, FloatWindow floatWindow)
    {
        return floatWindow.createView();
    }

    private WindowManager.LayoutParams createLayoutParams(FloatWindow floatWindow)
    {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.TRANSPARENT;
        // Not focusable and not touch-modal: key input stays with the activity window, and touches
        // outside the float's bounds reach whatever is behind it.
        layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN)
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        // With top-start gravity, x and y are offsets from the top-left corner; position (30, 200)
        // puts the view 30 px in and 200 px down.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = floatWindow.getX();
        layoutParams.y = floatWindow.getY();
        layoutParams.width = floatWindow.getWidth();
        layoutParams.height = floatWindow.getHeight();
        floatWindow.setLayoutParams(layoutParams);
        return layoutParams;
    }

    private FloatWindowManager()
    {

    }

    /**
     * The instance is created the first time getInstance touches this holder, and class
     * initialization makes that happen once.
     */
    private static class SingletonHolder
    {
        private static FloatWindowManager instance = new FloatWindowManager();
    }

    public static FloatWindowManager getInstance()
    {
        return SingletonHolder.instance;
    }

    public static void show(FragmentActivity activity, FloatWindow floatWindow)
    {
        // A null or finishing activity is ignored, so nothing is attached to an activity that is
        // going away.
        if (activity == null || activity.isFinishing())
            return;
        FloatWindowManager.getInstance().display(activity, floatWindow);
    }

    private void cachePosition(FloatWindow floatWindow)
    {
        // The first window of a class stores its own position. Later windows of that class drop
        // their constructor position and adopt the stored object, so a first window built at (10,
        // 20) makes a later one built at (0, 0) appear at (10, 20).
        FloatPosition cachedPosition = positionCache.get(floatWindow.getClass().getName());
        if (cachedPosition == null)
        {
            positionCache.put(floatWindow.getClass().getName(), floatWindow.getPosition());
        }
        else
        {
            floatWindow.setPosition(cachedPosition);
        }
    }

    public void display(FragmentActivity activity, FloatWindow floatWindow)
    {
        // onAttach runs first, so the subclass has the activity and WindowManager before
        // createView and the size getters are called.
        floatWindow.onAttach(activity, activity.getWindowManager());
        //缓存坐标
        cachePosition(floatWindow);
        buildView(activity, floatWindow);
        // Built after cachePosition, so x and y come from the shared cached position.
        createLayoutParams(floatWindow);
        // When this is false, attaching, view creation and layout params have still happened; only
        // onShow is skipped.
        if (!floatWindow.shouldDisplay())
            return;
        floatWindow.onShow();
    }

    public void registerDismissTarget(PayCallbacks.DismissListener listener, Class<? extends BenefitTag> target)
    {
        dismissTargets.put(listener, target);
    }

    public void dismissByTarget(Class<? extends BenefitTag> target)
    {
        Set<Map.Entry<PayCallbacks.DismissListener, Class<? extends BenefitTag>>> entries = dismissTargets.entrySet();
        for (Map.Entry<PayCallbacks.DismissListener, Class<? extends BenefitTag>> entry : entries)
        {
            Class<? extends BenefitTag> listenerTarget = entry.getValue();
            // Classes are compared by identity, so only listeners registered with exactly this
            // class fire, not those registered for a subclass of it. A listener registered as null
            // is skipped.
            if (listenerTarget == target)
            {
                PayCallbacks.DismissListener listener = entry.getKey();
                if (listener != null)
                    listener.onDismiss();
            }
        }
    }

    public static final class Installer
    {
        public static void install()
        {
            // Each call registers another callback, so calling install twice gives each matching
            // activity two floats.
            MeetCharmingApp.getInstance().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter()
            {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState)
                {
                    // show accepts only a FragmentActivity; other activities, and
                    // FragmentActivities of other types, get no float.
                    if (!(activity instanceof FragmentActivity))
                        return;
                    if (activity instanceof MainCharmingActivity)
                        FloatWindowManager.show((FragmentActivity) activity, new FloatTag("ca_m_main"));
                    else if (activity instanceof ConversationCharmingActivity)
                        FloatWindowManager.show((FragmentActivity) activity, new FloatTag("ca_m_im"));
                    else if (activity instanceof BabyInfoCharmingActivity)
                        FloatWindowManager.show((FragmentActivity) activity, new FloatTag("ca_m_baby"));
                }
            });
        }
    }
}
