/*
 * Stand-in for the Kakao AdFit SDK's Event class, not the real one (the SDK is not served): a
 * report event with an id, a time, a level and a message, written to and read from JSON.
 */
package com.kakao.adfit.event

import com.kakao.adfit.common.matrix.MatrixLevel
import org.json.JSONObject

data class Event(
    val eventId: String,
    val timestamp: Long,
    val level: MatrixLevel? = null,
    val message: String? = null
) {
    fun toJsonObject(): JSONObject = JSONObject()
        .put("event_id", eventId)
        .put("timestamp", timestamp)
        .putOpt("level", level?.name)
        .putOpt("message", message)

    companion object {
        /**
         * Returns null for an object with no event id.
         */
        @JvmStatic
        fun fromJson(json: JSONObject): Event? {
            val eventId = json.optString("event_id").ifEmpty { return null }
            return Event(
                eventId,
                json.optLong("timestamp"),
                json.optString("level").ifEmpty { null }?.let { MatrixLevel.valueOf(it) },
                if (json.has("message")) json.getString("message") else null
            )
        }
    }
}
