package com.kakao.adfit.crashreport

import com.kakao.adfit.event.Event
import java.io.IOException
import java.io.Reader
import java.io.Writer

/**
 * Serializer for writing and reading [Event] instances using streams.
 */
internal interface EventSerializer {
    /**
     * Implementations return null when the stream holds no readable event.
     */
    @Throws(IOException::class)
    fun read(reader: Reader): Event?
    fun write(event: Event, writer: Writer)
}
