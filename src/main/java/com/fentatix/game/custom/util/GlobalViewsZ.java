package com.fentatix.game.custom.util;

/**
 * Z order of the overlays in the GUI layout: a higher value draws above a lower one.
 */
public final class GlobalViewsZ {
    public static final float SELECT_SPAWN_PLACE = 10.0f;
    public static final float RADIAL_MENU = 20.0f;

    private GlobalViewsZ() {
    }
}
