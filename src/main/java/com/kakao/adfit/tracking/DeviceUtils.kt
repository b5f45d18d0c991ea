/*
 * Reads two device states from system services: whether PowerManager reports the screen as
 * interactive, and whether KeyguardManager reports the keyguard as locked.
 */
package com.kakao.adfit.tracking

import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager

internal object DeviceUtils {
    fun isScreenOn(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive

    fun isLocked(context: Context): Boolean =
        (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked
}
