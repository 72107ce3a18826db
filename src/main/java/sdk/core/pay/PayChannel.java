/*
 * Payment channels, with GOOGLE_PAY as the only one listed.
 */
package sdk.core.pay;

/**
 * 支付渠道
 */
public enum PayChannel {
    GOOGLE_PAY
}
