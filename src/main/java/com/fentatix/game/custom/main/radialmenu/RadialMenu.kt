/*
 * Shows one of two radial menus over the game's GUI layout and reports taps to the activity as
 * integer codes. onCreateView reads the mode from data[0]: 0 builds the player menu, 1 builds the
 * car menu, and any other value only shows a Snackbar. The built root is bound, sized, centred and
 * given click listeners that lead to onClick, which animates the tapped view and then hands it to
 * dispatchClick. dispatchClick maps the view to a code and calls sendRadialMenuClicked. Player
 * items also close the menu, while car controls leave it open and change their icons only when
 * setButtonColor is called with the same code.
 */
package com.fentatix.game.custom.main.radialmenu

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.Snackbar
import com.fentatix.game.R
import com.fentatix.game.custom.main.GUIManager
import com.fentatix.game.custom.util.GlobalViewsZ
import com.fentatix.game.custom.util.Utils
import com.nvidia.devtech.NvEventQueueActivity
import com.fentatix.game.databinding.RadialMenuCarBinding
import com.fentatix.game.databinding.RadialMenuPlayerBinding
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

/**
 * Both menu kinds share one binding field, and every reader casts it to the type for the current
 * data[0], so the mode and the binding type must always agree.
 */
class RadialMenu(val activity: NvEventQueueActivity) : GUIManager(activity),
    View.OnClickListener {

    /**
     * Holds a RadialMenuPlayerBinding in mode 0 or a RadialMenuCarBinding in mode 1; it is null
     * before the first successful onCreateView and after onDestroyView.
     */
    private var binding: ViewBinding? = null

    /**
     * Inflates the layout for the mode, binds each child by id, attaches the root to guiLayout,
     * then applies size, gravity, listeners and z in that order. data[0] must be set before this
     * runs, because both switches below depend on it.
     */
    override fun onCreateView() {
        // Returns early if the menu is already shown, so a repeated create does not inflate and
        // attach a second copy of the menu.
        if (isShow()) return
        // The mode is data[0]; if that value is not an Int, this cast throws ClassCastException.
        val mode = data[0] as Int
        binding = when (mode) {
            0 -> {
                val layoutInflater = activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Inflated with no parent, so the root has no layout params until it is added to
                // guiLayout below.
                val view = layoutInflater.inflate(R.layout.radial_menu_player, null, false)
                // id of the child view being looked up, reported if it is missing
                var id = R.id.close
                // Each step sets id before its lookup, and the first missing child leaves run with
                // null. The elvis after the block then throws NullPointerException naming that
                // id's resource. For example, a layout without R.id.trade fails with trade's
                // resource name, not with the last id that was found.
                run {
                    val close = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.flowers
                    val flowers = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run null
                    id = R.id.flowers_image
                    val flowersImage = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.flowers_text
                    val flowersText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
                    id = R.id.give_doc
                    val giveDoc = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run null
                    id = R.id.give_doc_image
                    val giveDocImage = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.give_doc_text
                    val giveDocText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
                    id = R.id.property
                    val property = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run null
                    id = R.id.property_image
                    val propertyImage = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.property_text
                    val propertyText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
                    id = R.id.shakehands
                    val shakehands = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run null
                    id = R.id.shakehands_image
                    val shakehandsImage = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.shakehands_text
                    val shakehandsText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
                    id = R.id.stats
                    val stats = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run null
                    id = R.id.stats_image
                    val statsImage = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.stats_text
                    val statsText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
                    id = R.id.trade
                    val trade = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run null
                    id = R.id.trade_image
                    val tradeImage = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.trade_text
                    val tradeText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
                    id = R.id.transport
                    val transport = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run null
                    id = R.id.transport_image
                    val transportImage = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.transport_text
                    val transportText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
                    id = R.id.zaezd
                    val zaezd = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run null
                    id = R.id.zaezd_image
                    val zaezdImage = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.zaezd_text
                    val zaezdText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
                    // Reached only when all 25 children were found; the layout root must be a
                    // ConstraintLayout or this cast throws.
                    RadialMenuPlayerBinding(
                        view as ConstraintLayout, close,
                        flowers, flowersImage, flowersText, giveDoc, giveDocImage,
                        giveDocText, property, propertyImage, propertyText, shakehands,
                        shakehandsImage, shakehandsText, stats, statsImage, statsText,
                        trade, tradeImage, tradeText, transport,
                        transportImage, transportText, zaezd, zaezdImage, zaezdText
                    )
                } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            }

            // Takes the same steps as mode 0 for the car layout, whose children include the nested
            // lightLayout and main containers.
            1 -> {
                val layoutInflater = activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = layoutInflater.inflate(R.layout.radial_menu_car, null, false)
                // id of the child view being looked up, reported if it is missing
                var id = R.id.close
                // Uses the same id tracking as the player branch, so a missing child is reported
                // by its own resource name.
                run {
                    val close = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.doors
                    val doors = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run null
                    id = R.id.doors_image
                    val doorsImage = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.doors_text
                    val doorsText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
                    id = R.id.engine
                    val engine = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run null
                    id = R.id.engine_image
                    val engineImage = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.engine_text
                    val engineText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
                    id = R.id.headlights
                    val headlights = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.launchcontrol
                    val launchcontrol = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run null
                    id = R.id.lc_image
                    val lcImage = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.lc_text
                    val lcText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
                    id = R.id.lightLayout
                    val lightLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@run null
                    id = R.id.lights
                    val lights = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run null
                    id = R.id.lights_image
                    val lightsImage = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.lights_text
                    val lightsText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
                    id = R.id.main
                    val main = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@run null
                    id = R.id.neon
                    val neon = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.settings
                    val settings = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run null
                    id = R.id.settings_image
                    val settingsImage = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.settings_text
                    val settingsText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
                    id = R.id.strobs
                    val strobs = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.twink
                    val twink = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run null
                    id = R.id.twink_image
                    val twinkImage = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
                    id = R.id.twink_text
                    val twinkText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
                    // Reached only when all 24 children were found, again with a ConstraintLayout
                    // root.
                    RadialMenuCarBinding(
                        view as ConstraintLayout, close,
                        doors, doorsImage, doorsText, engine, engineImage,
                        engineText, headlights, launchcontrol, lcImage, lcText,
                        lightLayout, lights, lightsImage, lightsText,
                        main, neon, settings, settingsImage,
                        settingsText, strobs, twink, twinkImage, twinkText
                    )
                } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            }

            else -> {
                // Any other mode shows a Snackbar for 5000 ms and returns before binding or mView
                // is set and before anything is added to guiLayout.
                Snackbar.make(
                    activity.guiLayout,
                    "Возникла проблема при отображении интерфейса. Попробуйте позже.",
                    5000
                ).show()
                return
            }
        }
        // binding is non-null here because each of the two remaining branches either assigns it or
        // throws.
        mView = binding!!.root as ConstraintLayout
        // Added with MATCH_PARENT first; the cast on the next line assumes guiLayout gave the root
        // FrameLayout.LayoutParams, and the mode-specific size then replaces these values.
        activity.guiLayout.addView(mView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        val params = mView.layoutParams as FrameLayout.LayoutParams
        // Switches on the same mode as the binding switch, so each branch can cast binding to the
        // type built above without a check.
        when (mode) {
            0 -> {
                // The player menu is a fixed square whose two sides are both the pixel size of
                // _230sdp, centred in the layout.
                params.width = activity.resources.getDimensionPixelSize(R.dimen._230sdp)
                params.height = activity.resources.getDimensionPixelSize(R.dimen._230sdp)
                params.gravity = Gravity.CENTER

                // Shows the root with the same true flag that onDestroyView passes to HideLayout.
                // The eight item rows then get this as their listener, and they are exactly the
                // views dispatchClick checks in mode 0.
                Utils.ShowLayout((binding as RadialMenuPlayerBinding).root, true)

                (binding as RadialMenuPlayerBinding).stats.setOnClickListener(this)
                (binding as RadialMenuPlayerBinding).property.setOnClickListener(this)
                (binding as RadialMenuPlayerBinding).transport.setOnClickListener(this)
                (binding as RadialMenuPlayerBinding).zaezd.setOnClickListener(this)
                (binding as RadialMenuPlayerBinding).flowers.setOnClickListener(this)
                (binding as RadialMenuPlayerBinding).trade.setOnClickListener(this)
                (binding as RadialMenuPlayerBinding).shakehands.setOnClickListener(this)
                (binding as RadialMenuPlayerBinding).giveDoc.setOnClickListener(this)
            }

            1 -> {
                // The car menu wraps its content instead of taking a fixed size.
                params.width = FrameLayout.LayoutParams.WRAP_CONTENT
                params.height = FrameLayout.LayoutParams.WRAP_CONTENT
                params.gravity = Gravity.CENTER
                // All ten tappable car views get this listener, one for each branch of
                // dispatchClick in mode 1.
                Utils.ShowLayout((binding as RadialMenuCarBinding).root, true)

                (binding as RadialMenuCarBinding).close.setOnClickListener(this)
                (binding as RadialMenuCarBinding).doors.setOnClickListener(this)
                (binding as RadialMenuCarBinding).engine.setOnClickListener(this)
                (binding as RadialMenuCarBinding).headlights.setOnClickListener(this)
                (binding as RadialMenuCarBinding).launchcontrol.setOnClickListener(this)
                (binding as RadialMenuCarBinding).lights.setOnClickListener(this)
                (binding as RadialMenuCarBinding).neon.setOnClickListener(this)
                (binding as RadialMenuCarBinding).settings.setOnClickListener(this)
                (binding as RadialMenuCarBinding).strobs.setOnClickListener(this)
                (binding as RadialMenuCarBinding).twink.setOnClickListener(this)
            }
        }
        // Assigning the edited params back makes the new size and gravity take effect, since
        // setLayoutParams requests a layout pass.
        mView.layoutParams = params
        // The z value from GlobalViewsZ sets where the menu stacks against other children of
        // guiLayout.
        mView.z = GlobalViewsZ.RADIAL_MENU
    }


    /**
     * The click is handled after the animation on v finishes. dispatchClick matches v by identity
     * against the binding's views. A tap whose animation ends after the menu was closed does
     * nothing.
     */
    override fun onClick(v: View) {
        Utils.loadAnimation(v) { view ->
            if (isShow()) dispatchClick(this@RadialMenu, v, view);
        }
    }

    override fun onDestroyView() {
        // Hides the root with the same flag ShowLayout used, then lets the base class finish, and
        // only then drops binding.
        Utils.HideLayout(binding!!.root, true)
        super.onDestroyView()
        binding = null;
    }

    /**
     * Sets image's background to activeImg when active is true, otherwise to inactiveImg. For
     * example, changeColors(false, engineImage, ..., engine_active, engine) leaves the plain
     * engine drawable.
     */
    private fun changeColors(active: Boolean, image: ImageView, text: TextView?, activeImg: Int, inactiveImg: Int) {
        if(!active) image.setBackgroundResource(inactiveImg) else image.setBackgroundResource(activeImg)
    }

    /**
     * Updates one car menu icon for a button code. Codes 10 to 18 are the same ones dispatchClick
     * sends for the car controls, so one number addresses the same control in both directions. The
     * method does nothing while the menu is hidden, and codes outside 10 to 18, including close's
     * 9, change nothing.
     */
    fun setButtonColor(active: Boolean, buttonId: Int) {
        if(!isShow()) return;
        // Precondition: the car menu (mode 1) must be the one shown, because in mode 0 this cast
        // throws ClassCastException.
        val carBinding = binding as RadialMenuCarBinding
        when(buttonId) {
            10 -> {
                changeColors(active, carBinding.settingsImage, carBinding.settingsText,
                    R.drawable.ic_radialmenu_car_settings_active, R.drawable.ic_radialmenu_car_settings)
            }

            11 -> {
                changeColors(active, carBinding.twinkImage, carBinding.twinkText,
                    R.drawable.ic_radialmenu_car_twin_turbo_active, R.drawable.ic_radialmenu_car_twin_turbo)
            }

            12 -> {
                changeColors(active, carBinding.lcImage, carBinding.lcText,
                    R.drawable.ic_radialmenu_car_launch_control_active, R.drawable.ic_radialmenu_car_launch_control)
            }

            13 -> {
                changeColors(active, carBinding.engineImage, carBinding.engineText,
                    R.drawable.ic_radialmenu_car_engine_active, R.drawable.ic_radialmenu_car_engine)
            }

            // Lights swap their icon and also show or hide lightLayout with the same true flag.
            // For example, setButtonColor(true, 14) sets the lights_active drawable and shows
            // lightLayout, and setButtonColor(false, 14) reverses both.
            14 -> {
                if(active) {
                    carBinding.lightsImage.setBackgroundResource(R.drawable.ic_radialmenu_car_lights_active)
                    Utils.ShowLayout(carBinding.lightLayout, true)
                }
                else {
                    carBinding.lightsImage.setBackgroundResource(R.drawable.ic_radialmenu_car_lights)
                    Utils.HideLayout(carBinding.lightLayout, true)
                }
            }

            15 -> {
                changeColors(active, carBinding.doorsImage, carBinding.doorsText,
                    R.drawable.ic_radialmenu_car_doors_active, R.drawable.ic_radialmenu_car_doors)
            }

            // Neon, headlights and strobs are plain ImageViews with no text, so only the image is
            // passed and only its background changes.
            16 -> {
                changeColors(active, carBinding.neon, null,
                    R.drawable.ic_radialmenu_car_neon_active, R.drawable.ic_radialmenu_car_neon)
            }

            17 -> {
                changeColors(active, carBinding.headlights, null,
                    R.drawable.ic_radialmenu_car_headlights_active, R.drawable.ic_radialmenu_car_headlights)
            }

            18 -> {
                changeColors(active, carBinding.strobs, null,
                    R.drawable.ic_radialmenu_car_strobs_active, R.drawable.ic_radialmenu_car_strobs)
            }
        }

    }

    /**
     * Refuses to open while a menu is already shown: it posts a HUD notice for 3000 ms and returns
     * without calling showView.
     */
    fun show(type: Int) {
        if(isShow()) {
            activity.showHudNotify(1, 3000, "Ошибка", "Закройте сначала это окно!");
            return;
        }
        super.showView(type)
    }

    /**
     * dispatchClick receives the menu explicitly and reads its private binding, which the
     * companion object is allowed to access.
     */
    companion object {

        /**
         * Reads the mode again from data[0] and compares v against that mode's binding views; a
         * view that matches none of them sends nothing and leaves the menu as it is.
         */
        fun dispatchClick(menu: RadialMenu, v: View, source: View?) {
            val mode = menu.data[0] as Int
            when(mode) {
                // Player items send codes 0 to 7 and close the menu after sending; for example,
                // tapping trade sends 7 and then calls hideView.
                0 -> {
                    val binding = menu.binding as RadialMenuPlayerBinding
                    if (v == binding.flowers) {
                        menu.activity.sendRadialMenuClicked(0)
                        menu.hideView()
                    } else if (v == binding.transport) {
                        menu.activity.sendRadialMenuClicked(1)
                        menu.hideView()
                    } else if (v == binding.stats) {
                        menu.activity.sendRadialMenuClicked(2)
                        menu.hideView()
                    } else if (v == binding.giveDoc) {
                        menu.activity.sendRadialMenuClicked(3)
                        menu.hideView()
                    } else if (v == binding.shakehands) {
                        menu.activity.sendRadialMenuClicked(4)
                        menu.hideView()
                    } else if (v == binding.zaezd) {
                        menu.activity.sendRadialMenuClicked(5)
                        menu.hideView()
                    } else if (v == binding.property) {
                        menu.activity.sendRadialMenuClicked(6)
                        menu.hideView()
                    } else if (v == binding.trade) {
                        menu.activity.sendRadialMenuClicked(7)
                        menu.hideView()
                    }
                }

                // Only close, with code 9, hides the car menu. The other controls send 10 to 18
                // and leave the menu open. For example, tapping doors sends 15, and a later
                // setButtonColor(true, 15) shows the active doors drawable.
                1 -> {
                    val binding = menu.binding as RadialMenuCarBinding
                    if(v == binding.close) {
                        menu.activity.sendRadialMenuClicked(9)
                        menu.hideView();
                    }
                    else if(v == binding.settings) {
                        menu.activity.sendRadialMenuClicked(10)
                    }
                    else if(v == binding.twink) {
                        menu.activity.sendRadialMenuClicked(11)
                    }
                    else if(v == binding.launchcontrol) {
                        menu.activity.sendRadialMenuClicked(12)
                    }
                    else if(v == binding.engine) {
                        menu.activity.sendRadialMenuClicked(13)
                    }
                    else if(v == binding.lights) {
                        menu.activity.sendRadialMenuClicked(14)
                    }
                    else if(v == binding.doors) {
                        menu.activity.sendRadialMenuClicked(15)
                    }
                    else if(v == binding.neon) {
                        menu.activity.sendRadialMenuClicked(16)
                    }
                    else if(v == binding.headlights) {
                        menu.activity.sendRadialMenuClicked(17)
                    }
                    else if(v == binding.strobs) {
                        menu.activity.sendRadialMenuClicked(18)
                    }
                }
            }
        }
    }
}
