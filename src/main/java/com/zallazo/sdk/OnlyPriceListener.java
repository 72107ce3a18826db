/*
 * Callback that receives prices as a map from string keys to string values, as used by
 * IReview.getPrice.
 */
package com.zallazo.sdk;

import java.util.HashMap;

public interface OnlyPriceListener {

    void onPrice(HashMap<String, String> priceMap);
}
