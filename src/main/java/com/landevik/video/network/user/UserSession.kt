/*
 * A Kotlin object over PrefStore. The user is stored as Gson JSON under one key and cached in
 * memory after the first read. Balance, VIP expiry, exit time, the order window and the flags are
 * separate prefs read fresh on every call. Within this object only setUser and updateUser write
 * the user. Every derived getter, such as the auth key, id, IM token and baby flag, goes through
 * getUser, so all of them see the same cached copy.
 */
package com.landevik.video.network.user

import com.google.gson.Gson
import com.landevik.video.cache.PrefStore
import com.landevik.video.config.VipBoostConfig
import com.landevik.video.ui.BalanceManager
import java.util.Calendar

/**
 * The signed-in account, kept in PrefStore: the user with its session key, the coin balance,
 * the VIP expiry, the order-time window and the first-run flags. Kotlin reads userId, isVip and
 * isBabyUser both as properties and as calls, so each has both forms.
 */
object UserSession {
    private const val KEY_USER = "ca_k_session_user"
    private const val KEY_BALANCE = "ca_k_session_balance"
    private const val KEY_VIP_TIME = "ca_k_session_vip_time"
    private const val KEY_EXIT_TIME = "ca_k_session_exit_time"
    private const val KEY_SHOW_GUIDE = "ca_k_session_show_guide"
    private const val KEY_FIRST_LAUNCH = "ca_k_session_first_launch"
    private const val KEY_TIME_ENABLED = "ca_k_order_enabled"
    private const val KEY_START_HOUR = "ca_k_order_start_hour"
    private const val KEY_START_MINUTE = "ca_k_order_start_minute"
    private const val KEY_END_HOUR = "ca_k_order_end_hour"
    private const val KEY_END_MINUTE = "ca_k_order_end_minute"

    /**
     * In-memory copy of the stored user, filled lazily by getUser and replaced by setUser; every
     * caller gets this same mutable object.
     */
    private var cachedUser: UserBean? = null

    @JvmStatic
    fun getUser(): UserBean? {
        if (cachedUser == null) {
            // Malformed stored JSON throws from Gson here. While no user is stored, the cache
            // stays null and the pref is read again on each call.
            val json = PrefStore.getStringPref(KEY_USER, "")
            if (!json.isNullOrEmpty()) cachedUser = Gson().fromJson(json, UserBean::class.java)
        }
        return cachedUser
    }

    /** Stores a freshly signed-in user together with its session key. */
    @JvmStatic
    fun setUser(user: UserBean?) {
        cachedUser = user
        // Signing out stores an empty value rather than removing the key, and getUser reads that
        // as no user.
        PrefStore.putStringPref(KEY_USER, if (user == null) "" else Gson().toJson(user))
    }

    /**
     * Replaces the stored user, keeping the session key when the new one lacks it. The IM token
     * is the new one when tokenChanged, otherwise the stored one stays if the new one lacks it.
     */
    @JvmStatic
    fun updateUser(user: UserBean, tokenChanged: Boolean) {
        // Example: a stored authKey k1 and a reply without one keeps k1. With tokenChanged true
        // and an empty new token, the stored token is dropped and hasRongCloudTk turns false.
        val old = getUser()
        if (old != null && user.authKey.isNullOrEmpty()) user.authKey = old.authKey
        if (old != null && !tokenChanged && user.rongCloudTk.isNullOrEmpty()) user.rongCloudTk = old.rongCloudTk
        setUser(user)
    }

    /** The session key sent as authKey; "" when signed out. */
    @JvmStatic
    fun getAuthKey(): String = getUser()?.authKey ?: ""

    @JvmStatic
    fun isLoggedIn(): Boolean = getAuthKey().isNotEmpty()

    @JvmStatic
    fun getUserId(): String = getUser()?.userId ?: ""

    /**
     * A property getter would also compile to getUserId() and clash with the function above, so
     * its JVM name is changed; isVip and isBabyUser below are renamed for the same clash.
     */
    @get:JvmName("userIdValue")
    val userId: String
        get() = getUserId()

    @JvmStatic
    fun logout() {
        setUser(null)
        // Balance and VIP time reset with the user; the exit time, the order window and the guide
        // and first-launch flags survive.
        PrefStore.putLongPref(KEY_BALANCE, 0L)
        PrefStore.putLongPref(KEY_VIP_TIME, 0L)
    }

    /** The coins last fetched by BalanceManager, else the balance last set here. */
    @JvmStatic
    fun getBalance(): Long =
        BalanceManager.getInstance().balanceLiveData.value?.coin?.toLong() ?: PrefStore.getLongPref(KEY_BALANCE, 0L)

    /**
     * Writes only the pref, so getBalance returns this value only while BalanceManager's live data
     * holds none; ChatUiWidget.sendGift calls this after a purchase.
     */
    @JvmStatic
    fun setBalance(balance: Long) = PrefStore.putLongPref(KEY_BALANCE, balance)

    /** VIP expiry, epoch ms; 0 when never VIP. */
    @JvmStatic
    fun getVipTime(): Long = PrefStore.getLongPref(KEY_VIP_TIME, 0L)

