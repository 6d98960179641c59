/*
 * Builds a dialog from a layout resource, sizes and places its window from builder settings, and
 * routes clicks on chosen child view ids to one callback. Builder collects the settings. build
 * creates the dialog, copies each setting through the static setters, then runs setUp. setUp
 * applies the window attributes, inflates the layout, sets the cancel flags, attaches the click
 * and dismiss listeners, and finally hands the view holder to the bind callback. All of this
 * happens inside build, so the returned dialog is configured but not yet shown; the caller still
 * calls show.
 */
package com.landevik.video.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.video.charming.R;

import java.lang.ref.WeakReference;

public final class BindingDialog extends Dialog{

    /**
     * Wraps the window's decor view; it is created in setUp, so it is null until build has run.
     */
    private BindViewHolder viewHolder;
    /**
     * Pixel size of the window; zero or less means the width comes from widthRatio and the height
     * wraps the content.
     */
    private final int width;
    private final int height;
    /**
     * The layout that setUp inflates. The -1 default is not a resource id, so a real layout must
     * be set before build.
     */
    private int layoutRes = -1;
    /**
     * Share of the display width used when width is not positive; 0.8 on a 1080-pixel-wide display
     * gives 864 pixels.
     */
    private float widthRatio = 0.8F;
    /**
     * How dark the area behind the dialog becomes, from 0 for none to 1 for fully dark.
     */
    private float dimAmount = 0.7F;
    private int gravity = Gravity.CENTER;
    private boolean cancelOnTouchOutside = true;
    private boolean cancelable = true;
    private DialogInterface.OnDismissListener dismissListener;
    private BindViewListener bindViewListener;
    private OnViewClickListener onViewClickListener;
    /**
     * Ids of views in the layout that get the shared click callback; null means none.
     */
    private int [] ids;

    /**
     * Called once at the end of setUp, after the layout is inflated, so views can be looked up
     * through the holder.
     */
    public interface BindViewListener {
        void bindView(BindViewHolder viewHolder);
    }


    /**
     * Receives clicks on the views listed in ids, together with the holder and the dialog, so the
     * callback can read views or dismiss the dialog.
     */
    public interface OnViewClickListener {
        void onViewClick(BindViewHolder viewHolder, View view, BindingDialog dialog);
    }

    /**
     * Collects settings with the same defaults as the dialog fields; each setter returns the
     * builder so calls can be chained.
     */
    public static final class Builder {

        private final Activity context;
        private int width;
        private int height;
        private int layoutRes;
        private float widthRatio;
        private float dimAmount;
        private int gravity;
        private boolean cancelOnTouchOutside;
        private boolean cancelable;
        private DialogInterface.OnDismissListener dismissListener;
        private BindViewListener bindViewListener;
        private OnViewClickListener onViewClickListener;
        private int [] ids;

        public Builder(Activity context) {
            this.context = context;
            this.layoutRes = -1;
            this.widthRatio = 0.8F;
            // -1 for both sizes selects the ratio width and the wrap-content height in
            // applyWindowParams.
            this.width = -1;
            this.height = -1;
            this.dimAmount = 0.7F;
            this.gravity = Gravity.CENTER;
            this.cancelOnTouchOutside = true;
            this.cancelable = true;
        }
        public final Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public final Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Set a layout res for the dialog
         * @param layoutRes layout id
         * @return Builder
         */
        public final Builder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /**
         * Set widthRatio
         */
        public final Builder setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;
            return this;
        }

