package com.bellebex.youyi.ui.listener;

/**
 * Click on a list item; the argument is the item's bean.
 */
public interface ItemClickListener {
    /**
     * The argument is typed Object, so each listener must know which bean its own list holds.
     */
    void onItemClicked(Object item);
}
