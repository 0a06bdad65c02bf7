/*
 * Converts dp to pixels by the display density and rounds, so 4dp at density 2.75 gives 11px.
 */
package com.dortevo.sdk.chatview.utils;

import android.content.Context;

public final class ViewSizeUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
