/*
 * Loads three leaderboards (hourly, weekly and previous day) from the backend and publishes them
 * through LiveData. Each request runs its blocking call on the IO dispatcher and then updates its
 * list on the main thread. If the call fails, the response is unsuccessful or the result is empty,
 * the list's current value is posted again, so observers are notified and keep the data they
 * already have. serverTime is shared by the hourly and weekly requests, and whichever of them
 * succeeds last sets it.
 */
package com.landevik.video.ui.rank

import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.landevik.video.MeetCharmingApp
import com.landevik.video.network.ApiClient
import com.landevik.video.network.api.BabyApi
import com.landevik.video.network.response.UserSummary
import com.landevik.video.utils.LogUtils
import com.video.charming.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RankViewModel : ViewModel() {
    /**
     * Hourly results go here and weekly ones go to weeklyRankList.
     */
    val hourlyRankList = MutableLiveData<List<UserSummary>?>()
    val weeklyRankList = MutableLiveData<List<UserSummary>?>()
    val lastDayRankList = MutableLiveData<List<UserSummary>?>()
    /**
     * Stays 0 until a successful hourly or weekly response includes a serverTime that converts;
     * requestLastDayData never changes it.
     */
    var serverTime = 0L

    fun requestRankData(isHourlyRank: Boolean) {
        viewModelScope.launch {
            val result = try {
                // The blocking execute runs here, off the main thread; after withContext returns,
                // the coroutine is back in viewModelScope on the main thread, so setting value
                // directly is allowed.
                withContext(Dispatchers.IO) {
                    val api = ApiClient.createService(BabyApi::class.java)
                    if (isHourlyRank) {
                        api.hourStar.execute()
                    } else {
                        api.weekStar.execute()
                    }
                }
            } catch (e: Exception) {
                LogUtils.log("inshy", "requestRankData", e)
                if (isHourlyRank) {
                    // Assigning the same value still notifies observers, passing null if nothing
                    // has loaded yet.
                    hourlyRankList.value = hourlyRankList.value
                } else {
                    weeklyRankList.value = weeklyRankList.value
                }
                Toast.makeText(MeetCharmingApp.getContext(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show()
                return@launch
            }
            if (isHourlyRank) {
                // All three checks must pass: an HTTP 2xx status, a body that reports success, and
                // a non-empty result, so a 200 response with an empty list leaves the old list in
                // place.
                hourlyRankList.value = if (result.isSuccessful && result.body()?.isSuccess() == true && !result.body()?.result.isNullOrEmpty()) {
                    try {
                        // If toLong throws, the empty catch keeps the previous serverTime and the
                        // list is still updated.
                        result.body()?.message?.serverTime?.let { serverTime = it.toLong() }
                    } catch (e: Exception) {
                    }
                    result.body()?.result
                } else {
                    hourlyRankList.value
                }
            } else {
                weeklyRankList.value = if (result.isSuccessful && result.body()?.isSuccess() == true && !result.body()?.result.isNullOrEmpty()) {
                    try {
                        result.body()?.message?.serverTime?.let { serverTime = it.toLong() }
                    } catch (e: Exception) {
                    }
                    result.body()?.result
                } else {
                    weeklyRankList.value
                }
            }
        }
    }

    fun requestLastDayData() {
        viewModelScope.launch {
            val result = try {
                withContext(Dispatchers.IO) {
                    val api = ApiClient.createService(BabyApi::class.java)
                    api.yesterdayStar.execute()
                }
            } catch (e: Exception) {
                LogUtils.log("inshy", "requestLastDayData", e)
                // Unlike requestRankData, this failure path shows no toast.
                lastDayRankList.value = lastDayRankList.value
                return@launch
            }
            lastDayRankList.value = if (result.isSuccessful && result.body()?.isSuccess() == true && !result.body()?.result.isNullOrEmpty()) {
                result.body()?.result
            } else {
                lastDayRankList.value
            }
        }
    }
}
