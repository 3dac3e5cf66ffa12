/*
 * Converts dp to pixels using the screen's density.
 */
package jin.hxc.ebc.util;

import android.content.Context;

public class DensityUtils {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dpVal) {
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
