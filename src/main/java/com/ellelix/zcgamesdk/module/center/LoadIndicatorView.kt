/*
 * Contract for views that can show and hide a loading indicator.
 */
package com.ellelix.zcgamesdk.module.center

interface LoadIndicatorView {
    fun showLoadIndicator()

    fun dismissLoadIndicator()
}
