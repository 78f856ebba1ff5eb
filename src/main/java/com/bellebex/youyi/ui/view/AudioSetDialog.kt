/*
 * Shows an untitled, fixed-size dialog built from the dialog_audio_set layout. The back image only
 * closes it. The audioSet button hands off to SettingsClickListener, which opens the settings
 * screen and then closes this dialog. Taps outside the dialog do not close it.
 */
package com.bellebex.youyi.ui.view

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import com.bellebex.youyi.R
import com.pelritra.library.color.DensityUtil

@SuppressLint("ValidFragment")
/**
 * description ：音频设置弹窗
 */
class AudioSetDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Color 0 is fully transparent, so only the layout's own drawing shows around the content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))

        val view=inflater.inflate(R.layout.dialog_audio_set,container,true)
        if(view!=null){
            view.findViewById<ImageView>(R.id.audioBack)?.setOnClickListener{
                dismiss()
            }
            view.findViewById<Button>(R.id.audioSet)?.setOnClickListener(SettingsClickListener(view,this))
        }
        return view
    }
    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        // The size is set in onStart, once the dialog window exists. The values 300 and 325 go
        // through DensityUtil.dp2px.
        dialog?.window?.setLayout(DensityUtil.dp2px(context,300f),DensityUtil.dp2px(context,325f))
        dialog.setCanceledOnTouchOutside(false)
    }

}
