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
        return Build.VERSION.SDK_INT >= 15;
    }

    @Keep
    public static boolean isAtLeastJellyBean() {
        return Build.VERSION.SDK_INT >= 16;
    }

    @Keep
    public static boolean isAtLeastJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= 17;
    }

    @Keep
    public static boolean isAtLeastJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= 18;
    }

    @Keep
    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= 19;
    }

    @Keep
    public static boolean isAtLeastKitKatWatch() {
        return Build.VERSION.SDK_INT >= 20;
    }

    @Keep
    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }

    @Keep
    public static boolean isAtLeastLollipopMr1() {
        return Build.VERSION.SDK_INT >= 22;
    }

    @Keep
    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= 23;
    }

    @Keep
    public static boolean isAtLeastN() {
        return Build.VERSION.SDK_INT >= 24;
    }

    @Keep
    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= 26;
    }

    @Keep
    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= 28;
    }

    @Keep
    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= 29;
    }

    /**
     * Checks level 30; isAtLeastS builds on it.
     */
    @Keep
    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= 30;
    }

    @Keep
    public static boolean isAtLeastS() {
        // Level 31 and above is true outright. At level 30, only a one-letter code name from S to
        // Z counts.
        if (Build.VERSION.SDK_INT >= 31) {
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
