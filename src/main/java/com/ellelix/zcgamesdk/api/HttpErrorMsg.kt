/*
 * Mutable holder for a single error message, which stays empty until it is set.
 */
package com.ellelix.zcgamesdk.api

class HttpErrorMsg {
    var error: String = ""
}
