package com.landevik.video.manager.status

/** The same status holder as [com.landevik.video.membership.status.StatusManager]. */
typealias StatusManager = com.landevik.video.membership.status.StatusManager
