package com.ellelix.zcgamesdk.floater;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * A floating button over the game, registered with ZCProxy.registerFloaterImpl.
 */
public interface ZCFloater {

    /** Puts the button on the given activity's window. */
    void show(@NonNull Activity activity);

    /**
     * Reached from the game's activity through ZCProxy.onResume.
     */
    void onResume();

    /**
     * Reached from the game's activity through ZCProxy.onPause.
     */
    void onPause();

    /** Shows it when hidden, hides it when shown. */
    void toggle();

    /** Hides it and releases what it holds; used on sign-out. */
    void removed();

    /**
     * ZCProxy.loginSuccess calls this before show, so a repeat shows a single button.
     */
    void hide();
}
