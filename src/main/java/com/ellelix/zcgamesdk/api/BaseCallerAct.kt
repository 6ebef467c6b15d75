/*
 * Base activity that collects Retrofit calls passed to manageCall and cancels those still running
 * when the activity is destroyed.
 */
package com.ellelix.zcgamesdk.api

import android.support.v4.app.FragmentActivity

import retrofit2.Call

open class BaseCallerAct : FragmentActivity() {
    val callContainer = CallContainer()

    protected fun manageCall(call: Call<out Any>) {
        callContainer.add(call)
    }

    override fun onDestroy() {
        callContainer.clear()
        super.onDestroy()
    }
}
