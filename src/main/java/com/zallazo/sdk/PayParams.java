/*
 * Holds a payment request with getters only: price is an int and every other field a String, so
 * unset fields read as 0 or null. toString prints every field in declaration order, and null ones
 * as "null".
 */
package com.zallazo.sdk;

/**
 * Filled by JsonUtil from the page's pay JSON; field names are the JSON keys.
 */
public class PayParams {
    /**
     * Sent unchanged as the value by Firebase and AppsFlyer, and as a whole-number BigDecimal by
     * Facebook, always labelled USD.
     */
    private int price;
    private String payNotifyUrl;
    private String orderID;
    private String productId;
    private String productName;
    private String productDesc;
    private String roleId;
    private String roleName;
    private String roleLevel;
    /**
     * A String here, while UserExtraData.serverID is an int.
     */
    private String serverId;
    private String serverName;
    private String extension;

    public int getPrice() {
        return price;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        // Includes payNotifyUrl and extension word for word, so the logged output shows the full
        // request.
        return "PayParams{price=" + price
                + ", payNotifyUrl=" + payNotifyUrl
                + ", orderID=" + orderID
                + ", productId=" + productId
                + ", productName=" + productName
                + ", productDesc=" + productDesc
                + ", roleId=" + roleId
                + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId
                + ", serverName=" + serverName
                + ", extension=" + extension + "}";
    }
}
