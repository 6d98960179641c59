/*
 * Holds the membership status in one MediatorLiveData, fills it from the paid-list endpoint and
 * keeps a per-user JSON copy in preferences. observeStatus returns the live data and starts a
 * server fetch when the held value is missing, an error or marked fromCache, unless the user id is
 * empty. updateStatus both publishes and persists a status, while a server fetch only publishes
 * it, so the preference copy changes only through updateStatus.
 */
package com.landevik.video.membership;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.landevik.video.cache.PrefStore;
import com.landevik.video.membership.model.MembershipStatus;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.Resource;
import com.landevik.video.network.SimpleObserver;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.utils.webcontext.ThreadUtils;
import com.google.gson.Gson;

public class MembershipRepository {

    private MediatorLiveData<Resource<MembershipStatus>> statusData = new MediatorLiveData<>();

    MembershipRepository() {
    }

    private void persist(MembershipStatus status) {
        // The preference key is the fixed prefix plus the current user id, so each user has a
        // separate saved copy; loadCachedStatus builds the same key to read it back.
        final String key = "ca_kubslc" + UserSession.getUserId();
        PrefStore.putStringPref(key, new Gson().toJson(status));
    }


    /**
     * A success from the server (fromCache false) makes this false, so repeated observeStatus
     * calls after a good fetch do not request again.
     */
    private boolean needsRefresh() {
        return statusData == null
                || statusData.getValue() == null
                || statusData.getValue().getStatus() == Resource.Status.ERROR
                || (statusData.getValue().getStatus() == Resource.Status.SUCCESS && statusData.getValue().getData().fromCache);
    }

    /**
     * With no saved entry the default "{}" parses to a status whose newUser, dismissed and vip are
     * all false. fromCache is set on every result, so needsRefresh treats a cached status as
     * stale.
     */
    public MembershipStatus  loadCachedStatus() {
        final String key = "ca_kubslc" + UserSession.getUserId();
        String preference = PrefStore.getStringPref(key, "{}");
        MembershipStatus status = new Gson().fromJson(preference, MembershipStatus.class);
        status.fromCache = true;
        return status;
    }

    /**
     * setValue must be called on the main thread; the same status is then written to preferences
     * for loadCachedStatus.
     */
    public void updateStatus(MembershipStatus status) {
        statusData.setValue(Resource.success(status));
        persist(status);
    }

    /**
     * With an empty user id no fetch starts and the current value, possibly null, is returned.
     * Otherwise a stale value triggers fetchFromServer and the same live data is returned at once,
     * to be updated when the request completes.
     */
    public LiveData<Resource<MembershipStatus>> observeStatus() {
        if (needsRefresh()) {
            if (TextUtils.isEmpty(UserSession.getUserId())) {
                return statusData;
            } else {
                fetchFromServer();
            }
        }
        return statusData;
    }

    public void fetchFromServer() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UserApi api = ApiClient.createService(UserApi.class);
                api.fetchPaidList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<GenericResponse<MembershipStatus>>() {
                    @Override
                    public void onNext(GenericResponse<MembershipStatus> response) {
                        // Only a non-null, successful response with a non-null result counts;
                        // anything else is routed to onError so observers get an ERROR resource
                        // instead.
                        if (null != response
                                && response.isSuccess()
                                && response.result != null) {
                            statusData.setValue(Resource.success(response.result));
                            return;
                        }
                        onError(new Throwable("response is no success ！"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The error resource carries null data; observers that act only on
                        // success, such as MembershipManager.observeMembership, ignore it, and the
                        // next observeStatus call fetches again.
                        statusData.setValue(Resource.error(null, e.getMessage()));
                    }
                });
            }
        };

        // The subscription is made on the main thread, inline when already there and posted
        // otherwise; results are delivered there through observeOn, which setValue requires.
        if (ThreadUtils.isMainThread()) {
            runnable.run();
        } else {
            ThreadUtils.postMain(runnable);
        }
    }

}
