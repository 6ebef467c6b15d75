/*
 * User-facing Chinese messages for a failed connection, a timeout and an unstable server.
 */
package com.ellelix.zcgamesdk.api

public const val HTTP_ERROR_CONNECT = "网络连接失败，请稍后重试。"
public const val HTTP_ERROR_TIMEOUT = "网络连接超时，请稍后重试。"
public const val HTTP_ERROR_SERVICE = "服务器不稳定，请稍后重试。"
