/*
 * Shows a full-screen panel of six spawn-place slots and reports which one the player taps. show
 * takes one flag per slot: if the panel already exists and every flag is false, it hides the
 * panel; otherwise it hands the flags to showViewWithoutDelay. onCreateView reads them back as
 * data[0] to data[5], in the same order as show's parameters. Each slot is drawn active or dimmed,
 * and only active slots get a click handler. A click sends the slot's index to the activity and
 * hides the panel.
 */
package com.fentatix.game.custom.main.spawn

import android.graphics.Color
import android.view.ViewGroup
import com.fentatix.game.R
import com.fentatix.game.custom.main.GUIManager
import com.fentatix.game.custom.util.GlobalViewsZ
import com.fentatix.game.custom.util.Utils
import com.fentatix.game.databinding.SelectSpawnPlaceBinding
import com.nvidia.devtech.NvEventQueueActivity

class SelectSpawnPlace(val activity: NvEventQueueActivity) : GUIManager(activity) {

    /**
     * Non-null only between onCreateView and onDestroyView; show treats non-null as meaning the
     * panel currently exists.
     */
    var binding : SelectSpawnPlaceBinding? = null

    override fun onCreateView() {
        // Returning early when already shown keeps a second copy from being inflated and stacked
        // on guiLayout.
        if (isShow){ // Check the panel is visible or not
            return
        }

        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.select_spawn_place, null, false)
        binding = SelectSpawnPlaceBinding.bind(view)
        mView = binding!!.root
        // The z value comes from GlobalViewsZ, so this panel's stacking against other GUI panels
        // is set in one shared place.
        mView!!.z = GlobalViewsZ.SELECT_SPAWN_PLACE.toFloat()
        activity.guiLayout.addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        binding!!.apply {
            // Exit
            if (data[0] as Boolean){
                // Active slot: active background, active icon and opaque white text. The cast of
                // data[0] assumes a Boolean sits there; any other type throws.
                exitPlace.setBackgroundResource(R.drawable.ic_selectspawnplace_slot_active)
                exitPlaceImage.setImageResource(R.drawable.ic_selectspawn_place_exit_active)
                exitPlaceText.setTextColor(Color.parseColor("#FFFFFF"))

                // The send and hide run in loadAnimation's callback. The index 0 must match this
                // slot's position in show's parameters.
                exitPlace.setOnClickListener { view ->
                    Utils.loadAnimation(view) {
                        activity.sendSelectSpawnPlaceClicked(0)
                        super.hideView()
                    }
                }
            } else {
                // Dimmed slot: #80FFFFFF is white at alpha 0x80 (128 of 255, about 50%). No
                // listener is set, so taps do nothing.
                exitPlace.setBackgroundResource(R.drawable.ic_selectspawnplace_slot)
                exitPlaceImage.setImageResource(R.drawable.ic_selectspawn_place_exit)
                exitPlaceText.setTextColor(Color.parseColor("#80FFFFFF"))
            }

            // Railway station
            if (data[1] as Boolean){
                // Same pattern as the exit slot, for data[1].
                railwayStation.setBackgroundResource(R.drawable.ic_selectspawnplace_slot_active)
                railwayStationImage.setImageResource(R.drawable.ic_selectspawnplace_railwaystation_active)
                railwayStationText.setTextColor(Color.parseColor("#FFFFFF"))

                railwayStation.setOnClickListener { view ->
                    Utils.loadAnimation(view) {
                        // Index 1 matches railwayStation, show's second parameter.
                        activity.sendSelectSpawnPlaceClicked(1)
                        super.hideView()
                    }
                }
            } else {
                railwayStation.setBackgroundResource(R.drawable.ic_selectspawnplace_slot)
                railwayStationImage.setImageResource(R.drawable.ic_selectspawnplace_railwaystation)
                railwayStationText.setTextColor(Color.parseColor("#80FFFFFF"))
            }

            // Family home
            if (data[2] as Boolean){
                familyHome.setBackgroundResource(R.drawable.ic_selectspawnplace_slot_active)
                familyHomeImage.setImageResource(R.drawable.ic_selectspawnplace_family_home_active)
                familyHomeText.setTextColor(Color.parseColor("#FFFFFF"))

                familyHome.setOnClickListener { view ->
                    Utils.loadAnimation(view) {
                        // Index 2 matches familyHome, show's third parameter.
                        activity.sendSelectSpawnPlaceClicked(2)
                        super.hideView()
                    }
                }
            } else {
                familyHome.setBackgroundResource(R.drawable.ic_selectspawnplace_slot)
                familyHomeImage.setImageResource(R.drawable.ic_selectspawnplace_family_home)
                familyHomeText.setTextColor(Color.parseColor("#80FFFFFF"))
            }

            // Organization
            if (data[3] as Boolean){
                organization.setBackgroundResource(R.drawable.ic_selectspawnplace_slot_active)
                organizationImage.setImageResource(R.drawable.ic_selectspawnplace_organization_active)
                organizationText.setTextColor(Color.parseColor("#FFFFFF"))
                organization.setOnClickListener { view ->
                    Utils.loadAnimation(view) {
                        // Index 3 matches organisation, show's fourth parameter.
                        activity.sendSelectSpawnPlaceClicked(3)
                        super.hideView()
                    }
                }
            } else {
                organization.setBackgroundResource(R.drawable.ic_selectspawnplace_slot)
                organizationImage.setImageResource(R.drawable.ic_selectspawnplace_organization)
                organizationText.setTextColor(Color.parseColor("#80FFFFFF"))
            }

            // Flat
            if (data[4] as Boolean){
                flat.setBackgroundResource(R.drawable.ic_selectspawnplace_slot_active)
                flatImage.setImageResource(R.drawable.ic_selectspawnplace_flat_active)
                flatText.setTextColor(Color.parseColor("#FFFFFF"))

                flat.setOnClickListener { view ->
                    Utils.loadAnimation(view) {
                        // Index 4 matches flat, show's fifth parameter.
                        activity.sendSelectSpawnPlaceClicked(4)
                        super.hideView()
                    }
                }
            } else {
                flat.setBackgroundResource(R.drawable.ic_selectspawnplace_slot)
                flatImage.setImageResource(R.drawable.ic_selectspawnplace_flat)
                flatText.setTextColor(Color.parseColor("#80FFFFFF"))
            }

            // Home
            if (data[5] as Boolean){
                home.setBackgroundResource(R.drawable.ic_selectspawnplace_slot_active)
                homeImage.setImageResource(R.drawable.ic_selectspawnplace_home_active)
                homeText.setTextColor(Color.parseColor("#FFFFFF"))

                home.setOnClickListener { view ->
                    Utils.loadAnimation(view) {
                        // Index 5 matches home, the last parameter; calling hideView here closes
                        // the panel after any one pick.
                        activity.sendSelectSpawnPlaceClicked(5)
                        super.hideView()
                    }
                }
            } else {
                home.setBackgroundResource(R.drawable.ic_selectspawnplace_slot)
                homeImage.setImageResource(R.drawable.ic_selectspawnplace_home)
                homeText.setTextColor(Color.parseColor("#80FFFFFF"))
            }

        }
    }

    override fun onDestroyView() {
        // The base class runs first, then binding is dropped so the inflated views are not held
        // after the panel is gone.
        super.onDestroyView()
        binding = null
    }

    /**
     * Parameter order sets the slot indexes: exit 0, railwayStation 1, familyHome 2, organisation
     * 3, flat 4, home 5.
     */
    fun show(exit : Boolean, railwayStation : Boolean, familyHome : Boolean, organisation : Boolean, flat : Boolean, home : Boolean){
        // if no slot is available while the panel exists, hide the panel view
        if (binding != null && !exit && !railwayStation && !familyHome && !organisation && !flat && !home){
            // Reached only while binding exists and all six flags are false. With binding null and
            // all flags false, the code instead goes on to show a panel with every slot dimmed.
            super.hideView()
            return
        }

        // The flags are passed in parameter order, which is the order onCreateView expects in
        // data.
        super.showViewWithoutDelay(exit, railwayStation, familyHome, organisation, flat, home)
    }
}
