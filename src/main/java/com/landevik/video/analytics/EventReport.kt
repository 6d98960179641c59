/*
 * Exposes the analytics helpers to Kotlin, and to Java under the class name EventReportFunctions
 * given by JvmName. Every function here, and the EventReport object, only forwards to
 * EventReportKt with its arguments unchanged, nulls included.
 */
@file:JvmName("EventReportFunctions")

package com.landevik.video.analytics

// Kotlin forms of the analytics helpers; each delegates to EventReportKt.

fun getUserTypeCode(): String = EventReportKt.getUserTypeCode()

fun trackShow(page: String) = EventReportKt.trackShow(page)

/**
 * A null params map is passed on as null.
 */
fun trackClick(page: String, params: Map<String, String>?) = EventReportKt.trackClick(page, params)

fun trackEvent(key: String, params: Map<String, String>?) = EventReportKt.trackEvent(key, params)

fun trackShowWithParams(page: String, params: Map<String, String>?) =
    EventReportKt.trackShowWithParams(page, params)

/** The same helpers under the name EventReport; a page view is reported as a show. */
object EventReport {
    fun trackPageView(page: String, params: Map<String, String>?) = EventReportKt.trackShowWithParams(page, params)

    fun trackShow(page: String) = EventReportKt.trackShow(page)

    fun trackClick(page: String, params: Map<String, String>?) = EventReportKt.trackClick(page, params)
}
