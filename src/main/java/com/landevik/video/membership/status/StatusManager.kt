/*
 * Java calls StatusManager.get() with no INSTANCE thanks to @JvmStatic; nothing is cached here.
 */
package com.landevik.video.membership.status

import com.landevik.video.membership.MembershipManager

/** The membership status holder under the name the screens use: [get] is MembershipManager's instance. */
object StatusManager {
    @JvmStatic
    fun get(): MembershipManager = MembershipManager.getInstance()
}
