/*
 * Keeps a process-wide list of entries fetched from LikeMeApi and a remaining count derived from
 * it, and announces changes through BusRegistry. refresh uses stored preference flags and the
 * current VIP state to decide whether to fetch. On a non-empty reply it numbers the entries and
 * recomputes the remaining count. The first load always fetches when the gate flag holds; later
 * loads fetch only when the stored flag disagrees with UserSession.isVip().
 */
package com.landevik.video.network;

import com.landevik.video.cache.PrefStore;
import com.landevik.video.im.image.BusRegistry;
import com.landevik.video.network.response.CountHolder;
import com.landevik.video.network.user.LikeMeApi;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SlotPoolManager {
    private static final SlotPoolManager INSTANCE = new SlotPoolManager();

    private final Random random;
    private List<CountHolder> entries;
    private int remaining;
    private boolean firstLoad = true;
    private final ArrayList<Integer> idPool;

    private SlotPoolManager() {
        this.remaining = 0;
        this.random = new Random();
        this.idPool = new ArrayList();
    }

    public static SlotPoolManager getInstance() {
        return INSTANCE;
    }

    private void resetIdPool() {
        this.idPool.clear();
        for (int i = 0; i < 20; i++) {
            this.idPool.add(i);
        }
    }

    public int getRemaining() {
        // Negative values are clamped to zero and the clamp is stored; for example, 5 entries with
        // a stored count of 7 leave -2, which reads back as 0.
        if (this.remaining < 0) {
            this.remaining = 0;
        }
        return this.remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
        BusRegistry.post(2);
    }

    public void refresh() {
        boolean lastFlag = false;
        boolean storedFlag = PrefStore.getBooleanPref("ca_k_l_q_l_s", false);
        if (PrefStore.getBooleanPref("ca_k_c_b_l", false) || UserSession.isLegacyVersion()) {
            lastFlag = true;
        }
        boolean currentFlag = UserSession.isVip();
        // On a change from stored true to current false, the flag is lowered and the time is saved
        // at once, before any fetch; storedFlag keeps the old value, so the check below still sees
        // a change and reloads.
        if (storedFlag && !currentFlag) {
            PrefStore.putBooleanPref("ca_k_l_q_l_s", currentFlag);
            PrefStore.putLongPref("ca_k_bo_m_t_n", System.currentTimeMillis());
        }
        if (lastFlag) {
            if (!this.firstLoad) {
                // after the first load, only reload when the stored flag differs from the current one
                if (storedFlag && currentFlag) {
                    return;
                }
                if (!storedFlag && !currentFlag) {
                    return;
                }
            }
            BaseActivity.enqueue(ApiClient.createService(LikeMeApi.class).fetchLikeMeList(), new SimpleCallback<List<CountHolder>>() {
                @Override
                public void onSuccess(List<CountHolder> response) {
                    // Runs before the empty check, so even an empty or null list marks the first
                    // load as done; an error leaves firstLoad true, so the next refresh fetches
                    // again.
                    PrefStore.putBooleanPref("ca_k_l_q_l_s", UserSession.isVip());
                    SlotPoolManager.this.firstLoad = false;
                    if (response != null && response.size() > 0) {
                        int i;
                        if (!UserSession.isVip()) {
                            SlotPoolManager.this.resetIdPool();
                            for (CountHolder holder : response) {
                                if (SlotPoolManager.this.idPool.size() <= 0) {
                                    i = SlotPoolManager.this.random.nextInt(20);
                                } else {
                                    int index = SlotPoolManager.this.random.nextInt(SlotPoolManager.this.idPool.size());
                                    // An int argument selects ArrayList.remove(int), which removes
                                    // by position and returns the value, so each drawn number from
                                    // 0 to 19 leaves the pool; past twenty entries the pool is
                                    // empty and numbers may repeat.
                                    i = SlotPoolManager.this.idPool.remove(index);
                                }
                                holder.count = i;
                            }
                        }
                        SlotPoolManager.this.entries = response;
                        SlotPoolManager.this.setRemaining(response.size() - PrefStore.getIntPref("ca_k_l_m_c", 0));
                        BusRegistry.post(9);
                    }
                }

                @Override
                public void onError(Throwable ex) {
                }
            });
        }
    }
}
