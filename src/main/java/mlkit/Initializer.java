package mlkit;

import android.content.Context;

import annotation.NonNull;

import com.google.mlkit.common.MlKit;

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
        // All work is handed to MlKit.initialize, and this class keeps no state.
        MlKit.initialize(context);
    }

    private Initializer() {
    }
}
