// View binding for R.layout.radial_menu_player, in the generated form (written by hand: the build has no view binding generator).
package com.fentatix.game.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the ConstraintLayout root of radial_menu_player and 25 child views: the close image plus
 * eight LinearLayout items (flowers, giveDoc, property, shakehands, stats, trade, transport,
 * zaezd), each paired with its own image and text.
 */
public final class RadialMenuPlayerBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ImageView close;
    public final LinearLayout flowers;
    public final ImageView flowersImage;
    public final TextView flowersText;
    public final LinearLayout giveDoc;
    public final ImageView giveDocImage;
    public final TextView giveDocText;
    public final LinearLayout property;
    public final ImageView propertyImage;
    public final TextView propertyText;
    public final LinearLayout shakehands;
    public final ImageView shakehandsImage;
    public final TextView shakehandsText;
    public final LinearLayout stats;
    public final ImageView statsImage;
    public final TextView statsText;
    public final LinearLayout trade;
    public final ImageView tradeImage;
    public final TextView tradeText;
    public final LinearLayout transport;
    public final ImageView transportImage;
    public final TextView transportText;
    public final LinearLayout zaezd;
    public final ImageView zaezdImage;
    public final TextView zaezdText;

    /**
     * Nothing here looks views up: the caller finds all 25 children and passes them in this order.
     * Each item is passed as container, image, text, so a mistake in one triple still compiles
     * when the types match but points a field at the wrong view.
     */
    public RadialMenuPlayerBinding(ConstraintLayout rootView, ImageView close, LinearLayout flowers, ImageView flowersImage, TextView flowersText, LinearLayout giveDoc, ImageView giveDocImage, TextView giveDocText, LinearLayout property, ImageView propertyImage, TextView propertyText, LinearLayout shakehands, ImageView shakehandsImage, TextView shakehandsText, LinearLayout stats, ImageView statsImage, TextView statsText, LinearLayout trade, ImageView tradeImage, TextView tradeText, LinearLayout transport, ImageView transportImage, TextView transportText, LinearLayout zaezd, ImageView zaezdImage, TextView zaezdText) {
        // Fields are final and set once here, so a binding stays tied to these view instances for
        // its whole life.
        this.rootView = rootView;
        this.close = close;
        this.flowers = flowers;
        this.flowersImage = flowersImage;
        this.flowersText = flowersText;
        this.giveDoc = giveDoc;
        this.giveDocImage = giveDocImage;
        this.giveDocText = giveDocText;
        this.property = property;
        this.propertyImage = propertyImage;
        this.propertyText = propertyText;
        this.shakehands = shakehands;
        this.shakehandsImage = shakehandsImage;
        this.shakehandsText = shakehandsText;
        this.stats = stats;
        this.statsImage = statsImage;
        this.statsText = statsText;
        this.trade = trade;
        this.tradeImage = tradeImage;
        this.tradeText = tradeText;
        this.transport = transport;
        this.transportImage = transportImage;
        this.transportText = transportText;
        this.zaezd = zaezd;
        this.zaezdImage = zaezdImage;
        this.zaezdText = zaezdText;
    }

    /**
     * Gives callers the menu's root view, for example to add it to a parent or to show and hide
     * the whole menu at once.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
