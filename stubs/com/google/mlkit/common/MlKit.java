/*
 * Stand-in for ML Kit's MlKit class (com.google.mlkit:common), which no registry here serves.
 * It is not the real ML Kit: it holds only the call this project makes.
 */
package com.google.mlkit.common;

import android.content.Context;

public class MlKit {
    /**
     * The real call sets up ML Kit's shared components once; the stand-ins have none to set up.
     */
    public static void initialize(Context context) {
    }

    private MlKit() {
    }
}
