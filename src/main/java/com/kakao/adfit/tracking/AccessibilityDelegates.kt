/*
 * Holds one shared accessibility delegate that reports any clickable view to accessibility
 * services as a Button, so it is announced as a button.
 */
package com.kakao.adfit.tracking

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button

internal object AccessibilityDelegates {

    private val accessibilityDelegate: View.AccessibilityDelegate =
                object : View.AccessibilityDelegate() {
                    override fun onInitializeAccessibilityNodeInfo(
                        host: View,
                        info: AccessibilityNodeInfo
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        // Views that are not clickable keep the class name set by the default
                        // initialization.
                        if (info.isClickable) {
                            info.className = Button::class.java.name
                        }
                    }
                }

    val delegate: View.AccessibilityDelegate
        get() = accessibilityDelegate
}
