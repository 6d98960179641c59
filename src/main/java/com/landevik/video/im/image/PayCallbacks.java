/*
 * Defines the callback types of the pay dialogs and a builder that turns a layout, plus per-view
 * binders and click listeners, into a BindingDialog. The setters fill the builder, and build
 * creates the dialog. The returned Dialog wrapper is what click listeners receive, so they can
 * dismiss the dialog through it.
 */
package com.landevik.video.im.image;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;

import com.landevik.video.ui.dialog.BindingDialog;

/**
 * Callbacks of the pay and promotion dialogs, and a small builder over BindingDialog for menus
 * whose views are bound and clicked by id.
 */
public class PayCallbacks {

    /** Told whether the pay dialog ended paid. */
    public interface ResultListener {
        void onResult(boolean success);
    }

    /** The same callback under the name some callers use. */
    public interface ResultCallback extends ResultListener {
    }

    public interface ShowListener {
        void onShow(DialogInterface dialog);
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface ViewBinder<V extends View> {
        void bind(V view);
    }

    public interface ClickListener {
        void onClick(View view, Dialog dialog);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Its dialog is set only by Builder.build; a Dialog made any other way has no dialog to show.
     */
    public static final class Dialog {
        private BindingDialog dialog;

        public void show() {
            dialog.show();
        }

        public void dismiss() {
            dialog.dismiss();
        }
    }

    public static final class Builder {
        private Activity activity;
        private int layout = -1;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private float dimAmount = 0.7F;
        /**
         * 17 is the value of Gravity.CENTER, so the dialog is centred by default.
         */
        private int gravity = 17;
        private final SparseArray<ViewBinder<View>> binders = new SparseArray<>();
        private final SparseArray<ClickListener> clicks = new SparseArray<>();

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public void setLayout(int layout) {
            this.layout = layout;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
        }

        public void setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> void bind(int viewId, ViewBinder<V> binder) {
            // The cast is unchecked: the binder's view type must match the view found at viewId,
            // or the call fails with a ClassCastException when the dialog binds its views. A
            // second bind for the same id replaces the first.
            binders.put(viewId, (ViewBinder<View>) binder);
        }

        public void onClick(int viewId, ClickListener listener) {
            // A second listener for the same id replaces the first.
            clicks.put(viewId, listener);
        }

        public Dialog build() {
            final Dialog result = new Dialog();
            // Only ids that have a click listener are handed to BindingDialog, so only those views
            // report clicks.
            int[] ids = new int[clicks.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = clicks.keyAt(i);
            }
            result.dialog = new BindingDialog.Builder(activity)
                    .setLayoutRes(layout)
                    .setCancelable(cancelable)
                    .setCancelOnTouchOutside(canceledOnTouchOutside)
                    .setDimAmount(dimAmount)
                    .setGravity(gravity)
                    .setBindViewListener(holder -> {
                        // Runs each binder against the dialog's inflated views, giving it the view
                        // found under its id.
                        for (int i = 0; i < binders.size(); i++) {
                            binders.valueAt(i).bind(holder.itemView.findViewById(binders.keyAt(i)));
                        }
                    })
                    .setIds(ids)
                    .setOnViewClickListener((holder, view, dialog) -> clicks.get(view.getId()).onClick(view, result))
                    .build();
            return result;
        }
    }
}
