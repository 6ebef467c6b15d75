/*
 * Activity base that collects Retrofit calls through manageCall and hands the container to
 * CallContainer.clear in onDestroy, before the framework teardown in super.onDestroy.
 */
package com.ellelix.zcgamesdk.module.base

import android.support.v4.app.FragmentActivity

import com.ellelix.zcgamesdk.api.CallContainer

import retrofit2.Call

open class BaseCallerAct : FragmentActivity() {
    open val callContainer = CallContainer()

    protected fun manageCall(call: Call<*>) {
        callContainer.add(call)
    }

    override fun onDestroy() {
        callContainer.clear()
        super.onDestroy()
    }
}
