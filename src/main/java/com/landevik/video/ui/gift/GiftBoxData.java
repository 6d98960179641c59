/*
 * Keeps the gift box's state in static fields shared by all its pages: the list in use, a newer
 * list waiting, a loading flag, the picked gift and a listener for the first list. prepare() and
 * the Retrofit callback in load() decide which list goes where. The page methods slice the list in
 * use into fixed-size pages padded with empty items. Retrofit on Android delivers the callback on
 * the main thread, the thread the page calls come from.
 */
package com.landevik.video.ui.gift;

import com.landevik.video.network.ApiClient;
import com.landevik.video.network.api.GiftApi;
import com.landevik.video.network.response.GiftListResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The gift list shared by every page of the gift box, and the gift picked in it.
 * <p>
 * prepare() loads the list from the server once. The first list goes into use as it arrives,
 * filling a box opened before it came; a later one is kept aside and taken into use by the next
 * prepare(), which runs just before the box is shown, so the pages a box shows never change under it.
 */
public final class GiftBoxData {

    /**
     * The list the pages read; its order decides which page and cell each gift falls in. Only its
     * contents change, never the list object.
     */
    private static final List<GiftListResponse.GiftItem> gifts = new ArrayList<>();
    /**
     * A list that arrived while gifts already had items; null when none is waiting.
     */
    private static List<GiftListResponse.GiftItem> loadedGifts;
    /**
     * True while a request is out, so prepare() never starts a second one.
     */
    private static boolean loading;
    private static GiftListResponse.GiftItem selectedGoods;
    /**
     * Run only when a response fills an empty gifts, not for a list that is set aside.
     */
    private static Runnable onFirstList;

    private GiftBoxData() {
    }

    public static GiftListResponse.GiftItem getSelectedGoods() {
        return selectedGoods;
    }

    public static void setSelectedGoods(GiftListResponse.GiftItem item) {
        selectedGoods = item;
    }

    /**
     * Run when the first list arrives, so an open box can show it.
     */
    public static void setOnFirstList(Runnable listener) {
        onFirstList = listener;
    }

    /**
     * Unmarks every gift and forgets the picked one.
     */
    public static void clearSelection() {
        // Only the gifts in use are unmarked.
        for (GiftListResponse.GiftItem item : gifts) {
            item.selected = false;
        }
        selectedGoods = null;
    }

    /**
     * Pages needed for the gifts, e.g. 9 gifts at 8 a page give 2.
     */
    public static int getPageCount(int pageSize) {
        // The division rounds up: 16 gifts at 8 a page give 2 pages, and 0 gifts give 0. pageSize
        // must be above 0.
        return (gifts.size() + pageSize - 1) / pageSize;
    }

    /**
     * The gifts of one page, filled up to pageSize with empty cells (code 0).
     */
    public static List<GiftListResponse.GiftItem> getGoodsPage(int page, int pageSize) {
        List<GiftListResponse.GiftItem> list = new ArrayList<>();
        // The cells run from page*pageSize up to but not including (page+1)*pageSize. With 9 gifts
        // and a page size of 8, page 1 holds gift 8 and seven empty items. Each empty item is a
        // new object, so no two cells share one.
        for (int i = page * pageSize; i < (page + 1) * pageSize; i++) {
            list.add(i < gifts.size() ? gifts.get(i) : new GiftListResponse.GiftItem());
        }
        return list;
    }

    /**
     * A gift can be sent once one is picked.
     */
    public static boolean isSendEnabled() {
        return selectedGoods != null;
    }

    /**
     * Takes a list loaded since the last call into use, and starts loading one if there is none.
     */
    public static void prepare() {
        // The pick is cleared before the swap, since the picked gift may not be in the new list.
        if (loadedGifts != null) {
            clearSelection();
            gifts.clear();
            gifts.addAll(loadedGifts);
            loadedGifts = null;
        }
        // When gifts is empty and a request is already out, nothing happens here; the arriving
        // list fills the box and runs onFirstList.
        if (gifts.isEmpty() && !loading) {
            load();
        }
    }

    /**
     * Drops the list and the pick; the next prepare() loads the list again.
     */
    public static void clear() {
        clearSelection();
        gifts.clear();
        // A request already out is not cancelled. Because gifts is now empty, its list goes
        // straight into use when it arrives.
        loadedGifts = null;
    }

    /**
     * Starts again with no gift picked.
     */
    public static void reset() {
        clearSelection();
    }

    private static void load() {
        loading = true;
        ApiClient.createService(GiftApi.class).getGiftList().enqueue(new Callback<GiftListResponse>() {
            @Override
            public void onResponse(Call<GiftListResponse> call, Response<GiftListResponse> response) {
                // loading is cleared on every response and on failure, so a failed or rejected
                // load lets the next prepare() try again.
                loading = false;
                GiftListResponse body = response.body();
                // Whether the list is put in use or set aside depends on gifts being empty when
                // the response arrives, not when the request was sent.
                if (body != null && body.isSuccess() && body.gifts != null && gifts.isEmpty()) {
                    gifts.addAll(body.gifts);
                    if (onFirstList != null) {
                        onFirstList.run();
                    }
                } else if (body != null && body.isSuccess() && body.gifts != null) {
                    // A later list replaces any list still waiting.
                    loadedGifts = body.gifts;
                }
            }

            @Override
            public void onFailure(Call<GiftListResponse> call, Throwable t) {
                loading = false;
            }
        });
    }
}
