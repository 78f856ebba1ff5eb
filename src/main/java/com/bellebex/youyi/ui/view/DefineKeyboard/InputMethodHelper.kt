/*
 * Hides or shows the soft keyboard for a given EditText through the system InputMethodManager,
 * taken from the field's own context.
 */
package com.bellebex.youyi.ui.view.DefineKeyboard

import android.app.Activity
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object InputMethodHelper {
    fun hideKeyboard(v: EditText){
        val imm =  v.context.getSystemService( Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // The field's window token tells the manager which window's keyboard to hide.
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }
    fun showKeyboard(v: EditText){
        val imm =  v.context.getSystemService( Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(v,InputMethodManager.SHOW_IMPLICIT)
    }
}
