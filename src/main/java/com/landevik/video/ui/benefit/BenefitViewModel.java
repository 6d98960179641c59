/*
 * Supplies the benefit screens with LiveData: the shared product from BenefitManager, a countdown
 * string to the stored deadline, and two flags re-read from preferences whenever they gain an
 * observer. The countdown shares the first-visit and enabled flags. When time runs out it clears
 * the stored state and pushes false to both, which closes the dialog and removes the floating
 * entry. A further flag reports whether it has active observers, which lets FloatTag stop the
 * countdown.
 */
package com.landevik.video.ui.benefit;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.landevik.video.network.response.VipProduct;

public class BenefitViewModel extends ViewModel {
    /**
     * Created lazily in getCountdown, holding references to the two flags below.
     */
    private CountdownLiveData countdown;
    private MutableLiveData<Boolean> dialogFlag = new FlagLiveData();
    private MutableLiveData<Boolean> firstVisitFlag = new SupplierLiveData(BenefitManager::isFirstVisitAd);
    private MutableLiveData<Boolean> benefitEnabledFlag = new SupplierLiveData(BenefitManager::isBenefitEnabled);

    public LiveData<Boolean> getBenefitEnabled() {
        return benefitEnabledFlag;
    }

    public LiveData<String> getCountdown() {
        if (countdown == null) {
            countdown = new CountdownLiveData(firstVisitFlag, benefitEnabledFlag);
        }
        return countdown;
    }

    public LiveData<Boolean> getFirstVisit() {
        return firstVisitFlag;
    }


    /**
     * Each call also triggers BenefitManager.fetchBenefit, which does nothing once a product is
     * held.
     */
    public LiveData<VipProduct> getBenefitData() {
        return BenefitManager.getInstance().getBenefitData();
    }

    /**
     * Cancels only the current timer; a new one starts the next time the countdown becomes active.
     */
    public void stopCountdown() {
        if (countdown != null) {
            countdown.cancelTimer();
        }
    }

    public LiveData<Boolean> getDialogFlag() {
        return dialogFlag;
    }

    private static class CountdownLiveData extends MutableLiveData<String> {
        private CountdownTimer timer;
        private MutableLiveData<Boolean> firstVisitFlag;
        private MutableLiveData<Boolean> benefitEnabledFlag;

        CountdownLiveData(MutableLiveData<Boolean> firstVisit, MutableLiveData<Boolean> benefitEnabled) {
            this.firstVisitFlag = firstVisit;
            this.benefitEnabledFlag = benefitEnabled;
        }

        private String formatTime(long millis, StringBuilder stringBuilder) {
            // Hours are not capped at 24. For example, 3,725,000 ms gives 1 h 2 min 5 s, formatted
            // as "01:02:05", while 100 hours prints as "100".
            int seconds = (int) (millis / 1000) % 60;
            int minutes = (int) ((millis / (1000 * 60)) % 60);
            int hours = (int) ((millis / (1000 * 60 * 60)));

            stringBuilder.setLength(0);
            stringBuilder.append((hours < 10) ? (hours == 0) ? "00" : "0" + hours : hours).append(":")
                    .append((minutes < 10) ? (minutes == 0) ? "00" : "0" + minutes : minutes).append(":")
                    .append((seconds < 10) ? (seconds == 0) ? "00" : "0" + seconds : seconds);

            return stringBuilder.toString();
        }

        private void startTimer() {
            // If the deadline has already passed, this is zero or negative, and start() then calls
            // onFinish at once.
            final long millisUntilFinished = BenefitManager.getInstance().getDeadline() - System.currentTimeMillis();
            // No looper is passed, so ticks every 250 ms run on the timer's own thread, which is
            // why values are sent with postValue.
            timer = new CountdownTimer(millisUntilFinished, 250) {
                // One builder per timer, reused by formatTime on every tick.
                StringBuilder builder = new StringBuilder();

                @Override
                public void onTick(long millisUntilFinished) {
                    String time = formatTime(millisUntilFinished, builder);
                    postValue(time);
                }

                @Override
                public void onFinish() {
                    // Clears the stored benefit and first-visit flags and pushes false to both
                    // flag LiveData, so observers close the dialog and remove the floating entry.
                    postValue("00:00:00");
                    BenefitManager.resetBenefitShown();
                    //通知下 本次时间已经结束
                    BenefitManager.setFirstVisitAd(false);
                    //活动已经结束
                    firstVisitFlag.postValue(false);
                    benefitEnabledFlag.postValue(false);
                }
            };
            timer.start();
        }

        @Override
        protected void onActive() {
            super.onActive();
            // Every onActive() builds a fresh timer from the stored deadline, and onInactive() cancels it.
            startTimer();
        }

        @Override
        protected void onInactive() {
            super.onInactive();
            cancelTimer();
        }

        public void cancelTimer() {
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    private interface ValueSupplier<T> {
        T get();
    }

    private static class SupplierLiveData extends MutableLiveData<Boolean> {
        private final ValueSupplier<Boolean> supplier;

        public SupplierLiveData(ValueSupplier<Boolean> supplier) {
            this.supplier = supplier;
        }

        @Override
        protected void onActive() {
            // Re-read from preferences on each onActive(), so changes made elsewhere appear when observed
            // again.
            setValue(supplier.get());
        }
    }

    /**
     * True while the LiveData has an active observer, and false once it has none.
     */
    private static class FlagLiveData extends MutableLiveData<Boolean> {
        @Override
        protected void onActive() {
            setValue(true);
        }

        @Override
        protected void onInactive() {
            setValue(false);
        }
    }
}
