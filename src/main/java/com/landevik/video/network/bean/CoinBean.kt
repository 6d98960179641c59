package com.landevik.video.network.bean

import com.landevik.video.network.response.VipProduct

/** A product of the VIP/coin catalog: the same model as VipProduct. */
typealias CoinBean = VipProduct
