/*
 * Stand-in for the Kakao AdFit SDK's MatrixLevel, not the real one (the SDK is not served): the
 * levels of a reported log message.
 */
package com.kakao.adfit.common.matrix

enum class MatrixLevel { LOG, DEBUG, INFO, WARNING, ERROR }
