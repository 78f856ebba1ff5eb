package com.pelritra.library.widget.mzbanner.a;

import android.content.Context;
import android.view.View;

/**
 * Holder of one banner page: a(context) makes the page's view, a(context, position, data) fills it.
 */
public interface b_2<T> {
    View a(Context context);

    void a(Context context, int position, T data);
}
