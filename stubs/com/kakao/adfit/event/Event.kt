/*
 * Stand-in for the Kakao AdFit SDK's Event class, not the real one (the SDK is not served): a
 * report event, kept as the JSON object it is written to and read from.
 */
package com.kakao.adfit.event

import org.json.JSONObject

class Event private constructor(private val json: JSONObject) {
    fun toJsonObject(): JSONObject = JSONObject(json.toString())

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): Event = Event(json)
    }
}
