package com.pelritra.library.widget.mzbanner.a;

/**
 * Makes the holder of one banner page.
 */
public interface a_2<VH> {
    VH a();
}
