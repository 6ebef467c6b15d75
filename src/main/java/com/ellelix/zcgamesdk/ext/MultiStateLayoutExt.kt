package com.ellelix.zcgamesdk.ext

import com.ellelix.zcgamesdk.widget.MultiStateLayout

/**
 * Plain-function forms of MultiStateLayout's state switches, for callers that pass the layout.
 */
fun showContent(layout: MultiStateLayout) {
    // These only forward. The layout decides what each state shows.
    layout.showContent()
}

fun showEmpty(layout: MultiStateLayout) {
    layout.showEmpty()
}

fun showError(layout: MultiStateLayout) {
    layout.showError()
}
