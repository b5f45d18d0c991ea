/*
 * Looks up an installed package through PackageManager and reduces its first signing certificate
 * to an Int hash.
 */
package com.kakao.adfit.tracking

import android.content.Context
import android.content.pm.PackageManager

internal object PackageUtils {
    /**
     * Hash of the first signing certificate of an installed package, or 0 when it is not installed.
     */
    @Suppress("DEPRECATION")
    fun getPackageHash(context: Context, packageName: String): Int {
        return try {
            // A null or empty signature array also yields 0, the same value as a package that is
            // not installed.
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                .signatures?.firstOrNull()?.hashCode() ?: 0
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
    }
}