    @JvmStatic
    fun setVipTime(vipTime: Long) = PrefStore.putLongPref(KEY_VIP_TIME, vipTime)

    /**
     * Strict comparison against now: a stored expiry of 0 or any past time gives false, so expiry
     * needs no separate clearing.
     */
    @JvmStatic
    fun isVip(): Boolean = getVipTime() > System.currentTimeMillis()

    @get:JvmName("isVipValue")
    val isVip: Boolean
        get() = isVip()

    /** An anchor ("baby") account. */
    @JvmStatic
    fun isBabyUser(): Boolean = getUser()?.baby ?: false

    @get:JvmName("isBabyUserValue")
    val isBabyUser: Boolean
        get() = isBabyUser()

    @JvmStatic
    fun getRongCloudTk(): String = getUser()?.rongCloudTk ?: ""

    @JvmStatic
    fun hasRongCloudTk(): Boolean = getRongCloudTk().isNotEmpty()

    @JvmStatic
    fun hasThirdPartyLogin(): Boolean {
        val user = getUser() ?: return false
        return !user.fb.isNullOrEmpty() || !user.google.isNullOrEmpty()
    }

    /** No account the server issues is of the legacy kind. */
    @JvmStatic
    fun isLegacyVersion(): Boolean = false

    /** Time the app last left the foreground; -1 when never. */
    @JvmStatic
    fun getExitTime(): Long = PrefStore.getLongPref(KEY_EXIT_TIME, -1L)

    @JvmStatic
    fun setExitTime(time: Long) = PrefStore.putLongPref(KEY_EXIT_TIME, time)

    @JvmStatic
    fun getOrderStartHour(): Int = PrefStore.getIntPref(KEY_START_HOUR, 9)

    @JvmStatic
    fun setOrderStartHour(value: Int) = PrefStore.putIntPref(KEY_START_HOUR, value)

    @JvmStatic
    fun getOrderStartMinute(): Int = PrefStore.getIntPref(KEY_START_MINUTE, 0)

    @JvmStatic
    fun setOrderStartMinute(value: Int) = PrefStore.putIntPref(KEY_START_MINUTE, value)

    @JvmStatic
    fun getOrderEndHour(): Int = PrefStore.getIntPref(KEY_END_HOUR, 23)

    @JvmStatic
    fun setOrderEndHour(value: Int) = PrefStore.putIntPref(KEY_END_HOUR, value)

    @JvmStatic
    fun getOrderEndMinute(): Int = PrefStore.getIntPref(KEY_END_MINUTE, 0)

    @JvmStatic
    fun setOrderEndMinute(value: Int) = PrefStore.putIntPref(KEY_END_MINUTE, value)

    @JvmStatic
    fun isTimeDurationEnabled(): Boolean = PrefStore.getBooleanPref(KEY_TIME_ENABLED, false)

    @JvmStatic
    fun setTimeDurationEnabled(enabled: Boolean) = PrefStore.putBooleanPref(KEY_TIME_ENABLED, enabled)

    /** True when no window is set, or now lies inside it (a window may run past midnight). */
    @JvmStatic
    fun isInOrderWindow(): Boolean {
        // A disabled window admits every time, so the stored hours and minutes, which default to
        // 9:00 and 23:00, matter only once the window is enabled.
        if (!isTimeDurationEnabled()) return true
        val now = Calendar.getInstance()
        // Times become minutes since midnight; for example, 22:30 is 1350.
        val minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
        val start = getOrderStartHour() * 60 + getOrderStartMinute()
        val end = getOrderEndHour() * 60 + getOrderEndMinute()
        // Both ends are inclusive. Example window 22:00 to 02:00: start 1320 exceeds end 120, so
        // 01:30 (90) is inside by the second test and 12:00 (720) is outside. With equal start and
        // end, only that one minute passes.
        return if (start <= end) minute in start..end else minute >= start || minute <= end
    }

    @JvmStatic
    fun isShowGuide(): Boolean = PrefStore.getBooleanPref(KEY_SHOW_GUIDE, false)

    @JvmStatic
    fun markShowGuide() = PrefStore.putBooleanPref(KEY_SHOW_GUIDE, true)

    /** True once, on the first launch; the time of that launch is kept. */
    @JvmStatic
    fun checkFirstLaunch(): Boolean {
        // Any non-zero stored time means a launch was already recorded; the time written here also
        // drives shouldShowBoostMe.
        if (PrefStore.getLongPref(KEY_FIRST_LAUNCH, 0L) != 0L) return false
        PrefStore.putLongPref(KEY_FIRST_LAUNCH, System.currentTimeMillis())
        return true
    }

    /** A non-VIP user past the first boostMeTime hours after the first launch sees boost-me. */
    @JvmStatic
    fun shouldShowBoostMe(): Boolean {
        val first = PrefStore.getLongPref(KEY_FIRST_LAUNCH, 0L)
        val hours = VipBoostConfig.get().boostMeTime
        // The time must be strictly past the window, counted from the first launch; with
        // boostMeTime 24, that is 86,400,000 ms. If checkFirstLaunch never ran, first is 0 and the
        // answer is false.
        return !isVip() && first != 0L && System.currentTimeMillis() - first > hours * 3600_000L
    }
}
