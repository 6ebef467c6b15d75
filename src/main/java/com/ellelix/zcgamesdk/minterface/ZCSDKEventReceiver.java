package com.ellelix.zcgamesdk.minterface;

/**
 * What the game implements to hear from the SDK: login, logout and pay results through one
 * receiver, given to ZCProxy.init.
 */
public interface ZCSDKEventReceiver extends ZCLoginListener, ZCPayListener {
}
