/*
 * Keeps the feed list of users loaded from the feed API and reports each load through loadResult,
 * true on success and false on failure. A page is requested by loadBabies, either directly or
 * through handlePageSelected and checkLoadMore once the selected index nears the end of the list.
 * A successful page replaces the list when refresh is set and is appended otherwise. Before it is
 * added, a non-VIP user gets a day-scoped set of up to six randomly picked user ids saved in
 * preferences as a comma-joined string.
 */
package com.landevik.video.ui.fedbaby;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.landevik.video.cache.PrefStore;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.SimpleObserver;
import com.landevik.video.network.api.BabyApi;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.ParcelableUser;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.utils.MeetUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;

public final class BabyListViewModel extends ViewModel {
    private final Random random = Random.Default;
    /**
     * This list is the one getBabies returns, so callers see every clear and append made here.
     */
    private final ArrayList<ParcelableUser> babies;
    /**
     * Set to true after a page is added and to false when the request fails or the server gives no
     * usable result.
     */
    private MutableLiveData<Boolean> loadResult;
    private int currentPosition;

    public BabyListViewModel() {
        this.babies = new ArrayList<>();
        this.loadResult = new MutableLiveData<>();
    }

    /**
     * VIP users are skipped entirely. Ids are picked only until six are stored, and the stored set
     * is empty again on the first call of a new day.
     */
    private final void updateBoostBabies(List<ParcelableUser> list) {
        if (UserSession.isVip()) {
            return;
        }
        long boostTime = PrefStore.getLongPref("ca_feed_boost_time", 0L);
        // A stored time of zero or from another day starts a new day: it saves the current time
        // and clears the stored ids.
        if (boostTime == 0L || !MeetUtil.INSTANCE.isSameDay(boostTime)) {
            PrefStore.putLongPref("ca_feed_boost_time", System.currentTimeMillis());
            PrefStore.putStringPref("ca_feed_boost_babys", "");
        }

        CharSequence str = PrefStore.getStringPref("ca_feed_boost_babys", "");
        Intrinsics.checkNotNullExpressionValue(str, "str");
        Set set;
        // An empty stored string gets a fresh set, because splitting an empty string would give
        // one empty entry.
        if (str.length() == 0) {
            set = new LinkedHashSet();
        } else {
            set = kotlin.collections.CollectionsKt.toMutableSet(kotlin.text.StringsKt.split(str, new String[]{","}, false, 0));
        }

        // Ids already stored are skipped and each new one is kept with a chance of 60 in 100,
        // since nextInt(100) gives 0 to 99. With four stored ids and five new users, a pass that
        // keeps the first and third reaches six and stops there.
        if (set.size() < 6) {
            Iterator<ParcelableUser> iterator = list.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                ParcelableUser parcelableUser = iterator.next();
                if (set.contains(String.valueOf(parcelableUser.getUserId()))) {
                    continue;
                }
                if (random.nextInt(100) < 60) {
                    set.add(String.valueOf(parcelableUser.getUserId()));
                }
                if (set.size() >= 6) {
                    break;
                }
            }
            // The set is written back whenever it held fewer than six ids on entry, even if
            // nothing was added.
            PrefStore.putStringPref("ca_feed_boost_babys", TextUtils.join(",", set));
        }
    }

    /**
     * An index outside the list gives -1 instead of throwing.
     */
    public final long getBabyId(int i) {
        if (i < 0 || i >= this.babies.size()) {
            return -1L;
        }
        return this.babies.get(i).getUserId();
    }

    /**
     * With refresh set, the old list stays in place until a successful response arrives and is
     * cleared only then. Each call starts a new request.
     */
    public final void loadBabies(boolean refresh) {
        BabyApi api = ApiClient.createService(BabyApi.class);
        Intrinsics.checkNotNullExpressionValue(api, "RequestClient.getApi(BabyApi::class.java)");
        api.getUserFeed()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver() {
            public void onNext(GenericResponse<List<ParcelableUser>> response) {
                Intrinsics.checkNotNullParameter(response, "t");
                super.onNext(response);
                if (response.isSuccess()) {
                    List<ParcelableUser> result = response.result;
                    if (result != null) {
                        if (refresh) {
                            BabyListViewModel.this.getBabies().clear();
                        }
                        // Boost ids are taken from the new page before it joins the list.
                        BabyListViewModel.this.updateBoostBabies(result);
                        BabyListViewModel.this.getBabies().addAll(result);
                        BabyListViewModel.this.getLoadResult().setValue(true);
                        return;
                    }
                }
                // A failed response or a missing result takes the error path, so loadResult
                // becomes false.
                onError(new Throwable("server response error"));
            }

            @Override
            public void onError(Throwable throwable) {
                Intrinsics.checkNotNullParameter(throwable, "e");
                super.onError(throwable);
                BabyListViewModel.this.getLoadResult().setValue(false);
            }

            // Bridges the untyped callback to the typed one, so any other value type would fail
            // the cast.
            @Override
            public void onNext(Object o) {
                onNext((GenericResponse<List<ParcelableUser>>) o);
            }
        });
    }

    public final void handlePageSelected(int i) {
        checkLoadMore(i);
    }

    /**
     * The page the feed shows now.
     */
    public final void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public final ArrayList<ParcelableUser> getBabies() {
        return this.babies;
    }

    /**
     * Loads the next page when the index is one of the last two. With ten users, index 8 or 9
     * triggers it; with an empty list, any index from -2 up triggers it.
     */
    public final void checkLoadMore(int i) {
        if (i >= this.babies.size() - 2) {
            loadBabies(false);
        }
    }

    public final MutableLiveData<Boolean> getLoadResult() {
        return this.loadResult;
    }
}
