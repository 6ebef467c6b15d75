package com.ellelix.zcgamesdk.ext

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager

/**
 * Last visible adapter position of a RecyclerView, for "load more" checks; RecyclerView.NO_POSITION
 * when the layout manager is missing or unknown. GridLayoutManager is a LinearLayoutManager.
 */
fun RecyclerView.findLastVisiblePosition(): Int {
    val manager = layoutManager
    return when (manager) {
        is LinearLayoutManager -> manager.findLastVisibleItemPosition()
        is StaggeredGridLayoutManager -> manager.findLastVisibleItemPositions(null).maxOrNull() ?: RecyclerView.NO_POSITION
        else -> RecyclerView.NO_POSITION
    }
}

/**
 * Plain-argument form of [RecyclerView.findLastVisiblePosition], for callers without a RecyclerView
 * receiver; the JVM name differs so the two do not clash.
 */
@JvmName("findLastVisiblePositionOf")
fun findLastVisiblePosition(recyclerView: RecyclerView): Int = recyclerView.findLastVisiblePosition()
