/*
 * Stores each Event as one line of JSON text. write serializes the event's JSON object into a
 * single string and flushes it. read takes back one line and rebuilds the event, returning null
 * for a blank line, the end of the stream, or text that does not parse.
 */
package com.kakao.adfit.crashreport

import com.kakao.adfit.event.Event
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.Reader
import java.io.Writer
import org.json.JSONException
import org.json.JSONObject

internal class JsonEventSerializer : EventSerializer {
    @Throws(IOException::class)
    override fun read(reader: Reader): Event? {
        // Event in JSON format must be stored within a line in the file.
        val bufferedReader = reader as? BufferedReader ?: BufferedReader(reader, 8 * 1024)
        val json = bufferedReader.readLine()
        if (json.isNullOrBlank()) {
            return null
        }

        val obj = try {
            JSONObject(json)
        } catch (ignored: JSONException) {
            return null
        }
        return Event.fromJson(obj)
    }

    override fun write(event: Event, writer: Writer) {
        val json = event.toJsonObject().toString()
        (writer as? BufferedWriter ?: BufferedWriter(writer, 8 * 1024)).run {
            // No line break is written after the JSON, while read stops at the first line break,
            // so events sharing one stream need a separator between them.
            this.write(json)
            this.flush()
        }
    }
}
