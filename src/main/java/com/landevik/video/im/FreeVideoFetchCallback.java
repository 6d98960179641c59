package com.landevik.video.im;

import com.landevik.video.cache.PrefStore;
import com.landevik.video.network.SimpleObserver;
import com.landevik.video.network.response.FreeVideoInfo;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.utils.webcontext.ThreadUtils;
import com.google.gson.Gson;

import java.util.List;

public final class FreeVideoFetchCallback extends SimpleObserver<GenericResponse<List<FreeVideoInfo>>> {
    FreeVideoFetchCallback() {
    }

    @Override
    public void onSuccess(GenericResponse<List<FreeVideoInfo>> crsp) {
        super.onSuccess(crsp);
        SeduceManager.setRequesting(false);
        if (crsp.isSuccess()) {
            List<FreeVideoInfo> list = crsp.result;
            if (list != null) {
                if (!list.isEmpty()) {
                    PrefStore.putStringPref("ca_k_free_video_" + UserSession.getUserId(), new Gson().toJson(list));
                }
                for (FreeVideoInfo freeVideoInfo : list) {
                    ThreadUtils.postWorkDelayed(new FreeVideoScheduleTask(freeVideoInfo), (long) (Integer.parseInt(freeVideoInfo.interval) * 1000));
                }
                return;
            }
        }
        onFailure(new Throwable("triggerFreeVideo， server data response is not succes "));
    }

    @Override
    public void onFailure(Throwable e) {
        super.onFailure(e);
        SeduceManager.setRequesting(false);
    }
}
