/*
 * A bottom-anchored dialog that pages through gifts, shows the balance and sends the selected gift
 * to the server. The Send button sets the combo count to 1, starts the combo countdown and sends
 * once. Each tap on the combo view restarts the countdown and sends again as a combo. Responses
 * are handled on the main thread and reported to GiftBoxCallback with a sequence number for the
 * combo, and when the countdown runs out onComboFinished zeroes the count and shows Send again.
 * Pages read their gifts and the selection from GiftBoxData, which this fragment also hooks so it
 * can rebuild pages when the first list arrives.
 */
package com.landevik.video.ui.gift;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.SimpleObserver;
import com.landevik.video.network.api.GiftApi;
import com.landevik.video.network.response.BalanceInfo;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.GiftListResponse;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.BalanceManager;
import com.landevik.video.utils.LogUtils;
import com.video.charming.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

public class GiftBoxDialogFragment extends DialogFragment
        implements DialogInterface.OnShowListener, View.OnClickListener,
        ComboGiftView.ComboFinishListener {
    private ViewPager viewPager;
    private IndicatorLayout indicator;
    private TextView balanceView;
    private TextView sendButton;
    private ComboGiftView comboView;

    /**
     * Read from the arguments or the saved state, but onCreateView then replaces it with the
     * UserSession balance before showing it.
     */
    private Long balance;
    private long userId;
    /**
     * Number of sends in the current combo: 1 after Send, raised by each successful combo
     * response, and 0 again once the countdown finishes or resetState runs.
     */
    private int sendCount;
    private boolean canShowTimeTag;

    private GiftPagerAdapter pagerAdapter;
    private View rootView;
    /**
     * The most recent request copy, which is reported to onSendFailed when a response is
     * unsuccessful.
     */
    private GiftListResponse.GiftItem lastSentGift;

    private GiftBoxDialogListener dialogListener;
    private GiftBoxCallback callback;

    public static GiftBoxDialogFragment newInstance(long userid,
                                                    boolean canShowTimeTag,
                                                    long balance) {
        GiftBoxDialogFragment fragment = new GiftBoxDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("key_balance", balance);
        bundle.putLong("USERID_EXTRA", userid);
        bundle.putBoolean("IS_CAN_SHOW_TIME_TAG_EXTRA", canShowTimeTag);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void sendSelectedGift(boolean hasCombo) {
        GiftListResponse.GiftItem goodsBean = GiftBoxData
                .getSelectedGoods();
        if (goodsBean == null) {
            return;
        }

        // Works on a copy, so the locked flag and the sequence number later written into position
        // do not change the gift held by GiftBoxData.
        GiftListResponse.GiftItem requestBean = goodsBean.clone();
        if (requestBean == null) {
            LogUtils.log("GiftBox", "GoodsItemBean close exception");
            return;
        }

        // locked marks a combo send, and the response handler uses it to pick the sequence number.
        requestBean.locked = hasCombo;
        sendGiftRequest(requestBean);
    }

    private void sendGiftRequest(GiftListResponse.GiftItem itemBean) {
        lastSentGift = itemBean;
        LogUtils.log("GiftBox", "request send gift sendcount :");
        GiftApi api = ApiClient.createService(GiftApi.class);
        api.sendGift(itemBean.code, String.valueOf(userId), "VIDEO")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<GenericResponse<BalanceInfo>>() {
                    @Override
                    public void onNext(GenericResponse<BalanceInfo> balanceGenericResponse) {
                        super.onNext(balanceGenericResponse);
                        BalanceInfo result;
                        if (balanceGenericResponse.isSuccess()
                                && balanceGenericResponse.result != null) {
                            result = balanceGenericResponse.result;
                            if (callback != null) {
                                // A plain Send reports 1, while combo sends pre-increment the
                                // count: after Send (count 1), two successful combo taps report 2
                                // and then 3.
                                itemBean.position = (itemBean.locked) ?
                                        ++sendCount : 1;
                                LogUtils.log("GiftBox", "response send gift success sendcount :" + itemBean.position);
                                // The server balance is written to UserSession, then passed to the
                                // callback, then pushed to BalanceManager, all only when a
                                // callback is set.
                                UserSession.setBalance(result.balance);
                                callback.onSendSuccess(itemBean, result.balance);
                                BalanceManager.getSharedInstance().updateBalance(result.balance);
                            }
                        } else {
                            if (callback != null) {
                                callback.onSendFailed(lastSentGift);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Skips the toast and the view updates once the fragment is no longer
                        // added.
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(MeetCharmingApp.getAppContext(), R.string.no_internet,
                                Toast.LENGTH_SHORT)
                                .show();
                        // A failed request ends the combo and shows Send again. interruptCombo
                        // cancels the timer, so onComboFinished does not run here.
                        comboView.interruptCombo();
                        sendButton.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void setupViews() {
        // Counts pages at eight gifts per page, the same page size GiftPagerAdapter and
        // GiftPageFragment use by default.
        int pageCount = GiftBoxData
                .getPageCount(8);
        indicator.setItemCount(pageCount);
        indicator.selectItem(0);
        // Each call creates a new adapter with an empty fragment cache, including the second call
        // made when the first list arrives.
        pagerAdapter = new GiftPagerAdapter(getChildFragmentManager(), this.canShowTimeTag);
        viewPager.setAdapter(pagerAdapter);
        indicator.bindViewPager(viewPager);

        comboView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        balanceView.setOnClickListener(this);
        comboView.setCallback(this);
    }

    private void setupDialog() {
        Dialog dialog = getDialog();
        dialog.setOnShowListener(this);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            View decorView = window.getDecorView();
            // Zero decor padding together with full width lets the panel span the screen edge to
            // edge at the bottom.
            decorView.setPadding(0, 0, 0, 0);
            // 面板在底部
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.alpha = 1F;

            window.setAttributes(lp);
        }
    }

    private void showCombo() {
        comboView.start();
        // Send stays hidden while the countdown is on screen, so the combo view is the only way to
        // send again until it finishes.
        sendButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onComboFinished() {
        // Reached only when the countdown runs out, so the next Send starts a new combo.
        sendCount = 0;
        sendButton.setVisibility(View.VISIBLE);
    }

    public void setBalance(long count) {
        // balanceView is null before onCreateView, so earlier calls are dropped.
        if (balanceView != null) {
            balanceView.setText(String.valueOf(count));
        }
    }

    public void selectGoods(GiftListResponse.GiftItem itemBean) {
        GiftBoxData.setSelectedGoods(itemBean);
    }

    public void setDialogListener(GiftBoxDialogListener listener) {
        this.dialogListener = listener;
    }

    public void setGiftCallback(GiftBoxCallback callback) {
        this.callback = callback;
    }

    public void refreshPages() {
        if (!isAdded()) {
            return;
        }
        // Only page fragments the pager adapter has already created get refreshed; pages created
        // later read the current data when they are built.
        HashMap<String, GiftPageFragment> map = pagerAdapter
                .getFragmentCache();
        for (Map.Entry<String, GiftPageFragment> entry : map.entrySet()) {
            GiftPageFragment fragment = entry.getValue();
            fragment.refreshItems();
        }
    }

    public void resetState() {
        if (!isAdded()) {
            return;
        }
        // Called when a different gift is picked: it re-enables Send, ends any running combo and
        // clears the count.
        sendButton.setEnabled(true);
        sendButton.setVisibility(View.VISIBLE);
        comboView.interruptCombo();
        sendCount = 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
        // A box opened before the gifts came gets its pages when they arrive.
        GiftBoxData.setOnFirstList(() -> {
            if (isAdded()) {
                setupViews();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.dialog_gift_box_combo_view:
                // Restarting before sending makes the three-second window count from this tap.
                comboView.triggerCombo();
                sendSelectedGift(true);
                break;

            case R.id.fragment_gift_box_balance:
                if (callback != null) {
                    callback.onBalanceClicked();
                }
                break;

            case R.id.fragment_gift_box_send:
                // The count starts at 1 before the request, so later combo responses continue from
                // it.
                sendCount = 1;
                showCombo();
                sendSelectedGift(false);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            balance = bundle.getLong("key_balance", 0L);
            userId = bundle.getLong("USERID_EXTRA");
            canShowTimeTag = bundle.getBoolean("IS_CAN_SHOW_TIME_TAG_EXTRA");
        }
        setStyle(STYLE_NO_TITLE,
                R.style.GiftBoxWindowStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            balance = savedInstanceState.getLong("key_balance");
            userId = savedInstanceState.getLong("key_host_id");
            canShowTimeTag = savedInstanceState.getBoolean("key_can_show_time_tag");
        }
        rootView = inflater.inflate(R.layout.dialog_gift_box, container, false);

        viewPager = rootView.findViewById(R.id.fragment_gift_box_view_pager);
        indicator = rootView
                .findViewById(R.id.fragment_gift_box_indicator);
        balanceView = rootView.findViewById(R.id.fragment_gift_box_balance);
        sendButton = rootView.findViewById(R.id.fragment_gift_box_send);
        comboView = rootView
                .findViewById(R.id.dialog_gift_box_combo_view);
        // Send starts enabled or disabled according to GiftBoxData, and resetState enables it
        // again.
        boolean enabled = GiftBoxData.isSendEnabled();
        sendButton.setEnabled(enabled);

        setupDialog();
        balance = UserSession.getBalance();
        setBalance(balance);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels the combo timer so it cannot fire and touch views after dismissal. Clearing the
        // first-list hook stops GiftBoxData from calling setupViews on a dismissed box.
        comboView.interruptCombo();
        GiftBoxData.setOnFirstList(null);
        if (dialogListener != null) {
            dialogListener.onDismiss();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys differ from the argument keys; onCreateView reads them back from here.
        outState.putLong("key_balance", balance);
        outState.putLong("key_host_id", userId);
        outState.putBoolean("key_can_show_time_tag", canShowTimeTag);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (dialogListener != null) {
            dialogListener.onDialogShow();
        }
    }

    public interface GiftBoxDialogListener {
        void onDialogShow();
        void onDismiss();
    }

    public interface GiftBoxCallback {
        void onSendSuccess(GiftListResponse.GiftItem goodsItemBean,
                           long balance);

        void onSendFailed(GiftListResponse.GiftItem giftItem);

        void onBalanceClicked();
    }
}
