/*
 * Shows a message through ToastView.makeText, using this Context as the receiver.
 */
package com.ellelix.zcgamesdk.api

import android.content.Context
import com.ellelix.zcgamesdk.util.ToastView

/**
 * toast扩展方法
 */
fun Context.toast(message: String) {
    ToastView.makeText(this, message)
}
