/*
 * Stand-in for the Kakao AdFit SDK's ExceptionMechanismException, not the real one (the SDK is
 * not served): wraps a throwable with the mechanism that caught it and the thread it came from.
 */
package com.kakao.adfit.common.matrix.exception

import com.kakao.adfit.model.Mechanism

class ExceptionMechanismException(
    val mechanism: Mechanism,
    val throwable: Throwable?,
    val thread: Thread?
) : RuntimeException()
