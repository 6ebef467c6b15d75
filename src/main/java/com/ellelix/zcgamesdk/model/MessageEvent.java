/*
 * Pairs an Intent with an int code, both set by the constructor and also public, so they can be
 * changed directly.
 */
package com.ellelix.zcgamesdk.model;

import android.content.Intent;

public class MessageEvent {

    public Intent intent;
    public int code;

    public Intent getIntent() {
        return intent;
    }

    public int getCode() {
        return code;
    }

    public MessageEvent(Intent intent, int code) {
        this.intent = intent;
        this.code = code;
    }
}
