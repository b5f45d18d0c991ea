/*
 * Checks that readOrCreateInternalId gives a 36-character id, returns the same id again for a
 * repeated key, and a different one for a new key, all within one application context.
 */
package com.velvitia.base.util;

import static org.junit.Assert.*;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdStorageTest {
    @Test
    public void sameKeyGivesTheSameIdTwice() {
        Context context = RuntimeEnvironment.getApplication();
        String id = IdStorage.readOrCreateInternalId(context, "device");
        assertEquals(36, id.length());
        assertEquals(id, IdStorage.readOrCreateInternalId(context, "device"));
        assertNotEquals(id, IdStorage.readOrCreateInternalId(context, "other"));
    }
}
