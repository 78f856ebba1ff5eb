/*
 * Gives a RecyclerView a vertical LinearLayoutManager built from the view's own context and a
 * DefaultItemAnimator, replacing any manager or animator set earlier.
 */
package com.pelritra.library.recycler;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

@SuppressWarnings({"WeakerAccess", "unused"})
public class RecyclerSetup {
    public static void setupVerticalList(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }
}
