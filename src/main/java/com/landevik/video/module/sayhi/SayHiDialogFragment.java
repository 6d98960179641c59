/*
 * Dialog that shows a grid of recommended users and, when the send button is pressed, stores a
 * random greeting from a string array for each of them. onCreateView builds the views and starts
 * observing SayHiViewModel; its load result fills the list and switches the button between send,
 * retry and loading. tryShow gates showing, and the back key follows the same close path as the
 * close button. onDismiss notifies the listener and marks each listed user as shown through
 * SeduceManager.
 */
package com.landevik.video.module.sayhi;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.im.ImMessageHelper;
import com.landevik.video.im.RongImHelper;
import com.landevik.video.im.SeduceManager;
import com.landevik.video.im.message.MessageType;
import com.landevik.video.module.sayhi.resource.ResourceUtils;
import com.landevik.video.module.sayhi.resource.UserListResponse;
import com.landevik.video.network.user.UserSession;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SayHiDialogFragment extends DialogFragment {
    /**
     * Created in onCreate, which runs before observeState needs it from onCreateView.
     */
    private SayHiViewModel viewModel;
    private RoundCornerCardView buttonWrapper;
    private TextView button;
    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView descView;

    /**
     * Starts empty and is replaced as a whole by setItems. The adapter, the greeting loop and
     * onDismiss all read this field, so it must not become null.
     */
    private List<UserListResponse.UserItem> items = new ArrayList<>();
    private SayHiAdapter adapter;

    /**
     * Both pulse animators repeat forever and are cancelled in onDestroyView.
     */
    private ObjectAnimator wrapperAnimator;
    private ObjectAnimator buttonAnimator;

    /**
     * Cleared in onDismiss after it is called, and again in onDestroy, so the callback is not held
     * after the fragment is gone.
     */
    private DismissListener dismissListener;
    private ShowListener showListener;

    /**
     * Send a random hello message to each recommended user.
     */
    private void sendHelloMessages(Context context) {

        // Each user gets an independently chosen greeting, so two users can receive the same text;
        // an empty array would make nextInt throw.
        String[] messages = context.getResources().getStringArray(R.array.txt_hellos);
        Random random = new Random();
        for (int i = 0; i < items.size(); i++) {
            UserListResponse.UserItem userItem = items.get(i);
            int index = random.nextInt(messages.length);
            // The token check runs per user and chooses between inserting an outgoing IM text
            // message and RongImHelper's saved text message.
            if (UserSession.hasRongCloudTk()) {
                TextMessage textMessage = TextMessage.obtain(messages[index]);
                ImMessageHelper.insertOutgoing(userItem.userId, textMessage, false);
            } else {
                RongImHelper.saveMessage(MessageType.TEXT, true, userItem.userId, messages[index]);
            }
        }
    }

    /**
     * Shared by the close button and the back key; the back key passes null, and the parameter is
     * never read.
     */
    private void onCloseClicked(View closeView) {
        resetState();
        SayHiUtils.reportCancel();
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the activity
        // state has been saved.
        dismissAllowingStateLoss();
    }

    private void resetState() {
    }

    private void observeState(View btnWrapper) {
        // Each call subscribes afresh through the view model. The retry listener below calls this
        // method again with the clicked wrapper as the argument, so tapping after an error
        // reloads.
        viewModel.observeDialogState(getViewLifecycleOwner(), result -> {
            int textResId;
            // A successful load fills the grid and arms sending, an error shows a toast and arms
            // retry, and loading disables clicks. Any other state returns before the button text
            // changes.
            if (ResourceUtils.isSuccess(result)) {
                UserListResponse listResponse = result.getData();
                setItems(listResponse.users);
                btnWrapper.setClickable(true);
                btnWrapper.setOnClickListener(this::onSendClicked);
                textResId = R.string.new_user_recommend_dialog_btn;
            } else if (ResourceUtils.isError(result)) {
                Toast.makeText(getActivity(), R.string.click_to_refresh, Toast.LENGTH_SHORT).show();
                btnWrapper.setClickable(true);
                btnWrapper.setOnClickListener(this::observeState);
                textResId = R.string.meet_network_error_retry_btn;
            } else if (ResourceUtils.isLoading(result)) {
                btnWrapper.setClickable(false);
                textResId = R.string.loading;
            } else {
                return;
            }
            button.setText(textResId);
        });
    }

    private void onSendClicked(View sendView) {
        // Greetings go to the current items, which the send listener only sees after a successful
        // load has set them.
        sendHelloMessages(sendView.getContext());
        Toast.makeText(getActivity(), "Nice to meet you!", Toast.LENGTH_SHORT).show();
        SayHiUtils.reportClick();
        dismissAllowingStateLoss();

    }

    private void initViews(View contentView) {
        // The title id comes from the IM library's resources rather than the app's own R.
        titleView = contentView.findViewById(io.rong.imlib.R.id.title);
        descView = contentView.findViewById(R.id.desc);
        SayHiUtils.applyTextColors(titleView, descView);
        View background = contentView.findViewById(R.id.fullscreenBg);
        buttonWrapper = contentView.findViewById(R.id.btn_wrapper);
        button = contentView.findViewById(R.id.btn);
        wrapperAnimator = PulseAnimation.startPulseAnimation(buttonWrapper);
        wrapperAnimator.start();
        buttonAnimator = PulseAnimation.startPulseAnimation(button);
        buttonAnimator.start();
        button.setSelected(true);

        // Both close buttons are looked up lazily through suppliers; the one SayHiUtils returns is
        // wired to close and made visible.
        View closeView = SayHiUtils.chooseCloseButton(
                () -> contentView.findViewById(R.id.close),
                () -> contentView.findViewById(R.id.bottom_close)
        );

        closeView.setOnClickListener(this::onCloseClicked);
        closeView.setVisibility(View.VISIBLE);

        recyclerView = contentView.findViewById(R.id.grid);
        GridLayoutManager layoutManager = new GridLayoutManager(contentView.getContext(), SayHiUtils.getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new SayHiAdapter());
        // Item spacing is about 1.1% of the screen width; for example, 1080 px gives 11.99,
        // truncated to 11.
        int space = (int) (ScreenUtils.getScreenWidth(getContext()) * .01111);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, RecyclerView.State state) {

                // Offsets are computed for each adapter position using the shared spacing.
                SayHiUtils.setItemOffsets(outRect, parent.getChildAdapterPosition(view), space);
            }
        });

        SayHiUtils.wrapBackground(getContext(), background, contentView.findViewById(R.id.cardBg));
        SayHiUtils.applyCardStyle(buttonWrapper, button);

        // Observing starts last, after the adapter exists, because a success result calls
        // setItems, which notifies it.
        observeState(buttonWrapper);
    }

    private void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    private void setShowListener(ShowListener listener) {
        showListener = listener;
    }

    private void setItems(List<UserListResponse.UserItem> items) {
        // The list is used as given rather than copied, and the whole grid is rebound.
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    /**
     * Showing is refused for a missing or finishing activity and once its state is saved, because
     * a commit-based show would throw there.
     */
    private static boolean canShow(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        return !fm.isStateSaved();
    }

    /**
     * 显示对话框
     *
     * @param activity        活动
     * @param fragmentManager 片段管理器
     * @param dismissListener onDismiss时回调
     * @param showListener    onShow时回调
     */
    private static void showDialog(
            FragmentActivity activity,
            @Nullable FragmentManager fragmentManager,
            @Nullable DismissListener dismissListener,
            @Nullable ShowListener showListener) {
        SayHiDialogFragment fragment = new SayHiDialogFragment();
        if (dismissListener != null) {
            fragment.setDismissListener(dismissListener);
        }
        if (showListener != null) {
            fragment.setShowListener(showListener);
        }
        fragment.show(fragmentManager, SayHiDialogFragment.class.getName());
    }

    /**
     * Returns whether the dialog was shown; this path supplies no listeners, so both stay null.
     */
    public static boolean tryShow(FragmentActivity activity) {

        if (canShow(activity)) {
            showDialog(activity, activity.getSupportFragmentManager(), null, null);
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(SayHiViewModel.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The feature must be requested before the dialog's content view is set, which the
        // fragment library does before onActivityCreated; afterwards it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Back is consumed and handled as a close, so it reports a cancel just like the close
        // button instead of taking the default cancel path.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onCloseClicked(null);
                return true;
            }
            return false;
        });

        // The show is reported each time the dialog window appears, before the optional listener
        // runs.
        dialog.setOnShowListener(shownDialog -> {
            SayHiUtils.reportShow();
            if (showListener != null) {
                showListener.onShow(shownDialog);
            }
        });

        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Window setup happens only when both the dialog and its window exist; with no dialog,
        // only the superclass runs.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                super.onActivityCreated(savedInstanceState);
                SayHiUtils.setupWindow(getContext(), window);
            }
        } else {
            super.onActivityCreated(savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.meet_dialog_new_user_recommend_baby, container, false);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onDestroy() {
        dismissListener = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops the endless pulses from running on views that have been torn down.
        wrapperAnimator.cancel();
        buttonAnimator.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

        // Each user id is parsed as a long for markShown, so a non-numeric id throws
        // NumberFormatException during dismissal.
        for (int i = 0; i < items.size(); i++) {
            UserListResponse.UserItem userItem = items.get(i);
            SeduceManager.controller.markShown(Long.parseLong(userItem.userId));
        }

        // Cleared after the call, so a second dismissal does not notify again.
        dismissListener = null;
        super.onDismiss(dialog);
    }

    /**
     * An inner class, so it reads the fragment's current items field directly; setItems only needs
     * to notify it.
     */
    private class SayHiAdapter extends RecyclerView.Adapter<SayHiAdapter.SayHiViewHolder> {
        private final ProfileImageLoader imageLoader;

        public SayHiAdapter() {
            // Tiles are 24.58% of the screen width at a 177:243 aspect ratio; for example, 1080 px
            // gives a width of 265 and a height of 265*243/177 = 363 after integer division.
            int width = (int) (ScreenUtils.getScreenWidth(getContext()) * .2458);
            int height = width * 243 / 177;
            imageLoader = new ProfileImageLoader(width, height);
        }

        @Override
        public int getItemCount() {

            return items.size();
        }

        @Override
        public void onBindViewHolder(SayHiViewHolder viewHolder, int position) {
            UserListResponse.UserItem item = items.get(position);
            // The shared loader reuses one request builder across rows and only swaps in the new
            // source.
            imageLoader.loadImage(viewHolder.avatar, item.getFirstAvatar());
            viewHolder.nameView.setText(item.nickName);
        }

        @NonNull
        @Override
        public SayHiViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_new_user_recommend_baby_item, viewGroup, false);

            SayHiUtils.applySize(itemView.getLayoutParams());
            SimpleDraweeView avatar = itemView.findViewById(R.id.baby_profile);
            SayHiUtils.applyRounding(avatar);
            return new SayHiViewHolder(itemView);
        }

        private class SayHiViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView avatar;
            TextView nameView;

            public SayHiViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.baby_profile);
                nameView = itemView.findViewById(R.id.name);
            }
        }
    }
}
