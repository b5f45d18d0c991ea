/*
 * Checks three crash-report parts. The JSON event serializer must read back the event it wrote and
 * yield null for unreadable input. An exception and its cause must become one item each, listed
 * innermost first. The thread collector must mark exactly one thread, the caller, as current and
 * give it a non-empty stack.
 */
package com.kakao.adfit.crashreport;

import static org.junit.Assert.*;

import com.kakao.adfit.common.matrix.exception.ExceptionMechanismException;
import com.kakao.adfit.event.Event;
import com.kakao.adfit.model.ExceptionItem;
import com.kakao.adfit.model.Mechanism;
import com.kakao.adfit.model.ThreadInfo;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private final StackTraceFactory factory =
            new StackTraceFactory(Collections.emptyList(), Collections.singletonList("com.kakao"));

    @Test
    public void jsonEventSerializerReadsBackWhatItWrote() throws Exception {
        // The newline in the message makes the round trip cover escaping.
        Event event = Event.fromJson(new JSONObject().put("event_id", "e1").put("message", "line\nbreak"));
        JsonEventSerializer serializer = new JsonEventSerializer();
        StringWriter out = new StringWriter();
        serializer.write(event, out);
        // Compared as JSON text, so the test does not depend on how Event defines equality.
        assertEquals(event.toJsonObject().toString(),
                serializer.read(new StringReader(out.toString())).toJsonObject().toString());
        // Truncated JSON gives null instead of an exception.
        assertNull(serializer.read(new StringReader("{broken")));
    }

    @Test
    public void stackTraceCollectorListsTheCauseChainRootFirst() {
        Mechanism mechanism = new Mechanism();
        // An unstarted thread is enough; only its id has to reach the item.
        Thread thread = new Thread();
        Throwable error = new IllegalStateException("outer", new IOException("inner"));
        List<ExceptionItem> items = new StackTraceCollector(factory)
                .convert(new ExceptionMechanismException(mechanism, error, thread));
        assertEquals(2, items.size());
        // The cause comes first: its type is the simple name, its module the package and its value
        // the message.
        assertEquals("IOException", items.get(0).getType());
        assertEquals("java.io", items.get(0).getModule());
        assertEquals("inner", items.get(0).getValue());
        assertEquals("IllegalStateException", items.get(1).getType());
        // The mechanism and the thread id attach to the outer exception, the last item, not to its
        // cause.
        assertSame(mechanism, items.get(1).getMechanism());
        assertEquals(Long.valueOf(thread.getId()), items.get(1).getThreadId());
    }

    @Test
    public void threadStackTraceCollectorMarksTheCurrentThread() {
        List<ThreadInfo> threads = new ThreadStackTraceCollector(factory, true).collect(null);
        int current = 0;
        for (ThreadInfo info : threads) {
            if (info.getCurrent()) {
                current++;
                // The single current entry must be the test thread, with frames recorded.
                assertEquals(Long.valueOf(Thread.currentThread().getId()), info.getId());
                assertFalse(info.getStacktrace().getFrames().isEmpty());
            }
        }
        assertEquals(1, current);
        // More than one entry shows that the other threads are listed as well.
        assertTrue(threads.size() > 1);
    }
}
