/*
 * Callbacks for the unbind and resign buttons on a banner card.
 */
package com.bellebex.youyi.ui.activity.mine

import com.bellebex.youyi.common.bean.UndersignCardPack

interface PayCardBannerListener {
    fun onCardSelected(pack: UndersignCardPack)
    fun onResignRequested(pack: UndersignCardPack)
}
