package com.ellelix.zcgamesdk.api

import android.content.Context

/**全局Context*/
val ctx: Context by lazy { PluginApi.application }
