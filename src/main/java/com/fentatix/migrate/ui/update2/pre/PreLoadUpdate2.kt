/*
 * Shows a notice that updates came out while the user was away and offers a button to start
 * processing them. onCreate takes the logger and a preferences flag from the application object,
 * then picks unpacking or download wording for the message and button from that flag.
 */
package com.fentatix.migrate.ui.update2.pre

import android.os.Bundle

import com.fentatix.migrate.SurovayApplication

import com.fentatix.game.databinding.UpdateBinding
import com.fentatix.migrate.BaseActivity
import com.fentatix.migrate.Logger
import com.fentatix.migrate.StartClickListener

class PreLoadUpdate2 : BaseActivity() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    lateinit var logger: Logger
    lateinit var binding: UpdateBinding

    // Back navigation is only logged so the update screen cannot be left
    override fun onBackPressed() {
        logger.log("onBackPressed")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException unless the application is a SurovayApplication.
        logger = (application as SurovayApplication).logger
        this.binding = UpdateBinding.inflate(this.layoutInflater)
        this.setContentView(this.binding.root)


        // Read once at creation, so a later change to this preference shows only after the
        // activity is recreated.
        val shouldUnpack = (this.application as SurovayApplication).injector.getPreferences().isUnpackingEnabled()

        this.binding.title.text = "Ну и где ты был?"
        this.binding.description.text = "Тебя слишком долго не было и за это время вышло несколько обновлений"
        this.binding.message.text =
                if (shouldUnpack) "Не закрывайте и не сворачивайте данное приложение, распаковка может остановиться"
                else "Не закрывайте и не сворачивайте данное приложение, загрузка может остановиться"

        this.binding.button.text = if (shouldUnpack) "Распаковать" else "Загрузить"
        // The click handler receives this activity.
        this.binding.button.setOnClickListener(StartClickListener(this))
    }
}
