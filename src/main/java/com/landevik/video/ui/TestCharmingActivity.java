/*
 * Debug screen whose buttons open payment, upload, login and VIP flows directly.
 * bindClickListeners routes eight buttons to onClick, which handles only some of them. The no-coin
 * button opens a RechargeDialog whose pay callback forwards each event to PurchaseHelper, and the
 * S3 button uploads the launcher icon. The VIP button opens login and a SubVipDialog, and the
 * baby-accept button posts an empty delayed task. showNewUserBenefitDialog takes a View, matching
 * the signature of a layout onClick handler.
 */
package com.landevik.video.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.landevik.video.cache.PrefStore;
import com.landevik.video.network.s3.BitmapUploader;
import com.landevik.video.payment.promotion.repurchase.OldUserRepurchaseDialog;
import com.landevik.video.ui.login.LoginCharmingActivity;
import com.landevik.video.ui.my.PayTypeDialog;
import com.landevik.video.ui.my.PurchaseHelper;
import com.landevik.video.ui.videochat.RechargeDialog;
import com.video.charming.R;

public class TestCharmingActivity extends AppCompatActivity implements View.OnClickListener {
    private void bindClickListeners() {
        findViewById(R.id.btn_test_called).setOnClickListener(this);
        findViewById(R.id.btn_test_calling).setOnClickListener(this);
        findViewById(R.id.btn_test_s3).setOnClickListener(this);
        findViewById(R.id.btn_test_nocoin_dialog).setOnClickListener(this);
        findViewById(R.id.btn_baby_accept).setOnClickListener(this);
        findViewById(R.id.btn_can_receive_notify).setOnClickListener(this);
        findViewById(R.id.btn_test_vip_dialog).setOnClickListener(this);
        findViewById(R.id.btn_test_crash).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A switch on R.id values needs them to be compile-time constants, as they are in an
        // application module.
        switch (view.getId()) {
            case R.id.btn_test_nocoin_dialog:
                // Inside this anonymous class, this is the PayCallback, not the activity, and that
                // object is what each PurchaseHelper call receives.
                new RechargeDialog(this,
                        new PayTypeDialog.PayCallback() {
                            @Override
                            public void onPayClicked() {
                                PurchaseHelper.onPayClicked(this);
                            }

                            @Override
                            public void onPayMethodsShown() {
                                PurchaseHelper.onPayMethodsShown(this);
                            }

                            @Override
                            public void onPaytmSelected() {
                                PurchaseHelper.onPaytmSelected(this);
                            }

                            @Override
                            public void onGooglePaySelected() {
                                PurchaseHelper.onGooglePaySelected(this);
                            }

                            @Override
                            public void onFailed(int errorCode) {
                                PurchaseHelper.onFailed(this, errorCode);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        },
                        "test",
                        "")
                        .show();
                break;
            case R.id.btn_test_s3:
                // Decodes the launcher icon into a bitmap to serve as upload content, and passes
                // "/avatar/" to BitmapUploader as its second argument.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                // The upload is started right away, with no result handling on this screen.
                new BitmapUploader(bitmap, "/avatar/").start();
                break;
            case R.id.btn_test_vip_dialog:
                LoginCharmingActivity.launch(this);
                // The Dialog::dismiss method reference closes whichever Dialog SubVipDialog passes
                // to its callback.
                new SubVipDialog(this, Dialog::dismiss).show();
                break;
            case R.id.btn_reset_videocount:
                // Replaces the stored value under k_match_video_count_perday with an empty string.
                PrefStore.putStringPref("k_match_video_count_perday", "");
                break;
            case R.id.btn_baby_accept:
                // new Handler() binds to the calling thread's Looper, the main thread inside
                // onClick; the posted Runnable does nothing when it runs 2000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 2000);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        bindClickListeners();
    }

    public void showNewUserBenefitDialog(View view) {
        // Passes null and an empty string as the second and third arguments.
        OldUserRepurchaseDialog.showIfEligible(this, null, "");
    }
}
