/*
 * Immutable record of a position with icon and str Int values; data class equality compares all
 * three.
 */
package com.ellelix.zcgamesdk.model

data class CenterFunc(
        val position: Int,
        val icon: Int,
        val str: Int
)
