package com.landevik.video.im;

import com.landevik.video.network.SimpleObserver;
import com.landevik.video.network.response.BabyInfo;
import com.landevik.video.network.response.GenericResponse;

public final class SeduceFetchCallback extends SimpleObserver<GenericResponse<BabyInfo>> {
    SeduceFetchCallback() {
    }

    @Override
    public void onSuccess(GenericResponse<BabyInfo> crsp) {
        super.onSuccess(crsp);
        if (crsp.isSuccess()) {
            BabyInfo seduceMsg = crsp.result;
            if (seduceMsg != null) {
                SeduceManager.controller.dispatchSeduceMessages(seduceMsg);
                return;
            }
        }
        onFailure(new Throwable("server data response is not succes "));
    }

    @Override
    public void onFailure(Throwable e) {
        super.onFailure(e);
    }
}
