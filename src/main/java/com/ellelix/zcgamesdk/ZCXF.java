package com.ellelix.zcgamesdk;

/**
 * Closes the floating button ("悬浮") for good, until the next login registers one again.
 */
public class ZCXF {

	public static void onDestroy() {
		// Removes only the floater. The login stays, and the next registerFloaterImpl brings a
		// button back.
		ZCProxy.removeFloater();
	}
}
