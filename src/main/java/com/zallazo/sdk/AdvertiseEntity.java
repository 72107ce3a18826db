/*
 * Holds an ad request's data with getters only. All twelve fields are Strings, so ids, levels and
 * reward amounts arrive as text, and any field left unset reads as null.
 */
package com.zallazo.sdk;

/**
 * Filled by JsonUtil from the page's ad JSON; field names are the JSON keys.
 */
public class AdvertiseEntity {
    /**
     * The class has no setters, so once filled these values stay as they were read; renaming a
     * field also renames the JSON key it takes.
     */
    private String userId;
    private String rewardName;
    private String rewardAmount;
    private String extension;
    private String posId;
    private String cpOrderId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String notifyUrl;

    public String getUserId() {
        return userId;
    }

    public String getRewardName() {
        return rewardName;
    }

    public String getRewardAmount() {
        return rewardAmount;
    }

    public String getExtension() {
        return extension;
    }

    public String getPosId() {
        return posId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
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

    public String getNotifyUrl() {
        return notifyUrl;
    }
}
