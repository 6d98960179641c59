package com.landevik.video.im;

import com.landevik.video.cache.PrefStore;
import com.landevik.video.network.SimpleObserver;
import com.landevik.video.network.response.BabyInfo;
import com.landevik.video.network.response.GenericResponse;

public final class SeduceRoundCallback extends SimpleObserver<GenericResponse<BabyInfo>> {
    final int msgCount;
    final boolean paid;
    final int delay;

    SeduceRoundCallback(int msgCount, boolean paid, int delay) {
        this.msgCount = msgCount;
        this.paid = paid;
        this.delay = delay;
    }

    @Override
    public void onSuccess(GenericResponse<BabyInfo> crsp) {
        super.onSuccess(crsp);
        if (crsp.isSuccess()) {
            BabyInfo seduceMsg = crsp.result;
            if (seduceMsg != null) {
                SeduceManager.controller.setSentCount(SeduceManager.controller.getSentCount() + 1);
                SeduceManager.controller.dispatchSeduceMessages(seduceMsg);
                PrefStore.putIntPref("seduce_msg_count", this.msgCount + 1);
                PrefStore.putLongPref("lst_msg_time", System.currentTimeMillis());
                SeduceManager.controller.getWorkHandler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        SeduceManager.controller.fetchSeduceMessages(paid);
                    }
                }, ((long) this.delay) * 60000);
                return;
            }
        }
        onFailure(new Throwable("server data response is not succes "));
    }

    @Override
    public void onFailure(Throwable e) {
        super.onFailure(e);
        SeduceManager.controller.setSentCount(SeduceManager.controller.getSentCount() + 1);
        SeduceManager.controller.getWorkHandler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                SeduceManager.controller.fetchSeduceMessages(paid);
            }
        }, ((long) this.delay) * 60000);
    }
}
