/*
 * Checks Murmur3Hash, ProcessUtils, ScopeUtils and SdkLevel, the last one under SDK levels and
 * codenames set through Robolectric.
 */
package support;

import static org.junit.Assert.*;

import android.os.Build;
import com.google.android.gms.common.api.Scope;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    @Test
    public void murmur3HashGivesTheReferenceValues() {
        byte[] fox = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.UTF_8);
        assertEquals(0x2e4ff723, Murmur3Hash.hash(fox, 0, fox.length, 0));
        byte[] hello = "xhello".getBytes(StandardCharsets.UTF_8);
        // Offset 1 and length 5 hash just "hello", skipping the leading x.
        assertEquals(0x248bfa47, Murmur3Hash.hash(hello, 1, 5, 0));
    }

    @Test
    public void processUtilsReadsTheProcessName() throws Exception {
        int pid = (int) ProcessHandle.current().pid();
        // The shadow gets the JVM's real pid, so the /proc entry read below exists.
        ShadowProcess.setPid(pid);
        // cmdline separates arguments with NUL bytes; trim removes characters up to space, NUL
        // among them, from the ends but not from between arguments.
        String cmdline = new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline")));
        assertEquals(cmdline.trim(), ProcessUtils.getProcessName());
    }

    @Test
    public void scopeUtilsListsTheScopeUris() {
        // LinkedHashSet keeps insertion order, so the array must read a, then b.
        LinkedHashSet<Scope> scopes = new LinkedHashSet<>(Arrays.asList(new Scope("a"), new Scope("b")));
        assertArrayEquals(new String[] {"a", "b"}, ScopeUtils.toScopeStrings(scopes));
    }

    @Test
    public void sdkLevelComparesTheRunningLevel() {
        assertTrue(SdkLevel.isAtLeastR());
        assertTrue(SdkLevel.isAtLeastS());
        // SDK_INT 30 is R: with codename REL it does not count as S, but with codename S it does.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        ShadowBuild.setVersionCodename("REL");
        assertFalse(SdkLevel.isAtLeastS());
        ShadowBuild.setVersionCodename("S");
        assertTrue(SdkLevel.isAtLeastS());
        // 29 is below R, so isAtLeastR is false even with codename S still set.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        assertFalse(SdkLevel.isAtLeastR());
    }
}
