/*
 * Callback contract reporting a click on an item of type T at a position.
 */
package com.ellelix.zcgamesdk.minterface

interface ItemActionHandler<T> {
    fun onItemClick(t: T, pos: Int)
}
