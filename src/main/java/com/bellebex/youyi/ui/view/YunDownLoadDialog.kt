/*
 * Shows an untitled, fixed-size dialog built from the dialog_yun_download layout. It reports the
 * user's choice to the OnRegistListener passed in at construction. The later image calls onLater
 * and the register button calls onRegister, and in both cases the dialog then dismisses itself.
 * Taps outside the dialog do not close it, so neither callback fires from an outside tap.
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
import android.widget.ImageButton
import android.widget.ImageView
import com.bellebex.youyi.R
import com.pelritra.library.color.DensityUtil

/**
 * Suppresses the lint check on fragments whose constructor takes arguments, since this one takes
 * the listener.
 */
@SuppressLint("ValidFragment")
class YunDownLoadDialog(private val onRegistListener: OnRegistListener): DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))

        val view=inflater.inflate(R.layout.dialog_yun_download,container,true)
        if(view!=null){
            view.findViewById<ImageView>(R.id.later)?.setOnClickListener{
                onRegistListener.onLater()
                dismiss()
            }
            view.findViewById<ImageButton>(R.id.register)?.setOnClickListener{
                onRegistListener.onRegister()
                dismiss()
            }
        }
        return view
    }
    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        // Same sizing step as the audio dialog, but 304 tall instead of 325.
        dialog?.window?.setLayout(DensityUtil.dp2px(context,300f),DensityUtil.dp2px(context,304f))
        dialog.setCanceledOnTouchOutside(false)
    }
}
