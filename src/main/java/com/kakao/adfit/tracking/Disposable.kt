/*
 * Contract for ending a subscription, with a flag telling whether it has already ended.
 */
package com.kakao.adfit.tracking

/**
 * A subscription that can be ended once.
 */
internal interface Disposable {
    val isDisposed: Boolean
    fun dispose()
}
