// View binding for R.layout.select_spawn_place, in the generated form (written by hand: the build has no view binding generator).
package com.fentatix.game.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fentatix.game.R;

/**
 * Holds the ConstraintLayout root of select_spawn_place and six spawn choices: exitPlace,
 * railwayStation, familyHome, organization, flat and home. Each choice has a LinearLayout
 * container with its own image and text. All 18 children are required, and they are found once by
 * bind so that callers read fields instead of searching the tree again.
 */
public final class SelectSpawnPlaceBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final LinearLayout exitPlace;
    public final ImageView exitPlaceImage;
    public final TextView exitPlaceText;
    public final LinearLayout railwayStation;
    public final ImageView railwayStationImage;
    public final TextView railwayStationText;
    public final LinearLayout familyHome;
    public final ImageView familyHomeImage;
    public final TextView familyHomeText;
    public final LinearLayout organization;
    public final ImageView organizationImage;
    public final TextView organizationText;
    public final LinearLayout flat;
    public final ImageView flatImage;
    public final TextView flatText;
    public final LinearLayout home;
    public final ImageView homeImage;
    public final TextView homeText;

    /**
     * The arguments follow the six choices, each as container, image, text. bind passes them in
     * the same order; a caller building the binding by hand must keep that order too, since
     * neighbouring arguments of the same type can be swapped without a compile error.
     */
    public SelectSpawnPlaceBinding(ConstraintLayout rootView, LinearLayout exitPlace, ImageView exitPlaceImage, TextView exitPlaceText, LinearLayout railwayStation, ImageView railwayStationImage, TextView railwayStationText, LinearLayout familyHome, ImageView familyHomeImage, TextView familyHomeText, LinearLayout organization, ImageView organizationImage, TextView organizationText, LinearLayout flat, ImageView flatImage, TextView flatText, LinearLayout home, ImageView homeImage, TextView homeText) {
        this.rootView = rootView;
        this.exitPlace = exitPlace;
        this.exitPlaceImage = exitPlaceImage;
        this.exitPlaceText = exitPlaceText;
        this.railwayStation = railwayStation;
        this.railwayStationImage = railwayStationImage;
        this.railwayStationText = railwayStationText;
        this.familyHome = familyHome;
        this.familyHomeImage = familyHomeImage;
        this.familyHomeText = familyHomeText;
        this.organization = organization;
        this.organizationImage = organizationImage;
        this.organizationText = organizationText;
        this.flat = flat;
        this.flatImage = flatImage;
        this.flatText = flatText;
        this.home = home;
        this.homeImage = homeImage;
        this.homeText = homeText;
    }

    /**
     * Returns the root view passed in, so a caller can place the whole screen, or set its z order
     * or visibility, through one view.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Builds a binding from a view inflated elsewhere, since this class has no inflate method. The
     * lookup uses findChildViewById, which checks the root's children and their subtrees but never
     * the root itself, so each ID must be on a descendant of rootView.
     */
    public static SelectSpawnPlaceBinding bind(View rootView) {
        // id always holds the ID being looked up, so after a break it points at the view that was
        // not found.
        int id = 0;
        // A null lookup breaks out of this block at once, skipping every later lookup, and control
        // goes straight to the throw below. A complete set returns from inside the block, so the
        // throw is never reached on success.
        missingId: {
            id = R.id.exit_place;
            LinearLayout exitPlace = ViewBindings.findChildViewById(rootView, id);
            // The checks run in constructor order, container then image then text for each choice,
            // so when several views are missing only the first in that order is reported.
            if (exitPlace == null) break missingId;
            id = R.id.exit_place_image;
            ImageView exitPlaceImage = ViewBindings.findChildViewById(rootView, id);
            if (exitPlaceImage == null) break missingId;
            id = R.id.exit_place_text;
            TextView exitPlaceText = ViewBindings.findChildViewById(rootView, id);
            if (exitPlaceText == null) break missingId;
            id = R.id.railway_station;
            LinearLayout railwayStation = ViewBindings.findChildViewById(rootView, id);
            if (railwayStation == null) break missingId;
            id = R.id.railway_station_image;
            ImageView railwayStationImage = ViewBindings.findChildViewById(rootView, id);
            if (railwayStationImage == null) break missingId;
            id = R.id.railway_station_text;
            TextView railwayStationText = ViewBindings.findChildViewById(rootView, id);
            if (railwayStationText == null) break missingId;
            // Example: if only family_home_image is missing, the six views for exit_place and
            // railway_station are found and so is family_home, then the image lookup returns null,
            // the break leaves id at R.id.family_home_image, and the exception names that view.
            id = R.id.family_home;
            LinearLayout familyHome = ViewBindings.findChildViewById(rootView, id);
            if (familyHome == null) break missingId;
            id = R.id.family_home_image;
            ImageView familyHomeImage = ViewBindings.findChildViewById(rootView, id);
            if (familyHomeImage == null) break missingId;
            id = R.id.family_home_text;
            TextView familyHomeText = ViewBindings.findChildViewById(rootView, id);
            if (familyHomeText == null) break missingId;
            id = R.id.organization;
            LinearLayout organization = ViewBindings.findChildViewById(rootView, id);
            if (organization == null) break missingId;
            id = R.id.organization_image;
            ImageView organizationImage = ViewBindings.findChildViewById(rootView, id);
            if (organizationImage == null) break missingId;
            id = R.id.organization_text;
            TextView organizationText = ViewBindings.findChildViewById(rootView, id);
            if (organizationText == null) break missingId;
            id = R.id.flat;
            LinearLayout flat = ViewBindings.findChildViewById(rootView, id);
            if (flat == null) break missingId;
            id = R.id.flat_image;
            ImageView flatImage = ViewBindings.findChildViewById(rootView, id);
            if (flatImage == null) break missingId;
            id = R.id.flat_text;
            TextView flatText = ViewBindings.findChildViewById(rootView, id);
            if (flatText == null) break missingId;
            id = R.id.home;
            LinearLayout home = ViewBindings.findChildViewById(rootView, id);
            if (home == null) break missingId;
            id = R.id.home_image;
            ImageView homeImage = ViewBindings.findChildViewById(rootView, id);
            if (homeImage == null) break missingId;
            id = R.id.home_text;
            TextView homeText = ViewBindings.findChildViewById(rootView, id);
            if (homeText == null) break missingId;
            // Only a complete set of 18 views gets here, so no field of a returned binding is
            // null. The root must be a ConstraintLayout, or this cast throws ClassCastException
            // instead of the missing-view message.
            return new SelectSpawnPlaceBinding((ConstraintLayout) rootView, exitPlace, exitPlaceImage, exitPlaceText, railwayStation, railwayStationImage, railwayStationText, familyHome, familyHomeImage, familyHomeText, organization, organizationImage, organizationText, flat, flatImage, flatText, home, homeImage, homeText);
        }
        // getResourceName turns the numeric ID into its full resource name, such as
        // package:id/family_home_image, so the message says which view the layout lacks.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
