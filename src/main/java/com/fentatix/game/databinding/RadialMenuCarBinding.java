// View binding for R.layout.radial_menu_car, in the generated form (written by hand: the build has no view binding generator).
package com.fentatix.game.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the ConstraintLayout root of radial_menu_car and 24 child views: six LinearLayout items
 * (doors, engine, launchcontrol, lights, settings, twink), each with its own image and text, plus
 * the close, headlights, neon and strobs images and the lightLayout and main sub-layouts.
 */
public final class RadialMenuCarBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ImageView close;
    public final LinearLayout doors;
    public final ImageView doorsImage;
    public final TextView doorsText;
    public final LinearLayout engine;
    public final ImageView engineImage;
    public final TextView engineText;
    public final ImageView headlights;
    public final LinearLayout launchcontrol;
    public final ImageView lcImage;
    public final TextView lcText;
    public final ConstraintLayout lightLayout;
    public final LinearLayout lights;
    public final ImageView lightsImage;
    public final TextView lightsText;
    public final ConstraintLayout main;
    public final ImageView neon;
    public final LinearLayout settings;
    public final ImageView settingsImage;
    public final TextView settingsText;
    public final ImageView strobs;
    public final LinearLayout twink;
    public final ImageView twinkImage;
    public final TextView twinkText;

    /**
     * No bind or inflate exists, so the caller must pass each view in exactly this order. Many
     * arguments share a type, such as ImageView or TextView, so swapping two of them still
     * compiles but wires the wrong view; each field keeps what was passed, null included.
     */
    public RadialMenuCarBinding(ConstraintLayout rootView, ImageView close, LinearLayout doors, ImageView doorsImage, TextView doorsText, LinearLayout engine, ImageView engineImage, TextView engineText, ImageView headlights, LinearLayout launchcontrol, ImageView lcImage, TextView lcText, ConstraintLayout lightLayout, LinearLayout lights, ImageView lightsImage, TextView lightsText, ConstraintLayout main, ImageView neon, LinearLayout settings, ImageView settingsImage, TextView settingsText, ImageView strobs, LinearLayout twink, ImageView twinkImage, TextView twinkText) {
        this.rootView = rootView;
        this.close = close;
        this.doors = doors;
        this.doorsImage = doorsImage;
        this.doorsText = doorsText;
        this.engine = engine;
        this.engineImage = engineImage;
        this.engineText = engineText;
        this.headlights = headlights;
        this.launchcontrol = launchcontrol;
        this.lcImage = lcImage;
        this.lcText = lcText;
        this.lightLayout = lightLayout;
        this.lights = lights;
        this.lightsImage = lightsImage;
        this.lightsText = lightsText;
        this.main = main;
        this.neon = neon;
        this.settings = settings;
        this.settingsImage = settingsImage;
        this.settingsText = settingsText;
        this.strobs = strobs;
        this.twink = twink;
        this.twinkImage = twinkImage;
        this.twinkText = twinkText;
    }

    /**
     * Returns the ConstraintLayout root passed in, so a caller can add or animate the whole menu
     * through one view.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
