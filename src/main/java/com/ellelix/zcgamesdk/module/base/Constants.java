package com.ellelix.zcgamesdk.module.base;

/**
 * Marker for screens sharing SDK constants; it holds none yet.
 */
public interface Constants {
}
