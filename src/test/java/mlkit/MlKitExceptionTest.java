/*
 * Checks that MlKitException keeps its message and code, with ERROR_CODE_13 reading back as 13,
 * and that an empty message throws IllegalArgumentException.
 */
package mlkit;

import static org.junit.Assert.*;

import org.junit.Test;

public class MlKitExceptionTest {
    @Test
    public void keepsItsCodeAndRefusesAnEmptyMessage() {
        MlKitException e = new MlKitException("failed", MlKitException.ERROR_CODE_13);
        assertEquals(13, e.getErrorCode());
        assertEquals("failed", e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> new MlKitException("", 1, null));
    }
}
