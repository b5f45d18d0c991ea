package mlkit;

import android.content.Context;

import annotation.NonNull;

import com.google.mlkit.common.sdkinternal.j_2;

/**
 * Provides an interface to initialize MLKit
 */
public class Initializer {
    /**
     * Initialize the MLKit with given Android Context
     *
     * @param context to be used
     */
    public static void initialize(@NonNull Context context) {
        // All work is handed to j_2.f, and this class keeps no state.
        j_2.f(context);
    }

    private Initializer() {
    }
}
