/*
 * Has no fields; it is the element type of the list passed to onProductQueryResult.
 */
package com.zallazo.sdk;

public class ProductQueryResult {
}
