package support;

import android.os.Build;

import sdk.Keep;

/**
 * This class provides static functions which allows an application to know at runtime if certain
 * android methods are available - introduced in SDK levels beyond the base for the application.
 * Each of the static functions will return true if current device is running at least this
 * particular SDK level. Otherwise it will return false.
 */
@Keep
@Hidden
public final class SdkLevel {
    private SdkLevel() {
    }

    @Keep
    public static boolean isAtLeastDonut() {
        // Always true, like isAtLeastEclair and isAtLeastCupcake, so no device check is made.
        return true;
    }

    @Keep
    public static boolean isAtLeastEclair() {
        return true;
    }

    @Keep
    public static boolean isAtLeastCupcake() {
        return true;
    }

    @Keep
    public static boolean isAtLeastIceCreamSandwichMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    @Keep
    public static boolean isAtLeastJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    @Keep
    public static boolean isAtLeastJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    @Keep
    public static boolean isAtLeastJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    @Keep
    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @Keep
    public static boolean isAtLeastKitKatWatch() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    @Keep
    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Keep
    public static boolean isAtLeastLollipopMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @Keep
    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Keep
    public static boolean isAtLeastN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    @Keep
    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    @Keep
    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    @Keep
    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Checks level 30; isAtLeastS builds on it.
     */
    @Keep
    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    @Keep
    public static boolean isAtLeastS() {
        // Level 31 and above is true outright. At level 30, only a one-letter code name from S to
        // Z counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return true;
        } else if (!isAtLeastR()) {
            return false;
        } else {
            // Preview builds report a single-letter code name.
            String codeName = Build.VERSION.CODENAME;
            return codeName.length() == 1 && codeName.charAt(0) >= 'S'
                    && codeName.charAt(0) <= 'Z';
        }
    }

    @Keep
    public static boolean isAtLeastT() {
        if (!isAtLeastS()) {
            return false;
        }

        String codeName = Build.VERSION.CODENAME;
        // This is reached only after isAtLeastS; a code name whose first letter comes before T
        // gives false.
        return codeName.charAt(0) >= 'T' && codeName.charAt(0) <= 'Z';
    }
}
