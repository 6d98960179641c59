package com.landevik.video.babypage

import com.landevik.video.MeetCharmingApp
import com.landevik.video.tabs.ChatTabSpec
import com.landevik.video.tabs.HomeTabSpec
import com.landevik.video.tabs.TabsManifest
import com.landevik.video.module.sayhi.SayHiConfig
import com.landevik.video.network.ApiClient
import com.landevik.video.ui.my.NearbyFragment
import com.video.charming.R

/**
 * 管理宝宝页面相关的 Tab 与弹窗配置。
 */
object BabyPageConfigs {

    /**
     * Titles below are read from string resources when these blocks run, so they follow the locale
     * in effect at that moment.
     */
    @JvmStatic
    val config = TabsManifest.factory.create { with(it) {
        // 首页 Tab
        setHomeTab(
            HomeTabSpec.factory.create { with(it) {
                val babyFragmentTitle = MeetCharmingApp.getContext().getString(R.string.baby_fragment_title)
                val nearbyFragmentTitle = MeetCharmingApp.getContext().getString(R.string.nearby_fragment_title)
                // Spreading a one-entry map into mapOf gives the same single pair: the localized
                // baby title mapped to BabyFactory; the nearby list is the second page.
                setFragments(
                    mapOf(
                        *mapOf(
                            babyFragmentTitle to BabyFactory.INSTANCE
                        ).toList().toTypedArray()
                        ,
                        nearbyFragmentTitle to { NearbyFragment() },
                    )
                )
            } }
        )
        // 聊天 Tab
        setChatTab(
            ChatTabSpec.factory.create { with(it) {
                val context = MeetCharmingApp.getContext()
                val msgFragmentTitle = context.getString(R.string.msg_fragment_title)
                val calledFragmentTitle = context.getString(R.string.baby_tile_called)
                // Keys are localized titles. If both strings resolve to the same text, mapOf keeps
                // only the later pair, CalledFactory.
                setFragments(
                    mapOf(
                        msgFragmentTitle to ImFactory.INSTANCE,
                        calledFragmentTitle to CalledFactory.INSTANCE,
                    )
                )
            } }
        )
        // 打招呼弹窗配置
        setSayHiDialog(
            SayHiConfig.create { with(it) {
                setHttpClient(ApiClient.getInstance().okHttpClient)
                setBgResId(R.drawable.meet_baby_placeholder)
                setPosition(2)
                setColumnCount(2)
                setWidthRatio(0.3f)
                setTitleColor("#FFFFFF")
                setDescColor("#FFFFFF")
                setContentColor("#8F48FF")
                setCardBgColor("#FFFFFF")
                setPlaceholderResId(R.drawable.meet_baby_placeholder)
                setRoundEnabled(true)
            } }
        )
    } }
}
