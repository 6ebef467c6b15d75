/*
 * Fragment base that stores the attaching context as a CenterHost, so subclasses can drive the
 * host through centerHost.
 */
package com.ellelix.zcgamesdk.module.base

import android.content.Context

import com.ellelix.zcgamesdk.module.center.CenterHost

open class BaseCenterFrag : BaseCallerFragment() {
    private lateinit var mCenterHost: CenterHost

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CenterHost) {
            mCenterHost = context
        }
    }
    /**
     * Reading this before onAttach, or when the context was not a CenterHost, throws
     * UninitializedPropertyAccessException.
     */
    val centerHost: CenterHost
        get() = mCenterHost
}
