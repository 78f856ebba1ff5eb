/*
 * Callbacks that YunDownLoadDialog fires for its register and later controls.
 */
package com.bellebex.youyi.ui.view

interface OnRegistListener{
    fun onRegister()
    fun onLater()
}
