/*
 * Wraps the platform CookieManager singleton so that no exception from it reaches callers. Each
 * operation runs inside a try block. AndroidRuntimeException, ClassNotFoundException and
 * UnsatisfiedLinkError are dropped silently, and any other throwable goes to ErrorReporter. A
 * successful setCookie is followed at once by a flush.
 */
package com.kakao.adfit.tracking

import android.util.AndroidRuntimeException
import android.webkit.CookieManager
import android.webkit.WebView
import com.kakao.adfit.report.ErrorReporter

internal object CookieHelper {
    fun enableCookies(webView: WebView) {
        try {
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        } catch (e: Throwable) {
            if (!e.isExpected) {
                ErrorReporter.report(e)
            }
        }
    }

    /**
     * Returns null both when no cookie exists and when the lookup failed, so callers cannot tell
     * the two apart.
     */
    fun getCookie(url: String): String? {
        return try {
            CookieManager.getInstance().getCookie(url)
        } catch (e: Throwable) {
            if (!e.isExpected) {
                ErrorReporter.report(e)
            }
            null
        }
    }

    fun setCookie(url: String, cookie: String?) {
        // Null, empty or whitespace-only cookies return before CookieManager is touched, so no
        // flush happens either.
        if (cookie.isNullOrBlank()) {
            return
        }
        try {
            CookieManager.getInstance().setCookie(url, cookie)
            flushCookies()
        } catch (e: Throwable) {
            if (!e.isExpected) {
                ErrorReporter.report(e)
            }
        }
    }

    fun flushCookies() {
        try {
            CookieManager.getInstance().flush()
        } catch (e: Throwable) {
            if (!e.isExpected) {
                ErrorReporter.report(e)
            }
        }
    }

    /**
     * Only these three types count as expected; every other caught throwable, Errors included, is
     * reported.
     */
    private val Throwable.isExpected: Boolean
        get() {
            return this is AndroidRuntimeException || this is ClassNotFoundException || this is UnsatisfiedLinkError
        }
}
