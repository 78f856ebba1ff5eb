package com.pelritra.library.listener;

import android.view.View;

/**
 * Click on a card of a card list; the item is the card's bean.
 */
public interface CardPackActionListener<T> {
    void onItemClick(View view, T item);
}
