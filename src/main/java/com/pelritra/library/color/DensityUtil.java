package com.pelritra.library.color;

import android.content.Context;

public class DensityUtil {
    /**
     * dp to pixels of the context's screen, rounded.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
