/*
 * Converts dp to pixels by display density, rounding to nearest with +0.5 before truncation.
 */
package app.ui;

import android.content.res.Resources;

public class DensityUtil {

    public static int dpToPx(Resources resources, float dp){
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
