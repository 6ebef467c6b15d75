/*
 * Contract a hosting activity implements so center fragments can call its start entry points, set
 * or hide the title, refresh the amount, messages and user info, and add or remove a custom view.
 * It extends LoadIndicatorView, and fragments reach it through BaseCenterFrag.centerHost.
 */
package com.ellelix.zcgamesdk.module.center

import android.support.annotation.StringRes
import android.view.View

interface CenterHost : LoadIndicatorView {

    fun setTitleVisiable(visiable: Int)

    fun forceRefreshAmount(): Boolean

    fun refreshAmount(refresh: Boolean)

    fun startSafety()

    fun startContactService()

    fun startWebview(url: String)

    fun finishActivity()

    fun startRecharge()

    fun startRechargeRecord()

    fun startGift()

    fun startMessage()

    fun startCoupon()

    fun startManageSubAccount()

    fun startBindMobile()

    fun startBindMobileStep1()

    fun startModifyPwd()

    fun startAuth()

    fun refreshMessage()

    fun startChangeMobile(token: String)

    fun addCustomView(view: View)

    fun removeCustomView()

    fun setCenterTitle(title: String)

    fun setCenterTitle(@StringRes res: Int)

    fun refreshUserinfo()

    fun goback()

    fun startCenter()
}
