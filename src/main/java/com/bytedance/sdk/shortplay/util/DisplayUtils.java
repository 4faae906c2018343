package com.bytedance.sdk.shortplay.util;

import android.content.Context;

public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Minutes and seconds, e.g. 307 gives 5 and 7, and 3700 gives 61 and 40.
     */
    public static long[] splitSeconds(long seconds) {
        return new long[]{seconds / 60, seconds % 60};
    }
}
