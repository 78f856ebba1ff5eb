/*
 * Click handler for the audio dialog's settings button. It starts SetActivity from the dialog
 * view's context, then dismisses that dialog.
 */
package com.bellebex.youyi.ui.view

import android.content.Intent
import android.view.View
import com.bellebex.youyi.ui.activity.mine.SetActivity

internal class SettingsClickListener(private val view: View, private val dialog: AudioSetDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        view.context.startActivity(
                Intent(view.context, SetActivity::class.java))
        dialog.dismiss()
    }
}
