/*
 * Holds role data with getters only. dataType and serverID are ints that read as 0 when unset, and
 * the other fields are Strings that read as null; toString prints all seven.
 */
package com.zallazo.sdk;

/**
 * Filled by JsonUtil from the page's role JSON; field names are the JSON keys.
 */
public class UserExtraData {
    private int dataType;
    private String roleID;
    private String roleName;
    /**
     * An int here, unlike the String serverId in PayParams; FireBaseUtil turns it into text, e.g.
     * 7 becomes "7".
     */
    private int serverID;
    private String serverName;
    private String roleLevel;
    private String vip;

    public int getDataType() {
        return dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVip() {
        return vip;
    }

    @Override
    public String toString() {
        return "UserExtraData{dataType=" + dataType
                + ", roleID=" + roleID
                + ", roleName=" + roleName
                + ", serverID=" + serverID
                + ", serverName=" + serverName
                + ", roleLevel=" + roleLevel
                + ", vip=" + vip + "}";
    }
}
