/*
 * Returns the current process name by reading the first line of /proc/<pid>/cmdline and trimming
 * it. Both the pid and the name are cached in static fields, so later calls skip the file read.
 */
package support;

import android.os.StrictMode;

import annotation.MaybeNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.IOUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.annotation.Nullable;

import sdk.Keep;

@Keep
public class ProcessUtils {
    private static int cachedPid = 0;
    @Nullable
    private static String processName;

    @Keep
    @MaybeNull
    public static String getProcessName() {
        if (processName == null) {
            if (cachedPid == 0) {
                cachedPid = android.os.Process.myPid();
            }

            if (cachedPid > 0) {
                BufferedReader reader = null;

                try {
                    StringBuilder filename = new StringBuilder(25);
                    filename.append("/proc/").append(cachedPid).append("/cmdline");
                    // Disk reads are relaxed only while the reader is opened, and the saved policy
                    // is restored in finally even if opening fails.
                    StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskReads();

                    try {
                        reader = new BufferedReader(new FileReader(filename.toString()));
                    } finally {
                        StrictMode.setThreadPolicy(savedPolicy);
                    }

                    String line = reader.readLine();
                    // An empty file makes readLine return null, and this check then throws instead
                    // of caching.
                    Preconditions.checkNotNull(line);
                    processName = line.trim();
                } catch (IOException e) {
                    // Returns null without caching, so the next call tries the read again.
                    return null;
                } finally {
                    IOUtils.closeQuietly(reader);
                }

                return processName;
            }

            // Reached when the pid is not positive, so the result is null.
            processName = null;
        }

        return processName;
    }

    private ProcessUtils() {
    }
}
