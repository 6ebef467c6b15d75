/*
 * Base fragment that collects Retrofit calls passed to manageCall and cancels them in
 * onDestroyView, tying them to the view's lifetime.
 */
package com.ellelix.zcgamesdk.api

import android.support.v4.app.Fragment

import retrofit2.Call

open class BaseCallerFragment : Fragment() {
    val callContainer = CallContainer()

    protected fun manageCall(call: Call<out Any>) {
        callContainer.add(call)
    }

    override fun onDestroyView() {
        callContainer.clear()
        super.onDestroyView()
    }
}
