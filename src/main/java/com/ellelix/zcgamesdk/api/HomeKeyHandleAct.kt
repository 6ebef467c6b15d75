/*
 * Base activity that closes itself when the system dismisses dialogs because of the home key or
 * screen lock. A receiver for ACTION_CLOSE_SYSTEM_DIALOGS is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.ellelix.zcgamesdk.api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle

import com.ellelix.zcgamesdk.util.Util

open class HomeKeyHandleAct : BaseCallerAct() {
    private val mHomeKeyReceiver = HomeKeyReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applies only on API 26, and only to translucent or floating activities. It runs before
        // super.onCreate so its change is in place during the base setup.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && Util.isTranslucentOrFloating(this)) {
            Util.fixOrientation(this)
        }
        super.onCreate(savedInstanceState)
        registerReceiver(mHomeKeyReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    override fun onDestroy() {
        unregisterReceiver(mHomeKeyReceiver)
        super.onDestroy()
    }

    private inner class HomeKeyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The "reason" extra tells home and lock apart from other dialog closes. Any other
            // value, or a missing extra, leaves the activity open.
            val reason = intent.getStringExtra("reason")
            if (reason != null) {
                when (reason) {
                    "homekey", "lock" -> finish()
                    else -> {
                    }
                }
            }
        }
    }
}