        /**
         * Set cancel flag
         */
        public final Builder setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }
        /**
         * Set background dim percentage
         */
        public final Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }
        /**
         * set dialogLayout gravity
         */
        public final Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }
        /**
         * Dismiss listener
         */
        public final Builder setDismissListener(DialogInterface.OnDismissListener dismissListener){
            this.dismissListener = dismissListener;
            return this;
        }

        public final Builder setBindViewListener(BindViewListener bindViewListener){
            this.bindViewListener = bindViewListener;
            return this;
        }
        public final Builder setOnViewClickListener(OnViewClickListener onViewClickListener){
            this.onViewClickListener= onViewClickListener;
            return this;
        }

        /**
         * set dialog cancelable flag
         */
        public final Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Keeps the varargs array as passed. Each id must exist in the layout, because setUp calls
         * setOnClickListener on the view found for it.
         */
        public final Builder setIds(final int ...ids){
            this.ids = ids;

            return this;
        }

        /**
         * build a dialog
         */
        public final BindingDialog build() {
            // Settings are copied before setUpDialog because setUp reads them once. The click
            // listener is the only one read again later, when a click happens.
            BindingDialog dialog = new BindingDialog(this.context, this.width, this.height);
            BindingDialog.setLayoutRes(dialog, this.layoutRes);
            BindingDialog.setWidthRatio(dialog, this.widthRatio);
            BindingDialog.setDimAmount(dialog, this.dimAmount);
            BindingDialog.setGravity(dialog, this.gravity);
            setCancelOnTouchOutsideFlag(dialog, this.cancelOnTouchOutside);
            setCancelableFlag(dialog, this.cancelable );
            BindingDialog.setDismissListener(dialog , this.dismissListener);
            BindingDialog.setBindViewListener(dialog , this.bindViewListener);
            BindingDialog.setIds(dialog ,this.ids);
            BindingDialog.setOnViewClickListener(dialog ,this.onViewClickListener);
            setUpDialog(dialog);
            return dialog;
        }
    }

    /**
     * Constructor
     * @param activity activity
     * @param width dialog width
     * @param height height
     */
    public BindingDialog(Activity activity ,int width, int height) {
        super(activity , R.style.DialogStyle);
        this.width = width;
        this.height = height;
        new WeakReference<>(activity);
    }

    /**
     * setup view
     */
    private final void setUp() {
        // Window attributes are applied first, and then setContentView inflates layoutRes into the
        // window.
        this.applyWindowParams();
        this.setContentView(this.layoutRes);
        // setCancelable runs after setCanceledOnTouchOutside because Android's
        // setCanceledOnTouchOutside(true) also turns cancelable on. This order lets a false
        // cancelable flag stand.
        this.setCanceledOnTouchOutside(this.cancelOnTouchOutside);
        this.setCancelable(this.cancelable);
        Window window = this.getWindow();
        View view = window.getDecorView();
        // The holder wraps the decor view, not the inflated layout root, so its lookups search the
        // whole window.
        this.viewHolder = new BindViewHolder(view);
        if (this.ids != null){
            for(int id : this.ids){
                // Looks the id up in the dialog's window. The id must be present in the layout,
                // because the found view is used without a null check.
                this.findViewById(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The listener is fetched when the click happens, so one set later through
                        // setOnViewClickListener is used. With none set, the click is ignored.
                        OnViewClickListener listener = BindingDialog.getOnViewClickListener(BindingDialog.this);
                        if (listener != null) {
                            BindViewHolder holder = BindingDialog.getViewHolder(BindingDialog.this);
                            listener.onViewClick(holder, view, BindingDialog.this);
                        }

                    }});
            }
        }
        if (this.dismissListener != null) {
            this.setOnDismissListener(this.dismissListener);
        }
        if (this.bindViewListener != null) {
            // Runs last, after the click and dismiss listeners are attached and the layout is
            // inflated.
            this.bindViewListener.bindView(this.viewHolder);
        }

    }

    /**
     * Apply params in dialog builder
     */
    private final void applyWindowParams() {
        Window window = this.getWindow();
        if (window != null) {
            // Clears the decor view's padding so the layout fills the computed width.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            int dialogWidth = this.width;
            // A non-positive width falls back to a share of the display width; 1080 pixels times
            // 0.8 gives 864.
            if (dialogWidth <= 0) {
                dialogWidth = (int) (window.getContext().getResources().getDisplayMetrics().widthPixels * widthRatio);
            }

            lp.width = dialogWidth;
            // A height of zero or less becomes WRAP_CONTENT, so the window fits its layout.
            lp.height = this.height <= 0 ? WindowManager.LayoutParams.WRAP_CONTENT : this.height;
            lp.dimAmount = dimAmount;
            // FLAG_DIM_BEHIND makes dimAmount take effect. Plain assignment replaces
            // every other flag on the window.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.gravity = this.gravity;
            // Requests a 32-bit RGBA surface for the window.
            lp.format = PixelFormat.RGBA_8888;
            window.setAttributes(lp);
        }

    }

    /**
     * Runs setUp. Builder.build calls it once, after every setting has been copied.
     */
    public static final void setUpDialog(BindingDialog dialog) {
        dialog.setUp();
    }

    /**
     * Returns null until setUp has run.
     */
    public static final BindViewHolder getViewHolder(BindingDialog dialog) {
        return dialog.viewHolder;
    }
    public static final void setLayoutRes(BindingDialog dialog, int layoutRes) {
        dialog.layoutRes = layoutRes;
    }

    public static final void setWidthRatio(BindingDialog dialog, float widthRatio) {
        dialog.widthRatio = widthRatio;
    }

    public static final void setDimAmount(BindingDialog dialog, float dimAmount) {
        dialog.dimAmount = dimAmount;
    }

    public static final void setGravity(BindingDialog dialog, int gravity) {
        dialog.gravity = gravity;
    }

    public static final void setCancelOnTouchOutsideFlag(BindingDialog dialog, boolean cancelOnTouchOutside) {
        dialog.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public static final void setCancelableFlag(BindingDialog dialog, boolean cancelable) {
        dialog.cancelable = cancelable;
    }

    public static final void setDismissListener(BindingDialog dialog, DialogInterface.OnDismissListener dismissListener) {
        dialog.dismissListener = dismissListener;
    }

    public static final void setBindViewListener(BindingDialog dialog, BindViewListener bindViewListener) {
        dialog.bindViewListener = bindViewListener;
    }

    public static final void setIds(BindingDialog dialog, int[] ids) {
        dialog.ids = ids;
    }

    /**
     * Read by each id click handler when the click happens.
     */
    public static final OnViewClickListener getOnViewClickListener(BindingDialog dialog) {
        return dialog.onViewClickListener;
    }

    public static final void setOnViewClickListener(BindingDialog dialog, OnViewClickListener onViewClickListener) {
        dialog.onViewClickListener = onViewClickListener;
    }
}
